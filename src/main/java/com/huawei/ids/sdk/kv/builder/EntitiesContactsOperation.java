/*
 * Wraps the InterfaceCallImpl produced by EntitiesContactsBuilder in a modify or query operation.
 * Both execute methods log one info line and delegate to callBase with the given Context; the
 * modify one returns its int result and the query one returns the list of IdsDataValues unchanged.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;

public class EntitiesContactsOperation {
    public static class EntitiesContactsModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesContactsModifyOperation";

        /**
         * @param impl impl
         */
        EntitiesContactsModifyOperation(InterfaceCallImpl impl){
            // Package-private, so only the builders in this package create it.
            super(impl);
        }

        /**
         * 执行修改操作
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities contacts call");
            return callBase(context);
        }
    }

    public static class EntitiesContactsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesContactsQueryOperation";

        /**
         * @param impl impl
         */
        EntitiesContactsQueryOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 执行查询操作
         * @param context context
         * @return 查询到的数据值
         */
        public List<KvMainData.IdsDataValues> execute(Context context) {
            // No null check is done here, so whatever list callBase returns, null included,
            // reaches the caller as is.
            Logger.info(TAG, "entities contacts query call");
            return callBase(context);
        }
    }
}
