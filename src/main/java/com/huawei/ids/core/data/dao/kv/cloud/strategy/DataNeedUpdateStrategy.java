/*
 * Decides whether a key-value record must be sent to the cloud again, and keeps the
 * shared-preferences bookkeeping behind that decision. Each record maps to a base key built from
 * the user id, the data type and the lookup keys. Three preferences hang off that key: the hash of
 * the last uploaded value plus version, the time of the last successful upload, and a success
 * flag. isDataNeedUpdate reads them before a request, updateUploadInfo writes them from the
 * response, and deleteUploadInfo removes the matching keys after a successful cloud delete. Key
 * types in the filter list skip all bookkeeping and are always uploaded.
 */
package com.huawei.ids.core.data.dao.kv.cloud.strategy;

import android.text.TextUtils;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.data.dao.kv.cloud.report.DataReport;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.core.utils.LocaleUtil;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断上云数据是否需要更新的策略
 */
public class DataNeedUpdateStrategy {
    private static final String KEY_TYPE_IMPROVE_VOICE_AGREEMENT_RECORD = "entities_improveVoiceAgreementRecord";
    /**
     * Key types in this list are never recorded, because isNeedRecordToSp returns false for them.
     * isDataNeedUpdate then always answers true, and the update and delete hooks do nothing. The
     * static block adds only the agreement-record type.
     */
    private static final ArrayList<String> KEY_TYPE_UPDATE_FILTER_LIST = new ArrayList<>(7);
    private static final String TAG = "DataNeedUpdateStrategy";
    /**
     * Resolved once per instance from the current container, so the container must already hold an
     * ISpUtil when the strategy is built.
     */
    private final ISpUtil spUtil = Container.getCurrent().getComponent(ISpUtil.class);

    static {
        KEY_TYPE_UPDATE_FILTER_LIST.add(KEY_TYPE_IMPROVE_VOICE_AGREEMENT_RECORD);
    }

