/*
 * Handles entity records whose keys arrive as a free-form column-to-value map, all served from one
 * CE URI. Inserts fill empty exkey, language and location entries with "common", while updates
 * remove those entries when empty; both change the caller's map before the base class reads it.
 * getSelection and getSelectionArgs walk the same map with the same non-empty test, so the nth
 * quoted column pairs with the nth argument as long as the map is not changed between the two
 * calls.
 */
package com.huawei.ids.dao.kv.local;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.galnorix.galnorix.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesContactsDao extends BaseKvLocalDataDao {
    private static final String DEFAULT_VALUE = "common";

    /**
     * Length of the " and " separator that getSelection trims from the end of the built clause.
     */
    private static final int ENTITIES_SELECTION_SPLIT_NUM = 5;

    private static final int SUPPORT_DB_SIZE = 1;

    private static Map<String, Uri> sUriMap = new HashMap<>(SUPPORT_DB_SIZE);

    static {
        sUriMap.put("CE", b.e.a);
    }

    @Override
    Optional<galnorix.hiaia.galnorix.galnorix.galnorix.b> getInsertMethodData(IdsMainData idsMainData,
                                                                   IdsControls idsControls) {
        Map<String, String> keysMap = idsMainData.getEntitiesKeys();
        if (keysMap == null) {
            return Optional.empty();
        }
        if (TextUtils.isEmpty(keysMap.get("exkey"))) {
            keysMap.put("exkey", DEFAULT_VALUE);
        }
        if (TextUtils.isEmpty(keysMap.get("language"))) {
            keysMap.put("language", DEFAULT_VALUE);
        }
        if (TextUtils.isEmpty(keysMap.get("location"))) {
            keysMap.put("location", DEFAULT_VALUE);
        }

        return super.getInsertMethodData(idsMainData, idsControls);
    }

    @Override
    Uri getUri(String creType) {
        if (TextUtils.isEmpty(creType)) {
            return sUriMap.get("CE");
        }

        return sUriMap.get(creType);
    }

    @Override
    Optional<String> getSelection(IdsMainData idsMainData) {
        Map<String, String> keysMap = idsMainData.getEntitiesKeys();
        if (keysMap == null || keysMap.isEmpty()) {
            return Optional.empty();
        }

        StringBuilder selection = new StringBuilder();
        // Every entry with a non-empty value adds a quoted equality term, and entries with empty
        // values put no constraint on their column. Example: {key=a, language=""} gives "key" = ?
        // with the name in double quotes.
        for (Map.Entry<String, String> entry : keysMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                selection.append(quoteIdentifier(entry.getKey())).append(" = ? and ");
            }
        }

        if (selection.length() == 0) {
            return Optional.empty();
        }

        // Drop the trailing " and "
        return Optional.of(selection.substring(0, selection.length() - ENTITIES_SELECTION_SPLIT_NUM));
    }

    /**
     * Wraps a column name in double quotes and doubles any quote inside it, so my"col becomes
     * "my""col"; a null name becomes a quoted empty identifier.
     */
    private static String quoteIdentifier(String name) {
        String identifier = name == null ? "" : name;
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    @Override
    Optional<String[]> getSelectionArgs(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData) {
        Map<String, String> keysMap = idsMainData.getEntitiesKeys();
        if (keysMap == null || keysMap.isEmpty()) {
            return Optional.empty();
        }

        // Values are collected in the same iteration and under the same emptiness test as
        // getSelection; if every value is empty, the result is an empty array rather than an empty
        // Optional.
        List<String> selectionArgs = new ArrayList<>(keysMap.size());
        for (Map.Entry<String, String> entry : keysMap.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                selectionArgs.add(entry.getValue());
            }
        }

        return Optional.of(selectionArgs.toArray(new String[0]));
    }

    @Override
    Optional<d> getUpdateMethodData(IdsMainData mainData, IdsControls controls) {
        Map<String, String> keysMap = mainData.getEntitiesKeys();
        if (keysMap == null) {
            return Optional.empty();
        }
        // Empty qualifiers are removed rather than defaulted, so they are absent from the map the
        // base class reads for the update.
        if (TextUtils.isEmpty(keysMap.get("exkey"))) {
            keysMap.remove("exkey");
        }
        if (TextUtils.isEmpty(keysMap.get("language"))) {
            keysMap.remove("language");
        }
        if (TextUtils.isEmpty(keysMap.get("location"))) {
            keysMap.remove("location");
        }
        return super.getUpdateMethodData(mainData, controls);
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData mainData, Cursor mCursor) {
        return galnorix.hiaia.galnorix.hiaii.d.i(mainData, mCursor);
    }
}
