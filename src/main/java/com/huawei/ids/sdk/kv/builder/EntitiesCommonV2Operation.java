/*
 * Holds the modify operation that EntitiesCommonV2Builder's build creates: it keeps the built
 * InterfaceCallImpl and, on execute, logs one line and returns the int result of callBase for the
 * given Context.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.utils.Logger;

public class EntitiesCommonV2Operation {
    public static class EntitiesCommonV2ModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesCommonCloudModifyOperation";

        /**
         * @param impl impl
         */
        EntitiesCommonV2ModifyOperation(InterfaceCallImpl impl) {
            // Package-private, so only builders in this package can construct it.
            super(impl);
        }

        /**
         * 执行修改操作
         *
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities contacts call");
            return callBase(context);
        }
    }
}
