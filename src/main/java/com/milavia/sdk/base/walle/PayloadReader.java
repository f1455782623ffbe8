/*
 * Reads values stored under integer IDs in an APK's signing block. getAll opens the file
 * read-only, has ApkUtil locate the signing block and split it into an ID-to-buffer map, and
 * closes the channel and the file on every path. get picks one ID's buffer and copies its bytes
 * from position to limit into a new array, and getString decodes those bytes as UTF-8. Each public
 * call reopens and rescans the file. An I/O error, a missing signing block and an absent ID all
 * produce null instead of an exception.
 */
package com.milavia.sdk.base.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * 读取载荷(payload).
 */
public final class PayloadReader {
    private PayloadReader() {
    }

    /**
     * 获取string类型的payload
     *
     * @param apkFile APK文件
     * @param id      给payload指定的一个整数，价值类似“键”
     * @return 获取打包时加入的渠道信息，如果未加入，将返回null
     */
    public static String getString(final File apkFile, final int id) {
        byte[] bytes = get(apkFile, id);
        if (bytes == null) return null;
        try {
            // UTF-8 support is required on every Java platform, so this catch is not reached in
            // practice.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取byte[]类型的payload
     *
     * @param apkFile APK文件
     * @param id      给payload指定的一个整数，价值类似“键”
     * @return 获取打包时加入的渠道信息，如果未加入，将返回null
     */
    public static byte[] get(final File apkFile, final int id) {
        final Map<Integer, ByteBuffer> payloadsById = getAll(apkFile);
        if (payloadsById == null) return null;

        final ByteBuffer payload = payloadsById.get(id);
        if (payload == null) return null;

        return getBytes(payload);
    }

    /**
     * 拷贝出ByteBuffer中 position 到 limit 之间的数据
     */
    private static byte[] getBytes(final ByteBuffer byteBuffer) {
        // Positions are relative to the backing array, hence the arrayOffset. Example: offset 100,
        // position 8, limit 20 copies array indices 108 to 119, twelve bytes, and leaves the
        // buffer's position unchanged.
        byte[] bytes = byteBuffer.array();
        int arrayOffset = byteBuffer.arrayOffset();
        return Arrays.copyOfRange(bytes, arrayOffset + byteBuffer.position(),
                arrayOffset + byteBuffer.limit());
    }

    // 读取APK签名块中的全部ID-值对，读取失败或未找到签名块时返回null
    private static Map<Integer, ByteBuffer> getAll(final File apkFile) {
        RandomAccessFile apk = null;
        FileChannel apkChannel = null;
        try {
            apk = new RandomAccessFile(apkFile, "r");
            apkChannel = apk.getChannel();
            // Only the first part of ApkUtil's result is used, as the block passed to
            // findIdValues.
            ByteBuffer apkSigningBlock = ApkUtil.findApkSigningBlock(apkChannel).getFirst();
            return ApkUtil.findIdValues(apkSigningBlock);
        } catch (IOException ignored) {
        } catch (SignatureNotFoundException ignored) {
        } finally {
            try {
                // The channel and the file are closed in separate try blocks, so an error closing
                // one still lets the other close.
                if (apkChannel != null) apkChannel.close();
            } catch (IOException ignored) {
            }
            try {
                if (apk != null) apk.close();
            } catch (IOException ignored) {
            }
        }
        // Reached only after a caught IOException or SignatureNotFoundException, because the try
        // block otherwise returns.
        return null;
    }

}
