/*
 * Converts between stored KV rows, cache-style ContentValues and the JSON request body for
 * contacts entities. handleResult reads cursor rows into response values. encryptValue writes
 * values into ContentValues. Both check the same "is_database_transferred" preference: while it is
 * false, values are AES-GCM encrypted or decrypted with the "ids_keystore_secret" key; once it is
 * true, they pass through as plain text. buildContactsRequestJson validates the metadata and then
 * the payload into a RequestMessage before serializing it with Gson. transferContactsData adds the
 * contacts key type and owner id to the entity key map.
 */
package com.huawei.ids.core.data.dao.kv;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.ids.core.base.security.KeyManagement;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.data.dao.kv.cloud.bean.RequestMessage;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class KvDataHandler {
    private static final String TAG = "KvDataHandler";

    private static final String IS_DATABASE_TRANSFERRED = "is_database_transferred";

    /**
     * handleResult
     *
     * @param rowValues RowValues
     * @return IdsKvResponseData
     */
    public static IdsKvResponseData handleResult(RowValues rowValues) {
        // Each remaining row of the cursor yields one entry. An empty cursor still gives SUCCEED
        // with an empty list, and the cursor is not closed here.
        List<KvMainData.IdsDataValues> idsDataValuesList = new ArrayList<>();
        while (rowValues.moveToNext()) {
            String curValue = rowValues.getString(rowValues.getColumnIndex("value"));
            int curEncryptMode = rowValues.getInt(rowValues.getColumnIndex("encrypt_mode"));
            // The flag is read again for every row; when it is set, values are returned as stored,
            // which pairs with encryptValue writing plain text in that state.
            boolean isTransferred = Container.getCurrent().getComponent(ISpUtil.class)
                    .getPref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, Boolean.FALSE).booleanValue();
            // decrypt value
            if (curEncryptMode == 1 && !isTransferred) {
                // Only rows marked with encrypt_mode 1 are decrypted; rows with any other mode are
                // passed through unchanged.
                curValue = EncryptAndDecryptCalculator.decryptMsg(curValue,
                        KeyManagement.getSecretKeyFromKeyStore("ids_keystore_secret", null),
                        EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING);
            }
            // put value to the list
            KvMainData.IdsDataValues idsDataValues = new KvMainData.IdsDataValues();
            idsDataValues.setValue(curValue);
            idsDataValues.setDataVersion(rowValues.getInt(rowValues.getColumnIndex("data_version")));
            idsDataValues.setLastUpdateTime(rowValues.getLong(rowValues.getColumnIndex("update_time")));
            idsDataValuesList.add(idsDataValues);
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, idsDataValuesList);
    }

    /**
     * encryptValue
     *
     * @param contentValues ContentValues
     * @param value String
     * @return boolean
     */
    public static boolean encryptValue(ContentValues contentValues, String value) {
        // The keystore key is fetched even when the flag is set and the key goes unused.
        SecretKey secretKeyFromKeyStore = KeyManagement
                .getSecretKeyFromKeyStore("ids_keystore_secret", null);
        // encrypt value
        boolean isTransferred = Container.getCurrent().getComponent(ISpUtil.class)
                .getPref(ContextHolder.getAppContext(), IS_DATABASE_TRANSFERRED, Boolean.FALSE).booleanValue();
        contentValues.put("value", !isTransferred
                ? EncryptAndDecryptCalculator.encryptMsg(value, secretKeyFromKeyStore,
                EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING) : value);
        // encrypt_mode is set to 1 in both branches, so the row mark alone does not show whether
        // the value is ciphertext; reading relies on the same preference flag.
        contentValues.put("encrypt_mode", Integer.valueOf(1));
        // Always returns true; a failure inside the encryption call is not turned into false here.
        return true;
    }

    /**
     * buildContactsRequestJson
     *
     * @param metadata KvEntitiesMetadata
     * @param idsMainData KvMainData
     * @param opCode int
     * @return String
     */
    public static String buildContactsRequestJson(KvEntitiesMetadata metadata, KvMainData idsMainData,
                                                  int opCode) {
        Logger.info(TAG, "buildContactsRequestJson");
        RequestMessage requestMessage = new RequestMessage();
        // The request fields are checked and copied before the payload, and either failure becomes
        // a PARAM_INVALID exception, so callers never receive partially filled JSON.
        if (!KvDataHandler.transferRequestInfo(metadata, requestMessage)) {
            Logger.error(TAG, "transferRequestInfo error");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "transferRequestInfo error");
        }

        if (!KvDataHandler.transferData(idsMainData, requestMessage, opCode)) {
            Logger.info(TAG, "transferData error");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "transferData error");
        }
        return GsonUtil.getGson().toJson(requestMessage);
    }

    /**
     * getContentValues
     *
     * @param idsMainData KvMainData
     * @param valueName String
     * @param dataVersionName String
     * @return Optional of ContentValues
     */
    public static Optional<ContentValues> getContentValues(KvMainData idsMainData, String valueName,
                                                           String dataVersionName) {
        ContentValues contentValues = new ContentValues();
        Map<String, String> keyMap = idsMainData.getEntitiesKeys();
        KvMainData.IdsDataValues idsDataValues = idsMainData.getIdsDataValues();
        // An empty Optional signals that there are no entity keys or no value to write, letting
        // the caller skip the write.
        if (keyMap == null || keyMap.isEmpty() || idsDataValues == null
                || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        // Entity keys are copied first, so a key with the same name as valueName or
        // dataVersionName gets overwritten. For example, keys {ownerid: "u1"} with "value" and
        // "data_version" at version 3 give ownerid=u1, value=..., data_version=3.
        for (Map.Entry<String, String> curEntry : keyMap.entrySet()) {
            contentValues.put(curEntry.getKey(), curEntry.getValue());
        }
        contentValues.put(valueName, idsDataValues.getValue());
        contentValues.put(dataVersionName, Integer.valueOf(idsDataValues.getDataVersion()));
        return Optional.of(contentValues);
    }

    /**
     * transferContactsData
     *
     * @param requestInfo KvEntitiesMetadata
     * @param idsMainData KvMainData
     */
    public static void transferContactsData(KvEntitiesMetadata requestInfo, KvMainData idsMainData) {
        // A null argument only logs, leaving the data unchanged.
        if (requestInfo == null || idsMainData == null) {
            Logger.error(TAG, "metadata or idsMainData is null");
            return;
        }
        // An existing key map is edited in place; a new map is created only when none is set.
        Map<String, String> keyMap = idsMainData.getEntitiesKeys();
        if (keyMap == null) {
            keyMap = new HashMap<>();
        }
        // Both entries overwrite any values already stored under these names.
        keyMap.put("keyType", "entities_contacts");
        keyMap.put("ownerid", requestInfo.getOwnerId());
        idsMainData.setEntitiesKeys(keyMap);
    }

    private static boolean transferData(KvMainData idsMainData, RequestMessage requestMessage, int opCode) {
        Logger.debug(TAG, "transferData is called");
        // op code 1 carries no payload
        if (opCode == 1) {
            return true;
        }

        KvMainData.IdsDataValues idsDataValues = idsMainData.getIdsDataValues();
        if (idsDataValues == null || TextUtils.isEmpty(idsDataValues.getValue())) {
            Logger.error(TAG, "idsDataValues is null or empty");
            return false;
        }
        String contacts;
        String extension;
        try {
            // The value must be a JSON object with both "contacts" and "extension". getString
            // throws when either is missing, which yields false. For example,
            // {"contacts":"[...]","extension":""} sets contacts only.
            JSONObject jsonObj = new JSONObject(idsDataValues.getValue());
            contacts = jsonObj.getString("contacts");
            extension = jsonObj.getString("extension");
        } catch (JSONException e) {
            Logger.error(TAG, "entities update cloud json error");
            return false;
        }
        requestMessage.setContacts(contacts);
        if (!TextUtils.isEmpty(extension)) {
            requestMessage.setExtension(extension);
        }
        return true;
    }

    private static boolean transferRequestInfo(KvEntitiesMetadata metadata, RequestMessage msg) {
        Logger.debug(TAG, "transferRequestInfo is called");
        if (metadata == null) {
            Logger.error(TAG, "metadata is null");
            return false;
        }
        // All four identifiers are required; the message is populated only after every one passes.
        if (TextUtils.isEmpty(metadata.getRequestId()) || TextUtils.isEmpty(metadata.getCallingUid())
                || TextUtils.isEmpty(metadata.getUid()) || TextUtils.isEmpty(metadata.getOwnerId())) {
            Logger.error(TAG, "requestId or callingUid or uid or ownerId is empty");
            return false;
        }
        msg.setRequestId(metadata.getRequestId());
        msg.setCallingUid(metadata.getCallingUid());
        msg.setUid(metadata.getUid());
        msg.setOwnerId(metadata.getOwnerId());
        return true;
    }
}
