/*
 * Wraps a drive route result loaded from the shared map feature. A caller hands it the raw result
 * through setDriveRouteResult, then reads paths and the start and target points, which the loaded
 * object supplies.
 */
package com.huawei.featurelayer.sharedfeature.map.services.route;

import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

import java.util.List;

public class HwDriveRouteResult {

    /**
     * Stays null when loading fails; every getter then returns null and the setter does nothing.
     */
    private IDriveRouteResult mDriveRouteResult = null;

    public HwDriveRouteResult() {
        mDriveRouteResult = (IDriveRouteResult) FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map", IDriveRouteResult.class.getCanonicalName());
    }

    public void setDriveRouteResult(Object driveRouteResult) {
        if (mDriveRouteResult != null) {
            mDriveRouteResult.setDriveRouteResult(driveRouteResult);
        }
    }

    public List<HwDrivePath> getPaths() {
        return mDriveRouteResult != null ? mDriveRouteResult.getPaths() : null;
    }

    public HwLatLonPoint getStartPos() {
        return mDriveRouteResult != null ? mDriveRouteResult.getStartPos() : null;
    }

    public HwLatLonPoint getTargetPos() {
        return mDriveRouteResult != null ? mDriveRouteResult.getTargetPos() : null;
    }
}
