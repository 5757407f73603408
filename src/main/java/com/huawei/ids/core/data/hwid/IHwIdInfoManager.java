package com.huawei.ids.core.data.hwid;

import com.huawei.ids.core.sdk.IdsException;

/**
 * Interface that obtain AccessToken and UID of HUAWEI account
 */
public interface IHwIdInfoManager {
    /**
     * Get login status
     *
     * @return HwIdStatus
     * @throws IdsException
     */
    HwIdStatus getHwIdStatus() throws IdsException;

    /**
     * Get HWID info
     *
     * @return hwid
     * @throws IdsException
     */
    String getHwUid() throws IdsException;

    /**
     * Get authentication information
     *
     * @return hwIdAuthInfo
     * @throws IdsException
     */
    HwIdAuthInfo getHwIdAuthInfo() throws IdsException;

    /**
     * login status for HWID
     */
    public enum HwIdStatus {
        /**
         * Status: not login
         */
        APPUNLOGIN("APPUNLOGIN"),

        /**
         * Status: login, accessToken is expired
         */
        ATEXPIRED("ATEXPIRED"),

        /**
         * Status: login,accessToken is available
         */
        READY("READY");

        /**
         * The string always matches the constant's name. In HwIdInfoManager, ATEXPIRED is never
         * stored; it is worked out on each status read from the cached token's expiry time.
         */
        private String value;

        HwIdStatus(String value) {
            this.value = value;
        }
    }

}
