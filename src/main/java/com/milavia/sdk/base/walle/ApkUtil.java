/*
 * Finds the APK Signing Block in an APK and splits it into its ID-value entries.
 * findApkSigningBlock finds the ZIP End of Central Directory near the end of the file and takes
 * the central directory offset from it. It then checks the 24-byte footer just before that offset
 * and reads the whole block. findIdValues walks the entries in the buffer it returns. All reads
 * use positional reads into little-endian buffers, so the channel's own position is never used.
 */
package com.milavia.sdk.base.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读取 APK 签名块（APK Signing Block，v2 签名方案）。
 * 签名块紧挨在 ZIP 中央目录之前，结构（小端）：
 * uint64 块大小（不含本字段） | 若干 ID-值对（uint64 长度, uint32 ID, 值） | uint64 块大小 | "APK Sig Block 42"
 */
final class ApkUtil {

    /**
     * An EOCD record is 22 bytes plus a comment of at most 0xffff bytes. The record must therefore
     * start somewhere in the last 22 + 65535 bytes of the file.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    // "APK Sig Block 42" 按小端读成两个 long
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;
    /**
     * The footer is the 8-byte block size followed by the 16-byte magic.
     */
    private static final int FOOTER_SIZE = 24;

    private ApkUtil() {
    }

    /**
     * @return 整个签名块（小端，含开头和结尾的大小字段及魔数）与它在文件中的偏移
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel) throws IOException, SignatureNotFoundException {
        long cdOffset = findCentralDirOffset(channel);
        if (cdOffset < FOOTER_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block");
        }
        // The footer holds the size at offset 0 and the two magic halves at offsets 8 and 16.
        ByteBuffer footer = read(channel, cdOffset - FOOTER_SIZE, FOOTER_SIZE);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long blockSize = footer.getLong(0);
        // blockSize does not count the leading 8-byte size field. The upper bound keeps blockSize
        // + 8 inside an int, so one buffer can hold the whole block. Example: blockSize 4088 gives
        // totalSize 4096, and the block starts 4096 bytes before the central directory.
        if (blockSize < FOOTER_SIZE || blockSize > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + blockSize);
        }
        int totalSize = (int) (blockSize + 8);
        long blockOffset = cdOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = read(channel, blockOffset, totalSize);
        // The leading size field must equal the copy in the footer. If they differ, the magic was
        // found but the block around it is not consistent.
        if (block.getLong(0) != blockSize) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match");
        }
        return Pair.of(block, blockOffset);
    }

    /**
     * @param apkSigningBlock findApkSigningBlock 返回的签名块
     * @return ID -> 值（值为签名块数组上的切片）
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws SignatureNotFoundException {
        // The entries lie between the 8-byte leading size and the 24-byte footer. For a 4096-byte
        // block that is bytes 8 to 4072.
        ByteBuffer pairs = slice(apkSigningBlock, 8, apkSigningBlock.capacity() - FOOTER_SIZE);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry");
            }
            long len = pairs.getLong();
            // len covers the 4-byte ID plus the value, so it must be at least 4. It may not run
            // past the entries region, which also makes the int cast below exact.
            if (len < 4 || len > pairs.remaining()) {
                throw new SignatureNotFoundException("APK Signing Block entry size out of range: " + len);
            }
            // next is taken before the ID is read, so each step skips exactly len bytes. Example:
            // with the cursor at 8 after reading len 12, the ID is bytes 8..11, the value is bytes
            // 12..19, and the next entry starts at 20.
            int next = pairs.position() + (int) len;
            int id = pairs.getInt();
            // A repeated ID replaces the earlier value. Each value is a view onto the block's
            // content, not a copy.
            idValues.put(id, slice(pairs, pairs.position(), next));
            pairs.position(next);
        }
        return idValues;
    }

    /**
     * 从文件末尾向前找 EOCD（End of Central Directory），返回其中记录的中央目录偏移
     */
    private static long findCentralDirOffset(FileChannel channel) throws IOException, SignatureNotFoundException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for ZIP End of Central Directory");
        }
        // A file shorter than 22 + 0xffff bytes is read in full.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        long tailOffset = fileSize - tailSize;
        ByteBuffer tail = read(channel, tailOffset, tailSize);
        // The scan starts at the last place a record could begin, which means an empty comment. At
        // i = tailSize - 22 the comment-length field must be 0, and each step back allows one more
        // comment byte.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            // 注释长度必须正好到文件末尾，避免把注释里的字节当成 EOCD
            if (tail.getInt(i) == EOCD_SIGNATURE
                    && (tail.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                // The offset is read as an unsigned 32-bit value. It may not point past the start
                // of the EOCD record that was found.
                long cdOffset = tail.getInt(i + 16) & 0xffffffffL;
                if (cdOffset > tailOffset + i) {
                    throw new SignatureNotFoundException("ZIP Central Directory offset out of range: " + cdOffset);
                }
                return cdOffset;
            }
        }
        throw new SignatureNotFoundException("Not an APK file: ZIP End of Central Directory not found");
    }

    /**
     * The loop is needed because one positional read may return fewer bytes than asked for. A -1
     * means the range runs past the end of the file. flip resets position to 0 with limit at size,
     * ready for absolute gets.
     */
    private static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }

    /**
     * start and end are absolute indexes into source, not offsets from its position. Working on a
     * duplicate leaves source's position and limit unchanged. The order is set again because
     * slice() resets it to big-endian.
     */
    private static ByteBuffer slice(ByteBuffer source, int start, int end) {
        ByteBuffer dup = source.duplicate();
        dup.limit(end);
        dup.position(start);
        return dup.slice().order(ByteOrder.LITTLE_ENDIAN);
    }
}
