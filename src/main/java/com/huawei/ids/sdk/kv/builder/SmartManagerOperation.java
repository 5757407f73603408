/*
 * Wraps a prepared InterfaceCallImpl in one of two runnable operations. The query form returns the
 * reply as an Optional of IdsKvResponseData through callBaseWithIdsResponseData, and the modify
 * form returns the int from callBase. Both log a line and then delegate to the base operation.
 * Their constructors are package-private, so instances come from the builders in this package.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.utils.Logger;

import java.util.Optional;

public class SmartManagerOperation {
    public static class SmartManagerQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "SmartManagerQueryOperation";

        SmartManagerQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        public Optional<IdsKvResponseData> execute(Context context) {
            Logger.info(TAG, "entities smartManager query call");
            return callBaseWithIdsResponseData(context);
        }
    }

    public static class SmartManagerModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "SmartManagerModifyOperation";

        SmartManagerModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        public int execute(Context context) {
            Logger.info(TAG, "entities smartManager call");
            return callBase(context);
        }
    }
}
