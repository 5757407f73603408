/*
 * Stores and looks up entity records keyed by key and owner_id, plus up to five optional
 * qualifiers (exkey1 to exkey3, language, location), and sends each call to one of three provider
 * URIs chosen by creType. getContentValues turns a request into a row. It picks either the plain
 * value or the d.e path from the table's encryption flag and the caller's controls, then stamps
 * the version, update time and an optional expiry. getSelection and getSelectionArgs must append
 * the optional qualifiers in the same order and under the same emptiness test, so each "?" lines
 * up with its argument. getInsertMethodData rewrites the request's keys, filling empty qualifiers
 * with "common", before handing off to the base class.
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

public class KvLocalEntitiesCommonDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesCommonDao";

    private static final String DEFAULT_VALUE = "common";

    private static final int SUPPORT_DB_SIZE = 3;

    /**
     * Maps a creType string to its provider URI; it is filled once in the static block and only
     * read afterwards, so CE, SECE and ECE are the only types getUri can resolve.
     */
    private static Map<String, Uri> sUriMap = new HashMap<>(SUPPORT_DB_SIZE);

    static {
        sUriMap.put("CE", b.d.a);
        sUriMap.put("SECE", b.d.b);
        sUriMap.put("ECE", b.d.c);
    }

    @Override
    boolean isContainKeys(IdsMainData idsMainData) {
        return true;
    }

    @Override
    boolean tableInfoWhiteListCheck(String tableName, Map<String, String> keyMap) {
        return true;
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsMainData, IdsControls idsControls) {
        HiAILog.i(TAG, "get content values");

        IdsMainData.EntitiesCommonKeys entitiesKeys = idsMainData.getEntitiesCommonKeys();
        IdsMainData.IdsDataValues idsDataValue = idsMainData.getIdsDataValues();
        // A row needs a non-empty key, owner_id and value; if any is missing the result is an
        // empty Optional rather than a partial row, and the optional qualifiers below are written
        // only when non-empty.
        boolean isKeyValueNull = (entitiesKeys == null || TextUtils.isEmpty(entitiesKeys.getKey()) || TextUtils
                .isEmpty(entitiesKeys.getOwnerId())) || (idsDataValue == null || TextUtils
                .isEmpty(idsDataValue.getValue()));
        if (isKeyValueNull) {
            return Optional.empty();
        }

        ContentValues contentValue = new ContentValues();
        contentValue.put("key", entitiesKeys.getKey());
        contentValue.put("owner_id", entitiesKeys.getOwnerId());
        if (!TextUtils.isEmpty(entitiesKeys.getExkey1())) {
            contentValue.put("exkey1", entitiesKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getExkey2())) {
            contentValue.put("exkey2", entitiesKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getExkey3())) {
            contentValue.put("exkey3", entitiesKeys.getExkey3());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getLang())) {
            contentValue.put("language", entitiesKeys.getLang());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getLocation())) {
            contentValue.put("location", entitiesKeys.getLocation());
        }

        String value = idsDataValue.getValue();
        // The table's own encryption switch wins; otherwise the caller's mode applies
        int encryptMode = (Integer) b.d().get("t_entities_common");
        if (idsControls != null && encryptMode != 1) {
            encryptMode = idsControls.getEncryptedMode();
        }
        // Example: a table flag of 0 with controls mode 1 gives 1 and takes the d.e branch, where
        // a false return drops the whole row. Any other mode writes the value as given together
        // with that mode number, so a mode 0 row stores value and encrypt_mode 0.
        if (encryptMode == 1) {
            if (!d.e(contentValue, value)) {
                HiAILog.e(TAG, "entities common encrypt error");
                return Optional.empty();
            }
        } else {
            contentValue.put("value", value);
            contentValue.put("encrypt_mode", encryptMode);
        }

        contentValue.put("data_version", idsDataValue.getDataVersion());
        contentValue.put("update_time", System.currentTimeMillis());

        // Expiry is set only for a positive ttl, as the ttl added to the current millisecond
        // clock: ttl 60000 at clock 1000 gives ttl_time 61000. Null controls or a ttl of zero or
        // less leave ttl_time out.
        if (idsControls != null && idsControls.getTtl() > 0) {
            long ttl = System.currentTimeMillis() + idsControls.getTtl();
            contentValue.put("ttl_time", ttl);
        }

        return Optional.of(contentValue);
    }

    @Override
    Uri getUri(String creType) {
        // An empty or null creType falls back to the CE URI; a non-empty type other than CE, SECE
        // or ECE gets null from the map.
        if (TextUtils.isEmpty(creType)) {
            return sUriMap.get("CE");
        }

        return sUriMap.get(creType);
    }

    @Override
    Optional<String> getSelection(IdsMainData idsMainData) {
        IdsMainData.EntitiesCommonKeys entitiesKeys = idsMainData.getEntitiesCommonKeys();
        // Only key and owner_id are required. Each non-empty qualifier adds one equality term, and
        // an empty qualifier puts no constraint on its column, so it matches rows holding any
        // value there, including "common". Example: key "k", owner "o" and language "zh" give "key
        // = ? and owner_id = ? and language = ?".
        if (entitiesKeys == null || TextUtils.isEmpty(entitiesKeys.getKey()) || TextUtils
                .isEmpty(entitiesKeys.getOwnerId())) {
            return Optional.empty();
        }

        StringBuilder selection = new StringBuilder();

        selection.append("key").append(" = ?");
        selection.append(" and ").append("owner_id").append(" = ?");

        if (!TextUtils.isEmpty(entitiesKeys.getExkey1())) {
            selection.append(" and ").append("exkey1").append(" = ?");
        }
        if (!TextUtils.isEmpty(entitiesKeys.getExkey2())) {
            selection.append(" and ").append("exkey2").append(" = ?");
        }
        if (!TextUtils.isEmpty(entitiesKeys.getExkey3())) {
            selection.append(" and ").append("exkey3").append(" = ?");
        }
        if (!TextUtils.isEmpty(entitiesKeys.getLang())) {
            selection.append(" and ").append("language").append(" = ?");
        }
        if (!TextUtils.isEmpty(entitiesKeys.getLocation())) {
            selection.append(" and ").append("location").append(" = ?");
        }

        return Optional.of(selection.toString());
    }

    @Override
    Optional<String[]> getSelectionArgs(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData) {
        IdsMainData.EntitiesCommonKeys entitiesKeys = idsMainData.getEntitiesCommonKeys();
        if (entitiesKeys == null || TextUtils.isEmpty(entitiesKeys.getKey()) || TextUtils
                .isEmpty(entitiesKeys.getOwnerId())) {
            return Optional.empty();
        }

        // Arguments are added in exactly the column order getSelection uses, so the example above
        // yields {"k", "o", "zh"}; reordering one method without the other would bind values to
        // the wrong columns.
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(entitiesKeys.getKey());
        selectionArgs.add(entitiesKeys.getOwnerId());

        if (!TextUtils.isEmpty(entitiesKeys.getExkey1())) {
            selectionArgs.add(entitiesKeys.getExkey1());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getExkey2())) {
            selectionArgs.add(entitiesKeys.getExkey2());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getExkey3())) {
            selectionArgs.add(entitiesKeys.getExkey3());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getLang())) {
            selectionArgs.add(entitiesKeys.getLang());
        }
        if (!TextUtils.isEmpty(entitiesKeys.getLocation())) {
            selectionArgs.add(entitiesKeys.getLocation());
        }

        return Optional.of(selectionArgs.toArray(new String[0]));
    }

    @Override
    Optional<galnorix.hiaia.galnorix.galnorix.galnorix.b> getInsertMethodData(IdsMainData mainData, IdsControls controls) {
        IdsMainData.EntitiesCommonKeys entitiesKeys = mainData.getEntitiesCommonKeys();
        if (entitiesKeys == null) {
            return Optional.empty();
        }
        IdsMainData.EntitiesCommonKeys.Builder entitiesKeysBuilder = new IdsMainData.EntitiesCommonKeys.Builder();
        entitiesKeysBuilder.setKey(entitiesKeys.getKey());
        entitiesKeysBuilder.setOwnerId(entitiesKeys.getOwnerId());
        // Each empty qualifier becomes "common". A request with only exkey1 "x" is stored with
        // exkey1 "x" and "common" in exkey2, exkey3, language and location. Key and owner_id are
        // copied as they are, even when empty.
        String exkey1 = (TextUtils.isEmpty(entitiesKeys.getExkey1()) ? DEFAULT_VALUE : entitiesKeys.getExkey1());
        entitiesKeysBuilder.setExkey1(exkey1);

        String exkey2 = (TextUtils.isEmpty(entitiesKeys.getExkey2()) ? DEFAULT_VALUE : entitiesKeys.getExkey2());
        entitiesKeysBuilder.setExkey2(exkey2);

        String exkey3 = (TextUtils.isEmpty(entitiesKeys.getExkey3()) ? DEFAULT_VALUE : entitiesKeys.getExkey3());
        entitiesKeysBuilder.setExkey3(exkey3);

        String lang = (TextUtils.isEmpty(entitiesKeys.getLang()) ? DEFAULT_VALUE : entitiesKeys.getLang());
        entitiesKeysBuilder.setLang(lang);

        String location = (TextUtils.isEmpty(entitiesKeys.getLocation()) ? DEFAULT_VALUE : entitiesKeys.getLocation());
        entitiesKeysBuilder.setLocation(location);

        // The caller's IdsMainData is changed in place, so it holds the defaulted keys after this
        // call, and the base class builds the insert from them.
        mainData.setEntitiesCommonKeys(new IdsMainData.EntitiesCommonKeys(entitiesKeysBuilder));

        return super.getInsertMethodData(mainData, controls);
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData mainData, Cursor mCursor) {
        return d.i(mainData, mCursor);
    }
}
