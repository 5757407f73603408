/*
 * Wraps the built InterfaceCallImpl in a modify operation that returns callBase's int, and in a
 * query operation that converts each returned IdsDataValues into DevSupportedAppDataValues. The
 * query parses the value string of each entry as JSON into DevSupportedAppOperateValue with Gson
 * and pairs it with that entry's data version.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.DevSupportedAppDataValues;
import com.huawei.ids.sdk.kv.bean.DevSupportedAppOperateValue;
import com.huawei.ids.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EntitiesDevSupportedAppsOperation {
    public static class EntitiesDevSupportedAppsModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesDevSupportedAppsModifyOperation";

        /**
         * @param impl impl
         */
        EntitiesDevSupportedAppsModifyOperation(InterfaceCallImpl impl){
            super(impl);
        }

        /**
         * 执行修改操作
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            Logger.info(TAG, "entities devsupportedapps execute");
            return callBase(context);
        }
    }

    public static class EntitiesDevSupportedAppsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesDevSupportedAppsQueryOperation";

        /**
         * @param impl impl
         */
        EntitiesDevSupportedAppsQueryOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 执行查询操作, 并将每条数据的json值解析为DevSupportedAppOperateValue
         * @param context context
         * @return 解析后的数据列表, 空值的数据被跳过
         */
        public List<DevSupportedAppDataValues> execute(Context context) {
            Logger.info(TAG, "entities devsupportedapps query execute");
            List<KvMainData.IdsDataValues> idsDataValuesList = callBase(context);
            // A null result is logged and replaced by an empty list, so callers never receive null
            // from this method.
            if (idsDataValuesList == null) {
                Logger.error(TAG, "idsDataValuesList is null");
                return new ArrayList<>(0);
            }
            List<DevSupportedAppDataValues> devSupportedAppDataValuesList = new ArrayList<>();
            for (KvMainData.IdsDataValues idsDataValues : idsDataValuesList) {
                String value = idsDataValues.getValue();
                int dataVersion = idsDataValues.getDataVersion();
                // TextUtils.isEmpty is true for both null and an empty string; such entries are
                // logged and dropped, so three results with an empty second value give two items
                // in the original order.
                if (TextUtils.isEmpty(value)) {
                    String errInfo = "execute value is null or empty";
                    Logger.error(TAG, errInfo);
                    continue;
                }
                // A new Gson instance is created for each entry; malformed JSON makes fromJson
                // throw JsonSyntaxException, which is not caught here and ends the whole query.
                DevSupportedAppOperateValue devSupportedAppOperateValue = new Gson().fromJson(value, DevSupportedAppOperateValue.class);
                devSupportedAppDataValuesList.add(new DevSupportedAppDataValues(devSupportedAppOperateValue, dataVersion));
            }
            return devSupportedAppDataValuesList;
        }
    }
}
