/*
 * Adapts an android.os.StatFs to the IStatFs interface, forwarding block count and block size
 * queries unchanged; getStatFs exposes the wrapped instance.
 */
package com.huawei.ids.core.base.utils;

import android.os.StatFs;

public class AndroidStatFs implements IStatFs {
    private StatFs statFs;

    public AndroidStatFs(StatFs statFs) {
        this.statFs = statFs;
    }

    @Override
    public long getAvailableBlocksLong() {
        return this.statFs.getAvailableBlocksLong();
    }

    @Override
    public long getBlockSizeLong() {
        return this.statFs.getBlockSizeLong();
    }

    public StatFs getStatFs() {
        return this.statFs;
    }
}
