/*
 * Runs a cloud-side public data query and turns the raw results into PublicDataResponseNameSpace
 * objects. execute first validates the InterfaceCallImpl that the builder produced: the
 * namespaces, the calling uid and the callback. If any check fails, it throws IdsException with
 * PARAM_INVALID before any call is made. It then calls the base query and parses each returned
 * value as JSON. The validation helpers nest: the list check applies isInvalidNameSpace to each
 * namespace, and that method uses checkListMapValues for the key maps.
 */
package com.huawei.ids.sdk.kv.builder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.BaseOperation;
import com.huawei.ids.sdk.kv.InterfaceCallImpl;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.PublicDataResponseNameSpace;
import com.huawei.ids.sdk.utils.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 公共数据操作类，公共数据云侧查询
 */

public class EntitiesPublicDataOperation {
    /**
     * 数据云侧查询操作类
     */
    public static class EntitiesPublicDataQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesPublicDataQueryOperation";

        public EntitiesPublicDataQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 公共数据查询参数检查
         *
         * @param interfaceCall interfaceCall
         * @throws IdsException 参数不正确
         */
        private void checkPublicDataQueryInfo(InterfaceCallImpl interfaceCall) throws IdsException {
            // Checks run in a fixed order (namespaces, then calling uid, then callback), so the
            // exception message names only the first problem found.
            KvMainData kv = interfaceCall.getKvMainData();
            if (kv == null || !checkPublicDataNameSpace(kv.getPublicDataNameSpaces())) {
                Logger.error(TAG, "publicDataNameSpaces is invalid");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "publicDataNameSpaces is invalid");
            }

            KvEntitiesMetadata metaData = interfaceCall.getIdsEntitiesMetadata();
            if (metaData == null || TextUtils.isEmpty(metaData.getCallingUid())) {
                Logger.error(TAG, "callingUid is invalid");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "callingUid is invalid");
            }

            if (interfaceCall.getCallback() == null) {
                Logger.error(TAG, "callback is null");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "callback is null");
            }
        }

        /**
         * 公共数据命名空间检查
         *
         * @param publicDataNameSpaces publicDataNameSpaces
         * @return true成功，false失败
         */
        private boolean checkPublicDataNameSpace(List<KvMainData.PublicDataNameSpace> publicDataNameSpaces) {
            // The list is valid only when it is non-null, non-empty and has no invalid entry. An
            // empty list is rejected explicitly, because noneMatch on an empty stream alone would
            // return true.
            return publicDataNameSpaces != null && !publicDataNameSpaces.isEmpty() &&
                    publicDataNameSpaces.stream().noneMatch(this::isInvalidNameSpace);
        }

        /**
         * 判断命名空间无效： 命名空间未定义，未设置数据类型，未设置key，设置的key判断无效
         *
         * @param publicDataNameSpace publicDataNameSpace
         * @return true无效，false 有效
         */
        private boolean isInvalidNameSpace(KvMainData.PublicDataNameSpace publicDataNameSpace) {

            // A namespace is rejected when it is null, has an empty data type, has a null or empty
            // key list, or has any key map that fails checkListMapValues.
            return publicDataNameSpace == null || TextUtils.isEmpty(publicDataNameSpace.getDataType()) ||
                    publicDataNameSpace.getKeys() == null || publicDataNameSpace.getKeys().isEmpty() ||
                    !checkListMapValues(publicDataNameSpace.getKeys());
        }

        /**
         * 判断 List<Map<String, String>> 类型为空或者含有无效数据
         *
         * @param listMaps listMaps
         * @return true正常，false 返回异常
         */
        private boolean checkListMapValues(List<Map<String, String>> listMaps) {
            // A map fails when it is null or holds any entry with an empty key or value. An empty
            // map has no entries to fail, so it passes. For example, [{"id":"1"},{}] is accepted,
            // while [{"id":""}] or [null] is rejected.
            return listMaps != null && !listMaps.isEmpty() && listMaps.stream().noneMatch(
                    map -> map == null || map.entrySet().stream()
                            .anyMatch(entry -> TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())
                            ));
        }

        /**
         * 从idsDataValues取出value并转化为PublicDataResponseNameSpace实体类
         *
         * @param idsDataValues idsDataValues
         * @return PublicDataResponseNameSpace
         */
        private PublicDataResponseNameSpace parseResponseNameSpace(KvMainData.IdsDataValues idsDataValues) {
            // The whole value string is read as a single JSON object of type
            // PublicDataResponseNameSpace.
            String jsonStr = idsDataValues.getValue();
            return GsonUtil.getGson().fromJson(jsonStr, new TypeToken<PublicDataResponseNameSpace>() {
            }.getType());
        }

        /**
         * 执行数据云侧查询
         *
         * @param context context
         * @return 数据云侧查询命名空间返回结果
         */
        public List<PublicDataResponseNameSpace> execute(Context context) {
            Logger.info(TAG, "EntitiesPublicDataQueryOperation execute");

            InterfaceCallImpl interfaceCall = getInterfaceCall();
            // 1.参数检查
            checkPublicDataQueryInfo(interfaceCall);

            // Reached only after all checks pass, because a failed check has already thrown out of
            // execute.
            List<KvMainData.IdsDataValues> idsDataValuesList = callBase(context);
            // A null or empty result yields an immutable empty list instead of null, so callers
            // can iterate the return value without a null check.
            if (idsDataValuesList == null || idsDataValuesList.isEmpty()) {
                Logger.error(TAG, "idsDataValuesList is null or empty");
                return Collections.emptyList();
            }

            // 2.解析返回结果
            return idsDataValuesList.stream().map(this::parseResponseNameSpace).collect(Collectors.toList());
        }

    }
}
