/*
 * Factory whose package-private createOperation returns a new PreferenceOperation on every call.
 */
package com.huawei.hiai.hiaie.provider;

import com.huawei.hiai.provider.preference.PreferenceOperation;

public class ProviderOperationFactory extends ProviderCallBase {
    ProviderOperation createOperation() {
        return new PreferenceOperation();
    }
}
