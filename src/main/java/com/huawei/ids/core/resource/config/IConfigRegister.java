package com.huawei.ids.core.resource.config;

/**
 * register interface.
 *
 */
public interface IConfigRegister {
    /**
     * has registered res support mobile download or not.
     *
     * @return true if has registered.
     */
    boolean hasRegisterResSupportMobileDownload();

    /**
     * register observer.
     */
    void registerObserver();

    /**
     * register res.
     *
     * @param version res version.
     * @return true if register successfully.
     */
    boolean registerRes(int version);

    /**
     * register res support mobile.
     *
     * @return true if register successfully.
     */
    boolean registerResSupportMobileDownload();
}
