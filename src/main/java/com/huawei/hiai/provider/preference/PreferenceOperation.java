/*
 * Reads one preference as a long when the request bundle names a key and type 0. It returns that
 * same bundle with the value added under the method-name key.
 */
package com.huawei.hiai.provider.preference;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.hiaie.provider.ProviderOperation;
import com.huawei.hiai.utils.PreferencesUtil;

public class PreferenceOperation implements ProviderOperation {
    @Override
    public Bundle execute(Context context, Bundle queryArgs) {
        // A missing bundle, key or type yields null, and so does any type other than 0.
        if (queryArgs == null
                || !queryArgs.containsKey("preference_key")
                || !queryArgs.containsKey("preference_data_type")) {
            return null;
        }
        String key = queryArgs.getString("preference_key");
        int type = queryArgs.getInt("preference_data_type");
        // type 0: the preference is read as a long value
        if (type == 0) {
            // An absent preference reads as 0.
            long value = PreferencesUtil.getPrefLong(context, key, 0);
            queryArgs.putLong("method_get_preference_operate", value);
            return queryArgs;
        }
        return null;
    }
}
