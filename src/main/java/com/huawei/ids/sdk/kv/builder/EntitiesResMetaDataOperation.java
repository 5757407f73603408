/*
 * Executes resource metadata requests built by EntitiesResMetaDataBuilder. The modify operation
 * passes the base call's int result straight back. The query operation turns each returned
 * IdsDataValues into a ResMetaDataValues, pairing the parsed JSON value with that entry's data
 * version. Both constructors are package-private, so instances come from the builders' build()
 * methods.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.ResMetaDataValues;
import com.huawei.ids.sdk.kv.bean.ResMetaQueryValue;
import com.huawei.ids.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源元数据，包含查询和变更
 *
 */

public class EntitiesResMetaDataOperation {
    /**
     * 资源元数据变更类
     */
    public static class EntitiesResMetaDatasModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesResMetaDatasModifyOperation";

        EntitiesResMetaDatasModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 资源元数据变更执行类
         *
         * @param context context
         * @return 调用KV接口返回值
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities resmetadatas execute");
            // Returns the base call's int result unchanged; this class adds only logging.
            return callBase(context);
        }
    }

    /**
     * 资源元数据查询类
     */
    public static class EntitiesResMetaDatasQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesResMetaDatasQueryOperation";

        EntitiesResMetaDatasQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 资源元数据查询类：获取value字段内容
         *
         * @param context context
         * @return 查询到的资源元数据列表
         */
        public List<ResMetaDataValues> execute(Context context) {
            Logger.info(TAG, "entities resmetadatas query execute");
            List<KvMainData.IdsDataValues> queryEntitiesResponse = callBase(context);

            // A null result becomes an empty list, so this method never returns null.
            if (queryEntitiesResponse == null) {
                Logger.error(TAG, "idsDataValuesList is null");
                return new ArrayList<>(0);
            }

            List<ResMetaDataValues> resMetaDataValuesList = new ArrayList<>();
            for (KvMainData.IdsDataValues queryEntitiesResponseValue : queryEntitiesResponse) {
                String value = queryEntitiesResponseValue.getValue();
                // The version is read before the empty check, but it is used only for entries that
                // are kept.
                int curVer = queryEntitiesResponseValue.getDataVersion();

                // Entries with a null or empty value are skipped rather than failing the query, so
                // the result can be shorter than the raw response. For example, three entries with
                // one empty value give two results.
                if (TextUtils.isEmpty(value)) {
                    Logger.error(TAG, "execute value is null or empty");
                    continue;
                }

                // Each value is parsed as one ResMetaQueryValue JSON object and paired with its
                // own data version, preserving response order.
                ResMetaQueryValue resMetaQueryValue = new Gson().fromJson(value, ResMetaQueryValue.class);
                ResMetaDataValues resMetaDataValues = new ResMetaDataValues(resMetaQueryValue, curVer);
                resMetaDataValuesList.add(resMetaDataValues);
            }
            return resMetaDataValuesList;
        }
    }
}