    /**
     * 删除本地指定参数的云端数据
     *
     * @param metadata kv请求参数
     * @param mainData kv请求参数
     * @param type     删除数据类型
     */
    private void deleteKeyFromSp(KvEntitiesMetadata metadata, KvMainData mainData, String type) {
        Logger.debug(TAG, "resCode: 0, update information");
        // Scans every stored preference instead of building exact key names, so the suffixed
        // last_hashcode, last_update_time and update_flag entries of the record are found through
        // isDataKey and removed one at a time.
        Map<String, ?> all = spUtil.getAllData(new AndroidContext(EnvironmentUtil.getAppContext()));
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            if (isDataKey(key, metadata, mainData, type)) {
                Logger.info(TAG, "remove key:" + key);
                spUtil.deletePref(new AndroidContext(EnvironmentUtil.getAppContext()), Collections.singletonList(key));
            }
        }
    }

    /**
     * 获取SP最终key的基础key
     *
     * @param kvEntitiesMetadata 请求KvEntitiesMetadata参数
     * @param kvMainData         请求KvMainData参数
     * @param dataType           需要上云的数据类型
     * @return SharedPref 基础key
     */
    private Optional<String> getSharedPrefBaseKey(
            KvEntitiesMetadata kvEntitiesMetadata, KvMainData kvMainData, String dataType) {
        // Any missing input yields empty. isDataNeedUpdate treats that as "upload anyway", and
        // updateUploadInfo treats it as "skip bookkeeping".
        if (kvEntitiesMetadata == null || kvMainData == null || TextUtils.isEmpty(dataType)) {
            return Optional.empty();
        }
        String userId = kvEntitiesMetadata.getUid();
        Map<String, String> lookupKeys = kvMainData.getEntitiesKeys();
        if (TextUtils.isEmpty(userId) || lookupKeys == null || lookupKeys.isEmpty()) {
            return Optional.empty();
        }
        String type = lookupKeys.get("keyType");
        if (TextUtils.isEmpty(type)) {
            return Optional.empty();
        }
        // Sorting by entry key makes the result independent of the map's iteration order, so the
        // same lookup keys give the same base key. An entry with a null key compares equal to
        // every other entry.
        List<Map.Entry<String, String>> entrys = new ArrayList<>(lookupKeys.entrySet());
        entrys.sort((o1, o2) -> {
            if (o1.getKey() != null && o2.getKey() != null) {
                return o1.getKey().compareTo(o2.getKey());
            }
            return 0;
        });
        StringBuilder baseBuilder = new StringBuilder();
        baseBuilder.append(userId.hashCode());
        baseBuilder.append(dataType.hashCode());
        entrys.forEach(entry -> {
            if (entry.getKey() != null && entry.getValue() != null && !"keyType".equals(entry.getKey())) {
                baseBuilder.append(entry.getKey().hashCode());
                baseBuilder.append(entry.getValue().hashCode());
            }
        });
        // Example: keyType "t", uid "a", dataType "b" and one more entry "c"→"d" give "IDS" + "t"
        // + 97 + 98 + 99 + 100 = "IDSt979899100". Hashes are appended as decimal text with no
        // separator, and a negative hash adds a minus sign.
        return Optional.of("IDS" + type + baseBuilder.toString());
    }

    /**
     * 获取待上云的数据存储于SP的字符串拼接值
     *
     * @param kvMainData 上云数据
     * @return 数据拼接value
     */
    private Optional<String> getSharedPrefValueStr(KvMainData kvMainData) {
        if (kvMainData == null || kvMainData.getIdsDataValues() == null) {
            return Optional.empty();
        }
        KvMainData.IdsDataValues idsDataValues = kvMainData.getIdsDataValues();
        if (TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        // The data version is appended, so a version change alone makes the stored hash differ,
        // barring hash collisions, even when the value text is unchanged.
        return Optional.of(idsDataValues.getValue() + idsDataValues.getDataVersion());
    }

    /**
     * 判断SP中的key是否是待上云缓存的key
     *
     * @param key      待验证的key
     * @param metadata 请求KvEntitiesMetadata参数
     * @param mainData 请求KvMainData参数
     * @param type     需要上云的数据类型
     * @return 是否匹配成功
     */
    private boolean isDataKey(String key, KvEntitiesMetadata metadata, KvMainData mainData, String type) {
        // Matching is by substring. The key must contain "IDS", the keyType, and the decimal
        // hashes of the uid, the data type and every non-keyType lookup key and value, in any
        // position. For that reason no sorting is needed here.
        if (!key.contains("IDS")) {
            return false;
        }
        if (metadata == null || mainData == null || TextUtils.isEmpty(type)) {
            return false;
        }
        String userId = metadata.getUid();
        Map<String, String> lookupKeys = mainData.getEntitiesKeys();
        if (TextUtils.isEmpty(userId) || lookupKeys == null || lookupKeys.isEmpty()) {
            return false;
        }
        String keysType = lookupKeys.get("keyType");
        if (TextUtils.isEmpty(keysType) || !key.contains(keysType)) {
            return false;
        }
        if (!key.contains(String.valueOf(userId.hashCode()))) {
            return false;
        }
        if (!key.contains(String.valueOf(type.hashCode()))) {
            return false;
        }
        for (Map.Entry<String, String> entry : lookupKeys.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && !"keyType".equals(entry.getKey())) {
                if (!key.contains(String.valueOf(entry.getKey().hashCode()))) {
                    return false;
                }
                if (!key.contains(String.valueOf(entry.getValue().hashCode()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断待上云的数据 和 SP中缓存的数据是否一致（哈希值比对）
     *
     * @param baseKey sp最终key的基础key
     * @param data    待上云数据
     * @return 是否一致
     */
    private boolean isDataValueEqual(String baseKey, KvMainData data) {
        Logger.debug(TAG, "isDataValueEqual is called");
        Optional<String> dataValue = getSharedPrefValueStr(data);
        // A missing or empty value counts as unequal, which forces an upload.
        if (!dataValue.isPresent()) {
            return false;
        }
        int hashcode = spUtil.getPref(
                new AndroidContext(EnvironmentUtil.getAppContext()), baseKey + "last_hashcode", -1);
        // Optional.hashCode returns the hash of its present value, so this compares against the
        // String hash written by updateUploadInfo. The -1 default applies when no hash has been
        // stored yet.
        return hashcode == dataValue.hashCode();
    }

    /**
     * 判断最近保存的上云信息是否来自于成功的响应结果
     *
     * @param baseKey sp最终key的基础key
     * @return 保存的上云信息 是否来自于成功的响应结果
     */
    private boolean isLastUpdateSucceed(String baseKey) {
        Logger.debug(TAG, "isLastUpdateSucceed is called");
        int updateFlag = spUtil.getPref(
                new AndroidContext(EnvironmentUtil.getAppContext()), baseKey + "update_flag", -1);
        // Only a stored 0 counts as success. Both the -1 default for a key never written and the
        // -1 written after a failed response mean not succeeded.
        return updateFlag == 0;
    }

    /**
     * 判断 到离现在的上次记录时间 是否超过 数据需要上云的时间周期
     *
     * @param lookupKey sp最终key的基础key
     * @return 是否超时
     */
    private boolean isLastUpdateTimeout(String lookupKey) {
        long lastUploadTime = spUtil.getPref(
                new AndroidContext(EnvironmentUtil.getAppContext()), lookupKey + "last_update_time", -1L);
        // No recorded time means no successful upload was ever recorded, so the record is treated
        // as expired.
        if (lastUploadTime == -1L) {
            Logger.debug(TAG, "lastUploadTime error, return true");
            return true;
        }
        long now = System.currentTimeMillis();
        // 海外版本周期为15天，国内版本周期为30天
        if (LocaleUtil.isOverseasVersion() && (now - lastUploadTime) > 1296000000L) {
            Logger.debug(TAG, "oversea checkTimeout exceeding upload cycle, please upload");
            return true;
        }
        if (!LocaleUtil.isOverseasVersion() && (now - lastUploadTime) > 2592000000L) {
            Logger.debug(TAG, "china checkTimeout exceeding upload cycle, please upload");
            return true;
        }
        Logger.debug(TAG, "checkTimeout within upload, return false");
        return false;
    }

    /**
     * 判断 待上传向云端的数据 是否需要保存至SP处理
     *
     * @param mainData 获取主数据
     * @return 是否保存至sp处理
     */
    private boolean isNeedRecordToSp(KvMainData mainData) {
        // A null mainData or an empty lookup map returns false, so such requests are always
        // uploaded and never recorded. A missing keyType is not in the filter list, so it returns
        // true here, and getSharedPrefBaseKey rejects it later.
        if (mainData == null) {
            return false;
        }
        Map<String, String> map = mainData.getEntitiesKeys();
        if (map == null || map.isEmpty()) {
            return false;
        }
        String type = map.get("keyType");
        return !KEY_TYPE_UPDATE_FILTER_LIST.contains(type);
    }

    /**
     * 执行 数据删除后的 SharedPreferences 更新操作
     *
     * @param metadata 请求KvEntitiesMetadata参数
     * @param mainData 请求KvMainData参数
     * @param dataType 需要上云的数据类型
     * @param response 更新上传回调响应结果
     */
    public void deleteUploadInfo(
            KvEntitiesMetadata metadata, KvMainData mainData, String dataType, String response) {
        Logger.info(TAG, "deleteUploadInfo is called");
        if (!isNeedRecordToSp(mainData)) {
            Logger.debug(TAG, "This DataType does not need to delete");
            return;
        }
        try {
            // The record is removed only on retCode 0, but any parsable retCode is reported. A
            // parse failure skips both.
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.getInt("retCode");
            if (resCode == 0) {
                deleteKeyFromSp(metadata, mainData, dataType);
            }
            DataReport.report(response, "delete");
        } catch (JSONException e) {
            Logger.error(TAG, "deleteUploadInformation JSONException");
        }
    }

    /**
     * 判断SP中是否有上次记录信息 以及 是否需要再次更新
     *
     * @param metadata 请求KvEntitiesMetadata参数
     * @param mainData 请求KvMainData参数
     * @param dataType 需要上云的数据类型
     * @return 是否发送请求
     */
    public boolean isDataNeedUpdate(
            KvEntitiesMetadata metadata, KvMainData mainData, String dataType) {
        Logger.info(TAG, "isDataNeedUpdate");
        // Any failing check means upload, tested in this order: no bookkeeping for the type,
        // unusable key parameters, last attempt not successful, value changed, and finally cycle
        // expired. A request is therefore skipped only when the last upload succeeded with the
        // same value and version inside the cycle.
        if (!isNeedRecordToSp(mainData)) {
            Logger.debug(TAG, "The DataType always update.");
            return true;
        }
        Optional<String> baseKeyOptional = getSharedPrefBaseKey(metadata, mainData, dataType);
        if (!baseKeyOptional.isPresent()) {
            Logger.error(TAG, "shared key params error");
            return true;
        }
        String baseKey = baseKeyOptional.get();
        if (!isLastUpdateSucceed(baseKey)) {
            return true;
        }
        if (!isDataValueEqual(baseKey, mainData)) {
            return true;
        }
        return isLastUpdateTimeout(baseKey);
    }

    /**
     * 执行 数据更新后的 SharedPreferences 更新操作
     *
     * @param metadata 请求KvEntitiesMetadata参数
     * @param mainData 请求KvMainData参数
     * @param type     需要上云的数据类型
     * @param response 更新上传回调响应结果
     */
    public void updateUploadInfo(
            KvEntitiesMetadata metadata, KvMainData mainData, String type, String response) {
        Logger.debug(TAG, "updateUploadInfo is called");
        if (!isNeedRecordToSp(mainData)) {
            Logger.debug(TAG, "This DataType does not need to be stored for SP processing.");
            return;
        }
        Optional<String> baseKeyOptional = getSharedPrefBaseKey(metadata, mainData, type);
        if (!baseKeyOptional.isPresent()) {
            Logger.error(TAG, "shared key params error");
            return;
        }
        Optional<String> dataValue = getSharedPrefValueStr(mainData);
        // Without a non-empty value there is nothing to hash, so the method returns before parsing
        // the response and reports nothing.
        if (!dataValue.isPresent()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.getInt("retCode");
            if (resCode == 0) {
                Logger.debug(TAG, "resCode: 0, update information");
                // All three entries are written only on success. The stored time is when the
                // response is handled, not when the request was sent.
                spUtil.storePref(new AndroidContext(EnvironmentUtil.getAppContext()),
                        baseKeyOptional.get() + "last_hashcode", dataValue.get().hashCode());
                spUtil.storePref(new AndroidContext(EnvironmentUtil.getAppContext()),
                        baseKeyOptional.get() + "last_update_time", System.currentTimeMillis());
                spUtil.storePref(new AndroidContext(EnvironmentUtil.getAppContext()),
                        baseKeyOptional.get() + "update_flag", 0);
            } else {
                // Writing -1 makes isLastUpdateSucceed fail, so the next isDataNeedUpdate call
                // asks for an upload while the old hash and time stay stored.
                spUtil.storePref(new AndroidContext(EnvironmentUtil.getAppContext()),
                        baseKeyOptional.get() + "update_flag", -1);
            }
            // DataReport parses the same response again and reports both success and failure.
            DataReport.report(response, "update");
        } catch (JSONException e) {
            Logger.error(TAG, "updateUploadInformation JSONException");
        }
    }
}
