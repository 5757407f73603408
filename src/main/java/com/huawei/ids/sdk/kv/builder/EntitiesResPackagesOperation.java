/*
 * Wraps resource package requests built by EntitiesResPackagesBuilder. The modify operation
 * returns the base call's int result, and the query operation returns the raw IdsDataValues list
 * without parsing it. Constructors are package-private, so instances come from the builders'
 * build() methods.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;

import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.utils.Logger;

import java.util.List;

/**
 * 本地注册/注销, 以及查询接口实现类
 *
 */

public class EntitiesResPackagesOperation {
    /**
     * 资源所属包变更类
     */
    public static class EntitiesResPackagesModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesResPackagesModifyOperation";

        EntitiesResPackagesModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 资源所属包变更执行类
         *
         * @param context context
         * @return 调用KV接口返回值
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities respackages execute");
            // Returns the base call's int result as is, adding only a log line.
            return callBase(context);
        }
    }

    public static class EntitiesResPackagesQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesResPackagesQueryOperation";

        EntitiesResPackagesQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 资源所属包查询执行类
         *
         * @param context context
         * @return idsDataValues
         */
        public List<KvMainData.IdsDataValues> execute(Context context) {
            Logger.info(TAG, "entities respackages query execute");
            // Returns callBase's list unchanged, without the empty-list fallback or JSON parsing
            // that the metadata query applies, so callers must handle whatever comes back.
            return callBase(context);
        }
    }
}
