/*
 * Wraps a built InterfaceCallImpl in one of two operations: the modify operation's execute returns
 * the int from callBase, and the query operation's execute returns callBase's list of
 * IdsDataValues. Each execute writes one info log line before delegating, and both constructors
 * are package-private, so only code in this builder package can create them.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;

public class EntitiesCommonOperation {
    public static class EntitiesCommonModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesCommonModifyOperation";

        /**
         * @param impl impl
         */
        EntitiesCommonModifyOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 执行修改操作
         *
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities common call");
            return callBase(context);
        }
    }

    public static class EntitiesCommonQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesCommonQueryOperation";

        /**
         * @param impl impl
         */
        EntitiesCommonQueryOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 执行查询操作
         *
         * @param context context
         * @return 查询到的数据值
         */
        public List<KvMainData.IdsDataValues> execute(Context context) {
            // The list is passed through as callBase returns it, with no null check or conversion
            // here.
            Logger.info(TAG, "entities common query call");
            return callBase(context);
        }
    }
}
