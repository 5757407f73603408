/*
 * Wraps one drive step loaded from the shared map feature, holding a raw step object set through
 * setDriveStep and forwarding road, action, instruction, polyline and TMC queries to it.
 */
package com.huawei.featurelayer.sharedfeature.map.services.route;

import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

import java.util.List;

public class HwDriveStep {

    private IDriveStep mDriveStep = null;

    public HwDriveStep() {
        mDriveStep = (IDriveStep) FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                IDriveStep.class.getCanonicalName());
    }

    public void setDriveStep(Object driveStep) {
        if (mDriveStep != null) {
            mDriveStep.setDriveStep(driveStep);
        }
    }

    /**
     * Returns the raw step as the loaded object reports it, or null when loading failed.
     */
    public Object getDriveStep() {
        return mDriveStep != null ? mDriveStep.getDriveStep() : null;
    }

    public String getRoad() {
        return mDriveStep != null ? mDriveStep.getRoad() : null;
    }

    public String getAction() {
        return mDriveStep != null ? mDriveStep.getAction() : null;
    }

    public List<HwLatLonPoint> getPolyline() {
        return mDriveStep != null ? mDriveStep.getPolyline() : null;
    }

    /**
     * Like every getter here, this yields null rather than an empty list without the feature, so
     * callers must check before iterating.
     */
    public List<HwTMC> getTMCs() {
        return mDriveStep != null ? mDriveStep.getTMCs() : null;
    }

    public String getInstruction() {
        return mDriveStep != null ? mDriveStep.getInstruction() : null;
    }
}
