package com.huawei.featurelayer.sharedfeature.map.services.core;

import android.util.Log;

import com.huawei.featurelayer.featureframework.FeatureLoader;

/**
 * ServiceSettings
 *
 */
public class HwServiceSettings {

    private static String TAG = "HwServiceSettings";
    private IServiceSettings mServiceSettings = null;

    /**
     * The feature is loaded once, here. If loading fails, mServiceSettings stays null and every
     * method below falls back to a default or only logs.
     */
    public HwServiceSettings() {
        mServiceSettings = (IServiceSettings) FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                IServiceSettings.class.getCanonicalName());
    }

    /**
     * get http
     *
     * @return http protocol value, 1 if the feature is not loaded
     */
    public int getHTTP() {
        if (mServiceSettings != null) {
            return mServiceSettings.getHTTP();
        } else {
            Log.e(TAG, "error HwServiceSettings getHTTP, mServiceSettings is null");
        }
        // Fallback when the feature is not loaded: callers get 1, as documented, not an exception.
        return 1;
    }

    /**
     * get https
     *
     * @return https protocol value, 2 if the feature is not loaded
     */
    public int getHTTPS() {
        if (mServiceSettings != null) {
            return mServiceSettings.getHTTPS();
        } else {
            Log.e(TAG, "error HwServiceSettings getHTTPS, mServiceSettings is null");
        }
        return 2;
    }

    /**
     * set http protocol
     *
     * @param Protocol http protocol
     */
    public void setProtocol(int Protocol) {
        // Without the loaded feature the protocol is not stored anywhere; the call only logs an
        // error.
        if (mServiceSettings != null) {
            mServiceSettings.setProtocol(Protocol);
        } else {
            Log.e(TAG, "error HwServiceSettings setProtocol, mServiceSettings is null");
        }
    }
}
