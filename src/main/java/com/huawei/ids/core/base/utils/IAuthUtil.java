/*
 * Reports whether a secure keyguard is active since boot.
 */
package com.huawei.ids.core.base.utils;

public interface IAuthUtil {
    boolean isKeyguardWithSecureAfterBoot();
}
