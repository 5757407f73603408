/*
 * Fills in the base class's hooks for entity-keyed data. An IdsMainData's entity key map becomes a
 * SQL selection with arguments, and its value becomes a ContentValues row. Insert, update, and any
 * delete or query that carries keys proceed only when every key is in the column set that b.a()
 * returns for the data type. getSelection and getSelectionArgs walk the same key map, so
 * placeholders and arguments line up one to one. getContentValues picks the encrypt mode from the
 * default that b.d() gives for the type and from the caller's controls. getUri and
 * handleQueryResult stay abstract.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.hiai.hiaia.hiaia.d;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.galnorix.galnorix.a;
import galnorix.hiaia.galnorix.galnorix.galnorix.c;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base local common data kv access object
 *
 */
public abstract class BaseKvLocalDataDao extends BaseKvLocalDao {
    private static final String TAG = "BaseKvLocalDataDao";
    /**
     * Length of the " and " joiner that getSelection trims from the end of its built string.
     */
    private static final int ENTITIES_SELECTION_SPLIT_NUM = 5;

    /**
     * check Ids Data Is Equal
     *
     * @param responseData dbResponseData
     * @param entitiesMetadata dataEntitiesMetadata
     * @param idsData request idsMainData
     * @return true or false
     */
    @Override
    public boolean checkIdsDataIsEqual(IdsResponseData responseData,
        IdsEntitiesMetadata entitiesMetadata, IdsMainData idsData) {
        HiAILog.i(TAG, "checkIdsDataIsEqual");
        if (responseData == null || idsData == null) {
            return false;
        }

        List<IdsMainData.IdsDataValues> idsDataValuesList = responseData.getIdsDataValues();
        if (idsDataValuesList == null || idsDataValuesList.isEmpty()) {
            return false;
        }
        // Returns true at the first stored entry whose value and data version both match the
        // request. A stored ("x", 2) does not match a request ("x", 3), so a changed version
        // counts as different data.
        for (IdsMainData.IdsDataValues idsDataValues : idsDataValuesList) {
            if (idsData.getIdsDataValues().getValue().equals(idsDataValues.getValue())
                && idsData.getIdsDataValues().getDataVersion() == idsDataValues.getDataVersion()) {
                HiAILog.i(TAG, "same data");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one row. Entity keys become columns first, so the fixed columns put later win on a
     * name clash. Returns empty when keys, value, type or its default encrypt mode are missing or encryption
     * fails.
     */
    Optional<ContentValues> getContentValues(IdsMainData idsData, IdsControls controls) {
        HiAILog.i(TAG, "get content values");
        String typeName = idsData.getDataType();
        ContentValues values = new ContentValues();
        Map<String, String> entitiesKeys = idsData.getEntitiesKeys();
        IdsMainData.IdsDataValues idsDataValues = idsData.getIdsDataValues();
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null) {
            return Optional.empty();
        }
        if (TextUtils.isEmpty(idsDataValues.getValue()) || TextUtils.isEmpty(typeName)) {
            return Optional.empty();
        }
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        String value = idsDataValues.getValue();
        // a type without a default encrypt mode gives no row
        Integer defaultEncryptMode = (Integer) b.d().get(typeName);
        if (defaultEncryptMode == null) {
            return Optional.empty();
        }
        int encryptMode = defaultEncryptMode;
        // With null controls the default stands. Otherwise default 0 with controls 1 gives 1,
        // default 2 with controls 0 gives 0, and default 1 stays 1 whatever the controls say.
        if (controls != null) {
            int controlsEncryptMode = controls.getEncryptedMode();
            // a table that is always encrypted ignores the caller's mode
            encryptMode = encryptMode != 1 ? controlsEncryptMode : encryptMode;
        }

        boolean encDataSuc = true;
        String encryPtDataInfo = value;
        // In mode 1 the row stores the result of the cipher call made with AES_GCM_NO_PADDING
        // instead of the plain value. When d.a yields no key or the cipher call yields nothing,
        // encDataSuc becomes false and no row is built, so the value is not stored in plain form.
        if (encryptMode == 1) {
            Optional<SecretKey> keyOptional = d.a("ids_keystore_secret", null);
            Optional<String> encryOptional = keyOptional.isPresent() ?
                com.huawei.hiai.hiaia.hiaia.b.c(value, keyOptional.get(),
                    com.huawei.hiai.hiaia.hiaia.b.b_2.AES_GCM_NO_PADDING) : Optional.empty();
            encDataSuc = encryOptional.isPresent();
            if (encDataSuc) {
                HiAILog.i(TAG, "encryption data success");
                encryPtDataInfo = encryOptional.get();
                values.put("value", encryPtDataInfo);
                values.put("encrypt_mode", encryptMode);
            }
        } else {
            values.put("value", encryPtDataInfo);
            values.put("encrypt_mode", encryptMode);
        }
        if (!encDataSuc) {
            return Optional.empty();
        }
        // data_version and update_time are written in every mode, and update_time is the wall
        // clock at build time.
        values.put("data_version", idsDataValues.getDataVersion());
        values.put("update_time", System.currentTimeMillis());
        // A positive TTL becomes an absolute expiry: with currentTimeMillis 1000000 and TTL 60000
        // the row gets ttl_time 1060000. A zero or negative TTL leaves the column unset. The clock
        // is read again here, so ttl_time can exceed update_time plus TTL by a few milliseconds.
        if (controls != null && controls.getTtl() > 0) {
            values.put("ttl_time", System.currentTimeMillis() + controls.getTtl());
        }
        return Optional.of(values);
    }

    @Override
    Optional<a> getDeleteMethodData(IdsEntitiesMetadata metadata,
        IdsMainData idsMainData, IdsControls controls) {
        HiAILog.i(TAG, "get delete method data");
        String tableName = idsMainData.getDataType();
        a para = new a();
        para.c(tableName);
        // without keys no selection is set
        if (isContainKeys(idsMainData)) {
            // When keys are present, each one must be a listed column for the type or the whole
            // delete is refused.
            if (!tableInfoWhiteListCheck(tableName, idsMainData.getEntitiesKeys())) {
                return Optional.empty();
            }
            Optional<String> selectionOpt = getSelection(idsMainData);
            Optional<String[]> selectionArgsOpt = getSelectionArgs(metadata, idsMainData);
            if (!selectionOpt.isPresent() || !selectionArgsOpt.isPresent()) {
                return Optional.empty();
            }
            para.d(selectionOpt.get());
            para.e(selectionArgsOpt.get());
        }
        return Optional.of(para);
    }

    @Override
    Optional<galnorix.hiaia.galnorix.galnorix.galnorix.b> getInsertMethodData(IdsMainData idsData, IdsControls controls) {
        HiAILog.i(TAG, "get insert method data");
        // The white-list check runs first, so a type or key outside b.a()'s column set is rejected
        // before any encryption work in getContentValues.
        if (!tableInfoWhiteListCheck(idsData.getDataType(), idsData.getEntitiesKeys())) {
            return Optional.empty();
        }
        Optional<ContentValues> cpOptional = getContentValues(idsData, controls);
        if (!cpOptional.isPresent()) {
            HiAILog.e(TAG, "content values check error");
            return Optional.empty();
        }
        galnorix.hiaia.galnorix.galnorix.galnorix.b parameter = new galnorix.hiaia.galnorix.galnorix.galnorix.b();
        parameter.c(idsData.getDataType());
        parameter.b(cpOptional.get());
        return Optional.of(parameter);
    }

    @Override
    Optional<c> getQueryMethodData(IdsEntitiesMetadata metadata,
        IdsMainData idsData, IdsControls controls) {
        HiAILog.i(TAG, "get query method data");
        String typeName = idsData.getDataType();
        c parameter = new c();
        parameter.h(typeName);
        // The projection is the entry b.b() holds for the type name, and it is set even when no
        // keys are given.
        String[] columns = (String[]) b.b().get(typeName);
        parameter.j(columns);
        // local support query with null, can query all data
        if (isContainKeys(idsData)) {
            if (!tableInfoWhiteListCheck(typeName, idsData.getEntitiesKeys())) {
                return Optional.empty();
            }
            Optional<String> selectionOpt = getSelection(idsData);
            Optional<String[]> selectionArgsOpt = getSelectionArgs(metadata, idsData);
            // The empty-type check applies only to keyed queries, so a keyless query with an empty
            // type still returns parameters.
            if (TextUtils.isEmpty(typeName) || !selectionOpt.isPresent() || !selectionArgsOpt.isPresent()) {
                return Optional.empty();
            }
            parameter.e(selectionOpt.get());
            parameter.f(selectionArgsOpt.get());
        }
        // for custom query data
        int maxCount = 0;
        int offset = 0;
        if (controls != null) {
            maxCount = controls.getLimit();
            offset = controls.getNextCursor();
        }
        // A limit is set only for a positive count and a non-negative cursor: offset 20 with limit
        // 10 becomes {"limit":"20,10"}. If put fails, the empty object {} is still passed on.
        if (maxCount > 0 && offset >= 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("limit", String.format(Locale.ENGLISH, "%d,%d", offset, maxCount));
            } catch (JSONException e) {
                HiAILog.e(TAG, "JSONException");
            }
            parameter.g(jsonObject.toString());
        }
        return Optional.of(parameter);
    }

    /**
     * Appends "key = ? and " for each key and cuts the last five characters, so keys name and id
     * give "name = ? and id = ?". An empty or null map gives empty.
     */
    Optional<String> getSelection(IdsMainData idsData) {
        Map<String, String> entitiesKeys = idsData.getEntitiesKeys();
        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            stringBuilder.append(entry.getKey()).append(" = ? and ");
        }
        return Optional.of(stringBuilder.substring(0, stringBuilder.length() - ENTITIES_SELECTION_SPLIT_NUM));
    }

