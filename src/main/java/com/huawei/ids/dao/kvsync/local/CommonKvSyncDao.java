/*
 * Serves generic key-value requests against local tables. Each public operation validates the
 * request object, takes the table name from kvData.a() and the row maps from kvData.b(), builds
 * method data for the inherited delete, insert, query or update helpers, and returns their
 * response. Selections are built from the request map's keys that match flagged table fields,
 * joined as "key = ?" clauses, with arguments collected in the same key order. Insert sends each
 * row through the content resolver to a per-caller URI, while delete, query and update use only
 * the first map. queryAll is limited to the tables in QUERY_ALL_TABLE_NAME and reads only paging
 * and sort keys.
 */
package com.huawei.ids.dao.kvsync.local;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.q;
import com.huawei.ids.dao.common.AbsCommonDao;

import galnorix.hiaia.galnorix.galnorix.galnorix.b;
import galnorix.hiaia.galnorix.galnorix.galnorix.c;
import galnorix.hiaia.galnorix.galnorix.hiaid.a;
import galnorix.hiaia.galnorix.hiaih.d;
import galnorix.hiaia.galnorix.hiaih.f;
import galnorix.hiaia.galnorix.hiaih.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * ids通用kv表数据操作
 *
 */
public class CommonKvSyncDao extends AbsCommonDao implements a {
    // queryAll 所支持的表名
    private static final List<String> QUERY_ALL_TABLE_NAME = new ArrayList<String>() {
        {
            // This is the only table name queryAll accepts; every other table is rejected by
            // isAllKvDataValid before any lookup.
            add("t_ids_kv_voice_abilities");
        }
    };
    private static final String TAG = "CommonKvSyncDao";
    /**
     * Equals the length of the trailing " and " that getSelection must cut off after its last
     * clause.
     */
    private static final int SELECTION_SPLIT_NUM = 5;
    /**
     * Appended after every selected key, so the built selection always ends with " and " until it
     * is trimmed.
     */
    private static final String SELECTION_COMBINE_STRING = " = ? and ";
    /**
     * Every table-entity and URI lookup in this class goes through this manager.
     */
    private final g mTableEntityManager;

    public CommonKvSyncDao() {
        // The manager is fetched once here and kept for the life of this DAO.
        mTableEntityManager = g.a();
    }

    private boolean checkTableName(String tableName) {
        // Exact, case-sensitive match against the fixed list.
        if (QUERY_ALL_TABLE_NAME.contains(tableName)) {
            return true;
        }
        return false;
    }

    private boolean isNotInWhiteList(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData, Map<String, Object> value) {
        // Inverts the whitelist check so it can be used with anyMatch: one bad map rejects the
        // whole request.
        return !tableInfoWhiteListCheck(kvData.a(), value);
    }

    @Override
    protected galnorix.hiaia.galnorix.galnorix.hiaia.a getSelectionItem(final SearchCriteria searchCriteria) {
        // Search criteria are not supported by this DAO; the call only logs and returns null, so
        // callers must use the table-name overload instead.
        HiAILog.e(TAG, "not support this operation");
        return null;
    }

    private Optional<galnorix.hiaia.galnorix.galnorix.galnorix.a> getDeleteMethodData(String tableName,
                                                                           Map<String, Object> value) {
        galnorix.hiaia.galnorix.galnorix.hiaia.a selectionItem = getSelectionItem(tableName, value);
        // An empty selection item (no matching fields or unknown table) means no row can be
        // targeted, so nothing is deleted.
        if (!selectionItem.c()) {
            return Optional.empty();
        }
        return getDeleteMethod(tableName, selectionItem);
    }

