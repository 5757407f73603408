package com.huawei.hiai.hiaid.hiaie;

import android.os.Bundle;

import com.huawei.hiai.distributed.dispatch.TerminalResourceManager;
import com.huawei.hiai.pdk.distributed.dispatch.IDispatchCore;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * Binder for dispatch core service interfaces.
 */
public class DispatchCoreBinder extends IDispatchCore.Stub {
    private static final String TAG = "DispatchCoreBinder";

    /**
     * Get local terminal resources
     *
     * @param filterStrs The filtered strings for specified terminal
     * @return A bundle containing terminal resources
     */
    @Override
    public Bundle getLocalTerminalResource(List<String> filterStrs) {
        HiAILog.i(TAG, "getLocalTerminalResource called");
        // filterStrs is passed through unchanged; null or empty handling is left to
        // TerminalResourceManager.
        return TerminalResourceManager.getInstance().getLocalTerminalResource(filterStrs);
    }

    /**
     * get the id of the remote device connected to the current scene
     *
     * @return return a list containing the device ids
     */
    @Override
    public List<String> getRemoteTerminalId() {
        HiAILog.i(TAG, "getRemoteTerminalId called");
        return TerminalResourceManager.getInstance().getRemoteTerminalId();
    }

    /**
     * Adds only a log line; the id comes straight from TerminalResourceManager.
     */
    @Override
    public String getLocalTerminalId() {
        HiAILog.i(TAG, "getLocalTerminalId called");
        return TerminalResourceManager.getInstance().getLocalTerminalId();
    }
}
