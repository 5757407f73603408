/*
 * Supplies request credentials. The access key is a fixed string constant, while the secret key is
 * loaded on every call by DecryptKey from a named file, using the application context.
 */
package com.huawei.ids.adapter;

import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.ids.core.cloud.unifiedaccess.request.IRequestAuthKey;
import com.huawei.nb.efs.DecryptKey;

/**
 * 请求鉴权密钥
 */
public class HiAiRequestAuthKeyUtil implements IRequestAuthKey {
    private static final String TAG = "HiAiRequestAuthKeyUtil";
    private static final String AUTH_SK_FILE = "accessserver_info.dat";

    @Override
    public String getAccessKey() {
        return "YOUR_ACCESS_KEY";
    }

    @Override
    public String getSecretKey() {
        // A new DecryptKey, tagged with this class's log tag, is built on each call, so nothing is
        // kept between requests.
        return new DecryptKey(TAG).loadKey(AUTH_SK_FILE, AppContextHolder.getAppContext());
    }
}
