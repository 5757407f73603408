/*
 * Gson-mapped single whitelist entry carrying one package name under the "pkgName" key, with a
 * getter, a setter and a debug string.
 */
package com.huawei.hiai.common.account.config;

import com.google.gson.annotations.SerializedName;

/**
 * AccountIdsPkg
 */
public class AccountIdsPkg {
    @SerializedName("pkgName")
    private String pkgName;

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgNames) {
        this.pkgName = pkgNames;
    }

    @Override
    public String toString() {
        return "AccountIdsConfigBean{" + "pkg='" + pkgName + '\'' + '}';
    }
}
