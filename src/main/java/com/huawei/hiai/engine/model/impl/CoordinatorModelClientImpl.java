/*
 * Turns the auto-update flag of a stored coordinator switch on or off by reading the switch record
 * through the inherited client agent, changing its flag and writing the whole record back. Unlike
 * the base class methods, the read is refused until connect() has delivered its onConnect
 * callback.
 */
package com.huawei.hiai.engine.model.impl;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.nb.model.coordinator.CoordinatorSwitch;

import java.util.Optional;

public class CoordinatorModelClientImpl extends ModelManagementClientImpl {
    private static final String TAG = "e";

    public CoordinatorModelClientImpl(Context context) {
        super(context);
    }

    @Override
    public boolean setAutoUpdateModelState(boolean state) {
        // Returns false when there is no agent, no connection or no stored record, and nothing is
        // written in those cases.
        CoordinatorSwitch coordinatorSwitch = this.getCoordinatorSwitch().orElse(null);
        if (coordinatorSwitch == null) {
            HiAILog.e(TAG, "CoordinatorSwitch queryResult is empty");
            return false;
        }
        coordinatorSwitch.setIsAutoUpdate(state);
        boolean updateResult = mClientAgent.updateSwitch(coordinatorSwitch);
        HiAILog.d(TAG, "setAutoUpdateModelState updateResult: " + updateResult);
        return updateResult;
    }

    private Optional<CoordinatorSwitch> getCoordinatorSwitch() {
        if (mClientAgent == null) {
            HiAILog.e(TAG, "mClientAgent is null");
            return Optional.empty();
        }
        if (!isConnect()) {
            HiAILog.e(TAG, "mIsConnect is false");
            return Optional.empty();
        }
        return Optional.ofNullable(mClientAgent.querySwitch("hiaiengine"));
    }
}
