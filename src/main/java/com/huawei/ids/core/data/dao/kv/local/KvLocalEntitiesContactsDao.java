/*
 * Handles the contacts-entities key-value table, whose identifying columns come from a free-form
 * map of column names to values. On insert, missing exkey, language and location entries are
 * filled with a placeholder. On update those entries are dropped when empty. Both changes are made
 * in place in the caller's map before the base class runs. getSelection and getSelectionArgs walk
 * the same map, skipping the same empty values, so placeholders and arguments line up as long as
 * the map is not changed between the two calls.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.text.TextUtils;

import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.dao.kv.KvDataHandler;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesContactsDao extends BaseKvLocalDataDao {
    private static final String DEFAULT_VALUE = "common";
    /**
     * Length of the trailing " and " that is cut off the end of the built selection.
     */
    private static final int ENTITIES_SELECTION_SPLIT_NUM = 5;

    /**
     * Returns empty when the request has no key map. Otherwise "common" is written into the map
     * for any empty exkey, language or location, so every inserted row has a value in those
     * columns.
     */
    @Override
    Optional<InsertMethodData> getInsertMethodData(KvMainData data, KvControls controls) {
        Map<String, String> entitiesKeys = data.getEntitiesKeys();
        if (entitiesKeys == null) {
            return Optional.empty();
        }

        if (TextUtils.isEmpty(entitiesKeys.get("exkey"))) {
            entitiesKeys.put("exkey", DEFAULT_VALUE);
        }

        if (TextUtils.isEmpty(entitiesKeys.get("language"))) {
            entitiesKeys.put("language", DEFAULT_VALUE);
        }

        if (TextUtils.isEmpty(entitiesKeys.get("location"))) {
            entitiesKeys.put("location", DEFAULT_VALUE);
        }

        return super.getInsertMethodData(data, controls);
    }

    /**
     * Removes empty exkey, language and location entries from the map in place, so the base update
     * sees only the keys that were actually supplied.
     */
    @Override
    Optional<UpdateMethodData> getUpdateMethodData(KvMainData data, KvControls controls) {
        Map<String, String> entitiesKeys = data.getEntitiesKeys();
        if (entitiesKeys == null) {
            return Optional.empty();
        }

        if (TextUtils.isEmpty(entitiesKeys.get("exkey"))) {
            entitiesKeys.remove("exkey");
        }

        if (TextUtils.isEmpty(entitiesKeys.get("language"))) {
            entitiesKeys.remove("language");
        }

        if (TextUtils.isEmpty(entitiesKeys.get("location"))) {
            entitiesKeys.remove("location");
        }

        return super.getUpdateMethodData(data, controls);
    }

    /**
     * Each non-empty entry becomes a quoted column name followed by " = ? and ", and the final
     * five characters are trimmed. For example, {a:"1", b:"", c:"2"} gives "\"a\" = ? and \"c\" =
     * ?". Returns empty when every value is empty.
     */
    @Override
    Optional<String> getSelection(KvMainData data) {
        Map<String, String> entitiesKeys = data.getEntitiesKeys();
        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }

        StringBuilder select = new StringBuilder();
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            select.append(quoteIdentifier(entry.getKey())).append(" = ? and ");
        }
        if (select.length() == 0) {
            return Optional.empty();
        }
        return Optional.of(select.substring(0, select.length() - ENTITIES_SELECTION_SPLIT_NUM));
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so map keys are always read
     * as column names. For example, ab"c becomes "ab""c".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Collects the non-empty values in map iteration order to match getSelection. When every value
     * is empty this returns an empty array rather than an empty Optional.
     */
    @Override
    Optional<String[]> getSelectionArgs(KvEntitiesMetadata metadata, KvMainData data) {
        Map<String, String> entitiesKeys = data.getEntitiesKeys();
        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }

        List<String> stringArrayList = new ArrayList<>(entitiesKeys.size());
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                stringArrayList.add(entry.getValue());
            }
        }
        return Optional.of(stringArrayList.toArray(new String[0]));
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        return KvDataHandler.handleResult(values);
    }
}
