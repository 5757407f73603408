/*
 * Wraps a drive path loaded from the shared map feature: setDrivePath hands it a raw path object,
 * and the getters forward to it, yielding null steps or zero values when loading returned null.
 */
package com.huawei.featurelayer.sharedfeature.map.services.route;

import com.huawei.featurelayer.featureframework.FeatureLoader;

import java.util.List;

public class HwDrivePath {

    private IDrivePath mDrivePath = null;

    public HwDrivePath() {
        mDrivePath = (IDrivePath) FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                IDrivePath.class.getCanonicalName());
    }

    /**
     * Does nothing when the feature failed to load, so later getters still return their defaults.
     */
    public void setDrivePath(Object drivePath) {
        if (mDrivePath != null) {
            mDrivePath.setDrivePath(drivePath);
        }
    }

    public List<HwDriveStep> getSteps() {
        return mDrivePath != null ? mDrivePath.getSteps() : null;
    }

    public long getDuration() {
        return mDrivePath != null ? mDrivePath.getDuration() : 0;
    }

    public float getDistance() {
        return mDrivePath != null ? mDrivePath.getDistance() : 0;
    }

    public int getTotalTrafficlights() {
        return mDrivePath != null ? mDrivePath.getTotalTrafficlights() : 0;
    }
}