    Optional<String[]> getSelectionArgs(IdsEntitiesMetadata metadata, IdsMainData idsData) {
        Map<String, String> entitiesKeys = idsData.getEntitiesKeys();
        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }
        // Collects the values in the entry-set order that getSelection used, so the i-th value
        // fills the i-th placeholder.
        List<String> selectionArgList = new ArrayList<>(entitiesKeys.size());
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            selectionArgList.add(entry.getValue());
        }
        return Optional.of(selectionArgList.toArray(new String[selectionArgList.size()]));
    }

    @Override
    Optional<galnorix.hiaia.galnorix.galnorix.galnorix.d> getUpdateMethodData(IdsMainData idsData, IdsControls controls) {
        HiAILog.i(TAG, "get update method data");
        String typeName = idsData.getDataType();
        // Unlike delete and query, update requires keys: an empty key map fails the white-list
        // check, so a keyless update never reaches the provider.
        if (!tableInfoWhiteListCheck(typeName, idsData.getEntitiesKeys())) {
            return Optional.empty();
        }
        Optional<String> selectionOpt = getSelection(idsData);
        Optional<String[]> selectionArgsOpt = getSelectionArgs(null, idsData);
        if (!selectionOpt.isPresent() || !selectionArgsOpt.isPresent()) {
            HiAILog.e(TAG, "selection or selection args check error");
            return Optional.empty();
        }
        // The row is built only after the selection succeeds, so a bad selection fails before any
        // encryption. The row holds the same entity keys that the selection filters on.
        Optional<ContentValues> cpOptional = getContentValues(idsData, controls);
        if (!cpOptional.isPresent()) {
            HiAILog.e(TAG, "content values check error");
            return Optional.empty();
        }
        galnorix.hiaia.galnorix.galnorix.galnorix.d parameter = new galnorix.hiaia.galnorix.galnorix.galnorix.d();
        parameter.g(idsData.getDataType());
        parameter.d(cpOptional.get());
        parameter.e(selectionOpt.get());
        parameter.f(selectionArgsOpt.get());
        return Optional.of(parameter);
    }

    boolean isContainKeys(IdsMainData idsData) {
        Map<String, String> entitiesKeys = idsData.getEntitiesKeys();
        return entitiesKeys == null || entitiesKeys.isEmpty() ? false : true;
    }

    boolean tableInfoWhiteListCheck(String typeName, Map<String, String> entitiesKeys) {
        HiAILog.i(TAG, "table info white list check");
        if (TextUtils.isEmpty(typeName) || entitiesKeys == null || entitiesKeys.isEmpty()) {
            return false;
        }

        // The type needs a non-empty column set from b.a(), and a single key outside that set
        // rejects the request.
        Set<String> tableColumns = (Set<String>) b.a().get(typeName);
        if (tableColumns == null || tableColumns.isEmpty()) {
            return false;
        }

        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            if (!tableColumns.contains(entry.getKey())) {
                return false;
            }
        }
        HiAILog.i(TAG, "check done");
        return true;
    }
}
