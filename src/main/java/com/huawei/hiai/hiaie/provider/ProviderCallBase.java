/*
 * Empty abstract base class extended by ProviderOperationFactory, declaring no members.
 */
package com.huawei.hiai.hiaie.provider;

public abstract class ProviderCallBase {
}
