/*
 * Reports the total and free byte capacity of the filesystem holding a given path, using StatFs
 * block counts times block size, and returns -1 for a null or empty path.
 */
import android.os.Build;
import android.os.StatFs;

/**
 * @description 获取磁盘总容量与可用容量的一些方法
 */
public class KGAssetBundleJavaUtils {

    public static long getFsTotalSize(String anyPathInFs) {
        if (anyPathInFs == null ||
                anyPathInFs.length() == 0) {
            return -1;
        }
        StatFs stat = new StatFs(anyPathInFs);
        if (Build.VERSION.SDK_INT >= 18) {
            return stat.getBlockSizeLong() * stat.getBlockCountLong();
        } else {
            // Before API 18 the int getters are widened to long before multiplying so the product
            // cannot overflow int, e.g. 4096-byte blocks × 1,000,000 blocks = 4,096,000,000.
            return (long) stat.getBlockSize() * stat.getBlockCount();
        }
    }

    public static long getFsAvailableSize(String anyPathInFs) {
        if (anyPathInFs == null ||
                anyPathInFs.length() == 0) {
            return -1;
        }
        StatFs stat = new StatFs(anyPathInFs);
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return blockSize * availableBlocks;
    }
}
