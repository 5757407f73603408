/*
 * Requests asynchronous drive route searches from a route search object loaded from the shared map
 * feature. The Context constructor also calls init on that object, and setRouteSearchListener
 * registers the listener before calculateDriveRouteAsyn is called; that method returns nothing, so
 * the listener is the only shown way results come back. Without the feature, every call does
 * nothing.
 */
package com.huawei.featurelayer.sharedfeature.map.services.route;

import android.content.Context;

import com.huawei.featurelayer.featureframework.FeatureLoader;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

import java.util.List;

public class HwRouteSearch {

    private static String TAG = "HwRouteSearch";
    private IRouteSearch mRouteSearch = null;
    // driveMode
    public int DrivingDefault = 0;
    /**
     * The drive mode values 0 to 9 are public instance fields, not static constants, so reading
     * them needs an instance and any caller can reassign them.
     */
    public int DrivingSaveMoney = 1;
    public int DrivingShortDistance = 2;
    public int DrivingNoExpressways = 3;
    public int DrivingAvoidCongestion = 4;
    public int DrivingMultiStrategy = 5;
    public int DrivingNoHighWay = 6;
    public int DrivingNoHighWaySaveMoney = 7;
    public int DrivingSaveMoneyAvoidCongestion = 8;
    public int DrivingNoHighAvoidCongestionSaveMoney = 9;

    /**
     * Unlike the Context constructor, this one never calls init on the loaded object.
     */
    public HwRouteSearch() {
        mRouteSearch = (IRouteSearch) FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                IRouteSearch.class.getCanonicalName());
    }

    public HwRouteSearch(Context context) {
        mRouteSearch = (IRouteSearch) FeatureLoader.loadFeature("com.huawei.featurelayer.sharedfeature.map",
                IRouteSearch.class.getCanonicalName());
        if (mRouteSearch != null) {
            mRouteSearch.init(context);
        }
    }

    public void setRouteSearchListener(HwOnRouteSearchListener onRouteSearchListener) {
        if (mRouteSearch != null) {
            mRouteSearch.setRouteSearchListener(onRouteSearchListener);
        }
    }

    /**
     * drivingMode takes one of the Driving field values; no argument is checked here before
     * forwarding.
     */
    public void calculateDriveRouteAsyn(HwLatLonPoint startPoint,
                                        HwLatLonPoint targetPoint,
                                        int drivingMode,
                                        List<HwLatLonPoint> passedbyPoints,
                                        List<List<HwLatLonPoint>> polygonsList,
                                        String carNumber) {
        if (mRouteSearch != null) {
            mRouteSearch.calculateDriveRouteAsyn(startPoint, targetPoint, drivingMode,
                    passedbyPoints, polygonsList, carNumber);
        }
    }
}
