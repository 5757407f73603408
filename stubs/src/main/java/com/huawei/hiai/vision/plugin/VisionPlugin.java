/*
 * Stand-in: the vision engine plugin (ability 917504), a separate program that the engine loads from its
 * split. Its binder takes an image as its width and ARGB pixels (transaction 1) and answers its height and
 * mean colour.
 */
package com.huawei.hiai.vision.plugin;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.pdk.pluginbridge.IPlugin;

public class VisionPlugin implements IPlugin {
    public static final int TRANSACTION_ANALYZE = IBinder.FIRST_CALL_TRANSACTION;

    private static final String SPLIT = "917504";

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != TRANSACTION_ANALYZE) {
                return false;
            }
            int width = data.readInt();
            int[] pixels = data.createIntArray();
            if (width <= 0 || pixels == null || pixels.length % width != 0) {
                reply.writeInt(-1);
                return true;
            }
            long[] sums = new long[4];
            for (int pixel : pixels) {
                for (int i = 0; i < 4; i++) {
                    sums[i] += (pixel >>> (24 - 8 * i)) & 0xff;
                }
            }
            int mean = 0;
            for (int i = 0; i < 4; i++) {
                mean |= (int) (pixels.length == 0 ? 0 : sums[i] / pixels.length) << (24 - 8 * i);
            }
            reply.writeInt(0);
            reply.writeInt(pixels.length / width);
            reply.writeInt(mean);
            return true;
        }
    };

    @Override
    public void init(IBinder coreBinder, Context pluginContext) {
    }

    @Override
    public int getVersion() {
        return ApplicationInfoEx.getSplitVersionCode(SPLIT);
    }

    @Override
    public IBinder getPluginBinder() {
        return binder;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onTrim() {
    }
}
