/*
 * Reads the block size, total block count and available block count from a StatFs as long values.
 */
package com.cyvazo.sdk.smartlook.device;

import android.os.StatFs;

public final class StatFsUtils {

    private StatFsUtils() {
    }

    public final long getBlockSize(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    public final long getBlockCount(StatFs statFs) {
        return statFs.getBlockCountLong();
    }

    public final long getAvailableBlocks(StatFs statFs) {
        // Multiplying this by getBlockSize gives the available space in bytes.
        return statFs.getAvailableBlocksLong();
    }

    public static final StatFsUtils INSTANCE = new StatFsUtils();
}
