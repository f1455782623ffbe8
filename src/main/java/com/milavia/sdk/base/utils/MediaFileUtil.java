/*
 * Looks up a MIME type from a file extension in a fixed table and decides whether a file is an
 * image or a video by that type's prefix. Every lookup first passes its input through getFileType.
 * That is why a bare type such as "mp4" and a full path ending in ".mp4" give the same answer.
 */
package com.milavia.sdk.base.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名判断媒体类型。文件类型即小写的扩展名（如 "jpg"），
 * 下面的方法既可以传文件路径，也可以传 getFileType 得到的文件类型。
 */
public final class MediaFileUtil {

    /**
     * Keys are lowercase extensions. An extension that is not listed, for example "mp3", gives
     * null and counts as neither image nor video.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("heic", "image/heic");
        MIME_TYPES.put("heif", "image/heif");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("3gpp", "video/3gpp");
        MIME_TYPES.put("3g2", "video/3gpp2");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("ts", "video/mp2ts");
        MIME_TYPES.put("mpg", "video/mpeg");
        MIME_TYPES.put("mpeg", "video/mpeg");
    }

    private MediaFileUtil() {
    }

    /**
     * @return 小写的扩展名；没有扩展名时返回整个文件名（小写）
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        // Only '/' is treated as a separator. When lastIndexOf returns -1, adding 1 makes the
        // substring start at 0. Examples: "/a/b.JPG" gives "jpg", "/a/README" has no dot and gives
        // "readme", "x.tar.gz" gives "gz", and a name ending in '.' gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * @return MIME 类型，未知类型返回 null
     */
    public static String getFileMineType(String pathOrType) {
        return MIME_TYPES.get(getFileType(pathOrType));
    }

    public static boolean isImageFileType(String pathOrType) {
        String mimeType = getFileMineType(pathOrType);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideoFileType(String pathOrType) {
        String mimeType = getFileMineType(pathOrType);
        return mimeType != null && mimeType.startsWith("video/");
    }
}
