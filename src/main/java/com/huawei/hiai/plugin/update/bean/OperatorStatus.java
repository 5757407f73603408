/*
 * Extends an operator record with an enabled flag.
 */
package com.huawei.hiai.plugin.update.bean;

public class OperatorStatus extends OperatorInfo {
    private boolean isEnabled;

    /**
     * Copies name, version and aging from the given info, so later changes to that object don't
     * reach this one. Enabled starts false, and a null argument throws NullPointerException.
     */
    public OperatorStatus(OperatorInfo operatorInfo) {
        setOperatorName(operatorInfo.getOperatorName());
        setOperatorVersion(operatorInfo.getOperatorVersion());
        setAging(operatorInfo.getAging());
        isEnabled = false;
    }

    public boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
