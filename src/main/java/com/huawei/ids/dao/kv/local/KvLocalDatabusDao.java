/*
 * Adapts the entity-keyed DAO to databus rows, which are addressed by a DatabusKeys record (key,
 * three extra keys, language, location) instead of an entity key map. Selection, arguments and row
 * columns are built from whichever of those parts are non-empty, in one fixed order. Insert first
 * fills each empty optional part with "common" and then runs the inherited insert path, which
 * calls this class's getContentValues. The white-list check always passes and isContainKeys always
 * answers true, so delete and query always go through getSelection. getUri picks one of three Uris
 * by storage name and falls back to CE.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.hiaii.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Local databus kv access object
 *
 */
public class KvLocalDatabusDao extends BaseKvLocalDataDao {
    private static final String DEFAULT_VALUE = "common";
    private static final int SUPPORT_DB_SIZE = 3;
    private static final String TAG = "KvLocalDatabusDao";
    /**
     * Maps a storage name to its content Uri. A name not in the map gives null, which the base
     * turns into f.N or -1.
     */
    private static Map<String, Uri> sUriMap = new HashMap<>(SUPPORT_DB_SIZE);

    static {
        sUriMap.put("CE", b.a.a);
        sUriMap.put("SECE", b.a.b);
        sUriMap.put("ECE", b.a.c);
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsData, IdsControls controls) {
        HiAILog.i(TAG, "get content values");
        IdsMainData.DatabusKeys databusKeys = idsData.getDatabusKeys();
        IdsMainData.IdsDataValues idsDataValues = idsData.getIdsDataValues();
        if (databusKeys == null || TextUtils.isEmpty(databusKeys.getKey()) || idsDataValues == null
            || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        ContentValues values = new ContentValues();
        // Only the key is required; each optional part becomes a column only when it is non-empty,
        // matching what getSelection filters on.
        values.put("key", databusKeys.getKey());
        if (!TextUtils.isEmpty(databusKeys.getExkey1())) {
            values.put("exkey1", databusKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey2())) {
            values.put("exkey2", databusKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey3())) {
            values.put("exkey3", databusKeys.getExkey3());
        }
        if (!TextUtils.isEmpty(databusKeys.getLang())) {
            values.put("language", databusKeys.getLang());
        }
        if (!TextUtils.isEmpty(databusKeys.getLocation())) {
            values.put("location", databusKeys.getLocation());
        }
        String value = idsDataValues.getValue();

        // The databus default mode comes from b.d() under "databus", not under the request's data
        // type.
        int encryptMode = (Integer) b.d().get("databus");
        if (controls != null) {
            int controlsEncryptMode = controls.getEncryptedMode();
            // an always encrypted databus ignores the caller's mode
            encryptMode = encryptMode != 1 ? controlsEncryptMode : encryptMode;
        }
        // In mode 1 this method does not put value or encrypt_mode itself. It hands values and the
        // plain value to d.e, and a false result drops the row.
        if (encryptMode == 1) {
            if (!d.e(values, value)) {
                HiAILog.e(TAG, "data bus encrypt error");
                return Optional.empty();
            }
        } else {
            values.put("encrypt_mode", encryptMode);
            values.put("value", value);
        }
        values.put("update_time", System.currentTimeMillis());
        values.put("data_version", idsDataValues.getDataVersion());
        // Expiry works as in the parent: now plus a positive TTL, otherwise no ttl_time.
        if (controls != null && controls.getTtl() > 0) {
            values.put("ttl_time", System.currentTimeMillis() + controls.getTtl());
        }
        return Optional.of(values);
    }

    @Override
    Optional<galnorix.hiaia.galnorix.galnorix.galnorix.b> getInsertMethodData(IdsMainData idsData, IdsControls controls) {
        IdsMainData.DatabusKeys databusKeys = idsData.getDatabusKeys();
        if (databusKeys == null) {
            return Optional.empty();
        }
        // Defaults are filled only on insert: key "k" with an empty exkey1 is stored with exkey1
        // "common". The caller's IdsMainData is changed in place, so its keys stay filled after
        // this call. An empty key is not defaulted and still makes getContentValues fail.
        IdsMainData.DatabusKeys.Builder builder = new IdsMainData.DatabusKeys.Builder();
        builder.setKey(databusKeys.getKey());
        builder.setExkey1(TextUtils.isEmpty(databusKeys.getExkey1()) ? DEFAULT_VALUE : databusKeys.getExkey1());
        builder.setExkey2(TextUtils.isEmpty(databusKeys.getExkey2()) ? DEFAULT_VALUE : databusKeys.getExkey2());
        builder.setExkey3(TextUtils.isEmpty(databusKeys.getExkey3()) ? DEFAULT_VALUE : databusKeys.getExkey3());
        builder.setLang(TextUtils.isEmpty(databusKeys.getLang()) ? DEFAULT_VALUE : databusKeys.getLang());
        builder.setLocation(
            TextUtils.isEmpty(databusKeys.getLocation()) ? DEFAULT_VALUE : databusKeys.getLocation());
        idsData.setDatabusKeys(new IdsMainData.DatabusKeys(builder));
        // super runs the white-list check, which always passes here, and then this class's
        // getContentValues on the filled keys.
        return super.getInsertMethodData(idsData, controls);
    }

    /**
     * Databus rows are always addressed by their databus keys.
     *
     * @param idsData idsMainData
     * @return true
     */
    @Override
    boolean isContainKeys(IdsMainData idsData) {
        return true;
    }

    @Override
    Optional<String> getSelection(IdsMainData idsData) {
        IdsMainData.DatabusKeys databusKeys = idsData.getDatabusKeys();
        if (databusKeys == null || TextUtils.isEmpty(databusKeys.getKey())) {
            return Optional.empty();
        }
        // Adds placeholders in the order key, exkey1, exkey2, exkey3, language, location and skips
        // empty parts, so key "k" with lang "en" gives "key = ? and language = ?". An empty part
        // adds no condition, so a query without exkey1 also matches rows stored with "common"
        // there.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("key = ?");
        if (!TextUtils.isEmpty(databusKeys.getExkey1())) {
            stringBuilder.append(" and exkey1 = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey2())) {
            stringBuilder.append(" and exkey2 = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey3())) {
            stringBuilder.append(" and exkey3 = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getLang())) {
            stringBuilder.append(" and language = ?");
        }
        if (!TextUtils.isEmpty(databusKeys.getLocation())) {
            stringBuilder.append(" and location = ?");
        }
        return Optional.of(stringBuilder.toString());
    }

    @Override
    Optional<String[]> getSelectionArgs(IdsEntitiesMetadata entitiesMetadata, IdsMainData idsData) {
        IdsMainData.DatabusKeys databusKeys = idsData.getDatabusKeys();
        if (databusKeys == null || TextUtils.isEmpty(databusKeys.getKey())) {
            return Optional.empty();
        }
        // Must skip exactly the parts getSelection skips so that arguments line up with
        // placeholders; the example above yields ["k", "en"].
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(databusKeys.getKey());
        if (!TextUtils.isEmpty(databusKeys.getExkey1())) {
            selectionArgs.add(databusKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey2())) {
            selectionArgs.add(databusKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(databusKeys.getExkey3())) {
            selectionArgs.add(databusKeys.getExkey3());
        }
        if (!TextUtils.isEmpty(databusKeys.getLang())) {
            selectionArgs.add(databusKeys.getLang());
        }
        if (!TextUtils.isEmpty(databusKeys.getLocation())) {
            selectionArgs.add(databusKeys.getLocation());
        }
        return Optional.of(selectionArgs.toArray(new String[0]));
    }

    @Override
    Uri getUri(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            // An empty or null name falls back to the CE Uri.
            return sUriMap.get("CE");
        }
        return sUriMap.get(tableName);
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData idsData, Cursor cursor) {
        // The base closes the cursor as soon as this returns.
        return d.i(idsData, cursor);
    }

    /**
     * Databus keys are not checked against a white list.
     *
     * @param typeName databusType
     * @param entitiesKeys entitiesKeys
     * @return true
     */
    @Override
    boolean tableInfoWhiteListCheck(String typeName, Map<String, String> entitiesKeys) {
        // Because this check always passes, key validation rests on the non-empty key tests in
        // getSelection and getContentValues.
        return true;
    }
}
