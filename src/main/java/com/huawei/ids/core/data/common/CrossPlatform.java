/*
 * Converts request parameters that arrive as JSON strings from another platform into Android
 * parcelable wrappers, so controllers can read them like native parameters. A request counts as
 * cross-platform only when its platform string equals OHOS exactly, so null never matches.
 */
package com.huawei.ids.core.data.common;

import android.os.Parcelable;

import com.huawei.ids.core.local.common.AndroidPackable;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;

/**
 * 跨平台处理
 *
 */
public class CrossPlatform implements ICrossPlatform {
    private static final String TAG = "CrossPlatform";

    private static final String OHOS = "ohos";

    /**
     * 构造函数
     */
    public CrossPlatform() {
    }

    @Override
    public boolean isCrossPlatform(String platform) {
        return OHOS.equals(platform);
    }

    @Override
    public void handleCrossPlatform(Params bundle, Map<String, Class> crossInfo) {
        Logger.info(TAG, "cross platform");
        // Each listed key is read as a JSON string, parsed into its class, and its bundle entry is
        // replaced in place; a parsed object that is not Parcelable fails the assertion.
        crossInfo.forEach((key, clazz) -> {
            String value = bundle.getString(key);
            Object object = GsonUtil.parseStrToObject(value, clazz);
            Assert.isTrue(object instanceof Parcelable, "should be Parcelable");
            bundle.put(key, new AndroidPackable((Parcelable) object));
        });
    }
}
