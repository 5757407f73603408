/*
 * Contract for a provider operation run on a Bundle, plus a helper that builds the preference-key
 * and data-type Bundle that PreferenceOperation reads.
 */
package com.huawei.hiai.hiaie.provider;

import android.content.Context;
import android.os.Bundle;

public interface ProviderOperation {
    Bundle execute(Context context, Bundle bundle);

    static Bundle createPreferenceBundle(String key, int type) {
        Bundle extras = new Bundle();
        extras.putString("preference_key", key);
        extras.putInt("preference_data_type", type);
        return extras;
    }
}