    private Optional<b> getInsertMethodData(String tableName, Map<String, Object> value) {
        // The table entity must exist before the row can be turned into insert data.
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "getInsertMethodData,entity not exist.");
            return Optional.empty();
        }
        return getInsertMethod(tableEntity.get().e(), value, tableName);
    }

    private Optional<c> getQueryAllMethodData(String tableName,
                                                       Map<String, Object> value) {
        // Unlike getQueryMethodData, no selection or arguments are set, so the query covers the
        // whole table, limited only by the sort order.
        c methodData = new c();
        methodData.h(tableName);
        try {
            // Missing paging keys default to 0 and missing order keys to "".
            methodData.g(getSortOrder(
                    Integer.parseInt(value.getOrDefault("queryLimit", 0).toString()),
                    Integer.parseInt(value.getOrDefault("queryStartRow", 0).toString()),
                    value.getOrDefault("queryOrderBy", "").toString(),
                    value.getOrDefault("queryDescBy", "").toString()));

        } catch (NumberFormatException e) {
            // If a paging value is not an integer, the sort order stays unset but the method data
            // is still returned.
            HiAILog.w(TAG, "parse integer number format failed");
        }
        return Optional.of(methodData);
    }

    private Optional<c> getQueryMethodData(String tableName,
                                                Map<String, Object> value) {
        galnorix.hiaia.galnorix.galnorix.hiaia.a selectionItem = getSelectionItem(tableName, value);
        // Refuses to query without a selection, so a map with no matching fields never turns into
        // a whole-table query.
        if (!selectionItem.c()) {
            return Optional.empty();
        }
        c methodData = new c();
        methodData.h(tableName);
        methodData.e(selectionItem.a());
        methodData.f(selectionItem.b());
        try {
            // Uses the same paging and sort handling as getQueryAllMethodData; a bad number leaves
            // the sort order unset.
            methodData.g(getSortOrder(
                    Integer.parseInt(value.getOrDefault("queryLimit", 0).toString()),
                    Integer.parseInt(value.getOrDefault("queryStartRow", 0).toString()),
                    value.getOrDefault("queryOrderBy", "").toString(),
                    value.getOrDefault("queryDescBy", "").toString()));

        } catch (NumberFormatException e) {
            HiAILog.w(TAG, "parse integer number format failed");
        }
        return Optional.of(methodData);
    }

    private Optional<String> getSelection(String tableName,
                                               Map<String, Object> value) {
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            return Optional.empty();
        }
        List<d> filed = tableEntity.get().f();
        StringBuilder selection = new StringBuilder();
        for (String key : value.keySet()) {
            // Keys that match no field, or match a field whose h() is false, add no clause.
            d tem = filed.stream().filter(field -> field.c().equals(key)).findFirst().orElse(null);
            if (tem != null && tem.h()) {
                selection.append(key).append(SELECTION_COMBINE_STRING);
            }
        }
        // An empty builder is shorter than 5 characters, which means no key qualified.
        if (selection.length() < SELECTION_SPLIT_NUM) {
            HiAILog.i(TAG, "no query field");
            return Optional.empty();
        }
        // Example: keys k1 and k2 both qualify, giving "k1 = ? and k2 = ? and "; removing the last
        // 5 characters leaves "k1 = ? and k2 = ?".
        return Optional.of(selection.substring(0, selection.length() - SELECTION_SPLIT_NUM));
    }

    private Optional<String[]> getSelectionArgs(String tableName,
                                                     Map<String, Object> value) {
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            return Optional.empty();
        }
        List<d> filed = tableEntity.get().f();
        List<Object> selectionArgs = new ArrayList<>(value.size());
        // Walks the same map with the same field filter as getSelection, so each argument lines up
        // with its "?" placeholder.
        for (Map.Entry<String, Object> entry : value.entrySet()) {
            d tem = filed.stream().filter(field -> field.c().equals(entry.getKey())).findFirst().orElse(null);
            if (tem != null && tem.h()) {
                // field type 1 is converted from the whole entry
                if (tem.b() == 1) {
                    selectionArgs.add(galnorix.hiaia.galnorix.hiaii.d.f(entry));
                } else {
                    // If the value cannot be converted, null is stored as the argument.
                    selectionArgs.add(galnorix.hiaia.galnorix.hiaii.d.c(entry.getValue()).orElse(null));
                }
            }
        }
        // Present even when empty, so getSelection alone decides whether a selection exists.
        return Optional.of(selectionArgs.toArray(new String[0]));
    }

    private Optional<galnorix.hiaia.galnorix.galnorix.galnorix.d> getUpdateMethodData(String tableName,
                                                                               Map<String, Object> value) {
        galnorix.hiaia.galnorix.galnorix.hiaia.a selectionItem = getSelectionItem(tableName, value);
        // Updates also need a selection, so a map without matching fields cannot update every row.
        if (!selectionItem.c()) {
            return Optional.empty();
        }
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "getUpdateMethodData,entity not exist.");
            return Optional.empty();
        }
        // The same map supplies both the new values and the selection.
        return getUpdateMethod(tableEntity.get().e(), value, tableName, selectionItem);
    }

    private int insertSingleLine(String tableName, Map<String, Object> value,
                                 String uidOrBundleName) {
        Optional<b> insertData = getInsertMethodData(tableName, value);
        if (!insertData.isPresent()) {
            // Every failure path returns the same code, -6, so the caller cannot tell which step
            // failed.
            return -6;
        }
        // The URI depends on the caller, and the table must be registered for that caller.
        Optional<Uri> uri = getUri(tableName, uidOrBundleName);
        if (!uri.isPresent()) {
            return -6;
        }
        Uri result = q.a().getContentResolver().insert(uri.get(), insertData.get().a());
        // A null result, or an id of -1 or below parsed from the returned URI, counts as a failed
        // insert.
        if (Objects.isNull(result) || ContentUris.parseId(result) <= -1) {
            return -6;
        }
        return 0;
    }

    private boolean isAllKvDataValid(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData) {
        // An empty row list is accepted here, unlike isKvDataValid, because queryAll may be sent
        // with no options.
        if (Objects.isNull(kvData) || TextUtils.isEmpty(kvData.a()) || Objects.isNull(kvData.b())) {
            HiAILog.e(TAG, "kvData invalid");
            return false;
        }
        // Map keys are not whitelisted here; getQueryAllMethodData reads only the four paging and
        // sort keys.
        if (!checkTableName(kvData.a())) {
            HiAILog.e(TAG, "TableName invalid");
            return false;
        }
        return true;
    }

    private boolean isKvDataValid(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData) {
        // Needs at least one map, and every map must pass tableInfoWhiteListCheck, which also
        // rejects empty maps.
        if (Objects.isNull(kvData) || TextUtils.isEmpty(kvData.a()) || Objects.isNull(kvData.b())
                || kvData.b().isEmpty()
                || kvData.b().stream().anyMatch(e -> isNotInWhiteList(kvData, e))) {
            HiAILog.e(TAG, "kvData invalid");
            return false;
        }
        return true;
    }

    @Override
    public IdsCommonResponseData delete(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData, String uidOrBundleName) {
        HiAILog.i(TAG, "delete called");
        if (!isKvDataValid(kvData)) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String tableName = kvData.a();
        Optional<galnorix.hiaia.galnorix.galnorix.galnorix.a> deleteMethodData =
                getDeleteMethodData(tableName, kvData.b().get(0));
        if (!deleteMethodData.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.o();
        }
        return delete(tableName, uidOrBundleName, deleteMethodData.get());
    }

    @Override
    protected galnorix.hiaia.galnorix.galnorix.hiaia.a getSelectionItem(String tableName, Map<String, Object> value) {
        Optional<String> selection = getSelection(tableName, value);
        Optional<String[]> selectionArgs = getSelectionArgs(tableName, value);
        // Both parts must be present; otherwise an empty item is returned, and callers detect it
        // through c().
        if (selection.isPresent() && selectionArgs.isPresent()) {
            return new galnorix.hiaia.galnorix.galnorix.hiaia.a(selection.get(), selectionArgs.get());
        }
        HiAILog.e(TAG, "get selection or selection args failed");
        return new galnorix.hiaia.galnorix.galnorix.hiaia.a();
    }

    @Override
    protected Optional<Uri> getUri(String tableName, String uidOrBundleName) {
        // The table must appear in the map returned for this caller, otherwise no URI is built.
        if (!mTableEntityManager.g(uidOrBundleName).containsKey(tableName)) {
            HiAILog.e(TAG, "get Uri,entity not exist.");
            return Optional.empty();
        }
        return Optional.of(com.huawei.ids.provider.b.c(tableName, uidOrBundleName));
    }

    @Override
    public IdsCommonResponseData insert(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData, String uidOrBundleName) {
        HiAILog.i(TAG, "insert called");
        if (!isKvDataValid(kvData)) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        List<Map<String, Object>> data = kvData.b();
        // Unlike delete, query and update, every map in the list is processed.
        if (Objects.isNull(data) || data.isEmpty()) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String tableName = kvData.a();
        int successCount = 0;
        for (Map<String, Object> value : data) {
            int result = insertSingleLine(tableName, value, uidOrBundleName);
            // Stops at the first failure and reports how many rows were inserted before it; this
            // method does not undo those rows.
            if (result != 0) {
                String message = "insert failed errorCode:" + result + ", succeed insertions:" + successCount;
                HiAILog.e(TAG, message);
                return new IdsCommonResponseData(result, message);
            }
            successCount++;
        }
        HiAILog.i(TAG, "insert succeed, insertions:" + successCount);
        return galnorix.hiaia.galnorix.hiaii.f.p();
    }

    @Override
    public IdsCommonResponseData query(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData, String uidOrBundleName) {
        HiAILog.i(TAG, "query called");
        if (!isKvDataValid(kvData)) {
            HiAILog.e(TAG, "kvData invalid");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String tableName = kvData.a();
        // Only the first map supplies both the filters and the paging and sort options.
        Map<String, Object> value = kvData.b().get(0);
        Optional<c> queryMethodData = getQueryMethodData(tableName, value);
        if (!queryMethodData.isPresent()) {
            HiAILog.e(TAG, "getQueryMethodData failed");
            return galnorix.hiaia.galnorix.hiaii.f.o();
        }
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "get tableEntity failed");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        return query(tableName, uidOrBundleName, queryMethodData.get(), tableEntity.get());
    }

    @Override
    public IdsCommonResponseData queryAll(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData, String uidOrBundleName) {
        HiAILog.i(TAG, "queryAll called");
        if (!isAllKvDataValid(kvData)) {
            HiAILog.e(TAG, "kvData invalid");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String tableName = kvData.a();
        // An empty list means no paging or sort options
        Map<String, Object> value = kvData.b().isEmpty() ? new HashMap<>() : kvData.b().get(0);
        Optional<c> queryMethodData = getQueryAllMethodData(tableName, value);
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "get tableEntity failed");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        // Calling get() here is safe because getQueryAllMethodData always returns a present value.
        return query(tableName, uidOrBundleName, queryMethodData.get(), tableEntity.get());
    }

    @Override
    public IdsCommonResponseData queryWholeTable(String tableName, String uidOrBundleName) {
        HiAILog.i(TAG, "queryAllTable called");
        // Unlike queryAll, the table name is not checked against QUERY_ALL_TABLE_NAME, only for
        // emptiness and a known entity.
        if (TextUtils.isEmpty(tableName)) {
            HiAILog.e(TAG, "tableName is invalid");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "get tableEntity failed");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        // A fresh method-data object carries no selection, arguments or sort order, so the query
        // covers the whole table.
        return query(tableName, uidOrBundleName, new c(), tableEntity.get());
    }

    @Override
    protected boolean tableInfoWhiteListCheck(String tableName, Map<String, Object> value) {
        HiAILog.i(TAG, "table info white list check");
        // An empty map fails this check, which is why isKvDataValid rejects requests whose maps
        // are empty.
        if (TextUtils.isEmpty(tableName)
                || Objects.isNull(value)
                || value.isEmpty()) {
            HiAILog.e(TAG, "table name is empty or value is empty");
            return false;
        }
        final Optional<f> tableEntity = mTableEntityManager.c(tableName);
        if (!tableEntity.isPresent()) {
            return false;
        }
        // The allowed keys are the names of the table entity's fields, and a table with none
        // rejects every map.
        List<String> fieldNames = tableEntity.get().e().stream()
            .map(d::c)
            .collect(Collectors.toList());
        if (fieldNames.isEmpty()) {
            HiAILog.e(TAG, "fieldNames is Empty");
            return false;
        }
        for (String key : value.keySet()) {
            // The four paging and sort keys are allowed for every table, even though they are not
            // columns.
            if (fieldNames.contains(key)
                    || "queryLimit".equals(key)
                    || "queryStartRow".equals(key)
                    || "queryOrderBy".equals(key)
                    || "queryDescBy".equals(key)) {
                continue;
            }
            HiAILog.e(TAG, "key " + key + " is invalid for local database");
            // One unknown key is enough to fail the whole map.
            return false;
        }
        HiAILog.i(TAG, "table info white list check success");
        return true;
    }

    @Override
    public IdsCommonResponseData update(galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.a kvData, String uidOrBundleName) {
        HiAILog.i(TAG, "update called");
        if (!isKvDataValid(kvData)) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String tableName = kvData.a();
        // Only the first map is used, and it supplies both the new values and the selection keys.
        Map<String, Object> value = kvData.b().get(0);
        Optional<galnorix.hiaia.galnorix.galnorix.galnorix.d> updateMethodData = getUpdateMethodData(tableName, value);
        if (!updateMethodData.isPresent()) {
            // Returns the same code as a failed delete or query when no update data can be built.
            return galnorix.hiaia.galnorix.hiaii.f.o();
        }
        return update(tableName, uidOrBundleName, updateMethodData.get());
    }
}
