/*
 * Wraps the InterfaceCallImpl built by EntitiesDevInstalledAppsBuilder in a modify or query
 * operation. Each execute logs one info line and delegates to callBase with the given Context: the
 * modify operation returns the int result and the query operation the list of IdsDataValues
 * unparsed, unlike the supported-apps query, which converts each value from JSON.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;

public class EntitiesDevInstalledAppsOperation {
    public static class EntitiesDevInstalledAppsModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesDevInstalledAppsModifyOperation";

        /**
         * @param impl impl
         */
        EntitiesDevInstalledAppsModifyOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 执行修改操作
         *
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities devinstalledapps execute");
            return callBase(context);
        }
    }

    public static class EntitiesDevInstalledAppsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesDevInstalledAppsQueryOperation";

        /**
         * @param impl impl
         */
        EntitiesDevInstalledAppsQueryOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 执行查询操作
         *
         * @param context context
         * @return 查询到的数据值
         */
        public List<KvMainData.IdsDataValues> execute(Context context) {
            // callBase's list is returned directly, with no parsing or null check here.
            Logger.info(TAG, "entities devinstalledapps query execute");
            return callBase(context);
        }
    }
}
