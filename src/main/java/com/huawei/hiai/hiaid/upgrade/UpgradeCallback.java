package com.huawei.hiai.hiaid.upgrade;

public interface UpgradeCallback {
}
