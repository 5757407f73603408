/*
 * Gson-mapped whitelist config holding a list of package entries; hasPkgNames reports whether that
 * list is both present and non-empty.
 */
package com.huawei.hiai.common.account.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * AccountIdsConfig
 */
public class AccountIdsConfig {

    @SerializedName("pkgNames")
    private List<AccountIdsPkg> pkgNames;

    public List<AccountIdsPkg> getPkgNames() {
        return pkgNames;
    }

    public boolean hasPkgNames() {
        return this.pkgNames != null && this.pkgNames.size() > 0;
    }
}
