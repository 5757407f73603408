package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;

/**
 * Holds the operations created by the builders in this package. The query and modify operations
 * differ only in what execute returns.
 */
public class DatabusCommonOperation {
    /**
     * The constructor is package-private, so only the builders here create this operation from an
     * assembled call.
     */
    public static class DatabusCommonModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "DatabusCommonModifyOperation";

        /**
         * Constructor of DatabusCommonModifyOperation.
         *
         * @param interfaceCallImpl The interfaceCallImpl to be supported
         */
        DatabusCommonModifyOperation(InterfaceCallImpl interfaceCallImpl) {
            super(interfaceCallImpl);
        }

        /**
         * Execute the databus modify operation.
         *
         * @param context The context of the operation
         * @return The integer of errorCode
         */
        public int execute(Context context) {
            Logger.info(TAG, "databus common call");
            // The error code from callBase is returned unchanged; nothing here checks it.
            return callBase(context);
        }
    }

    /**
     * Query result type for the databus builders.
     */
    public static class DatabusCommonQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "DatabusCommonQueryOperation";

        /**
         * Constructor of DatabusCommonQueryOperation.
         *
         * @param interfaceCallImpl The interfaceCallImpl to be supported
         */
        DatabusCommonQueryOperation(InterfaceCallImpl interfaceCallImpl) {
            super(interfaceCallImpl);
        }

        /**
         * Execute the databus query operation.
         *
         * @param context The context of the query
         * @return The List of IdsDataValues
         */
        public List<KvMainData.IdsDataValues> execute(Context context) {
            Logger.info(TAG, "databus query common call");
            // The list comes straight from callBase without checks or copying here.
            return callBase(context);
        }
    }
}
