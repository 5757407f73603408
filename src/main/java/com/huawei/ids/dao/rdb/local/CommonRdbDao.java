/*
 * Serves insert, delete, update and query requests on local relational tables. Each request's
 * SearchCriteria becomes a parameterised selection, and every column name it uses is checked
 * against the field list of the table entity that mTableEntityManager gives for dbName. Each
 * public operation rejects a null request, checks whether values may or must be present, runs a
 * white-list check, then builds an operation object and passes it, with dbName and callerName, to
 * the inherited execution method of the same name. The selection string holds one ? per relation
 * and the argument array holds the values in the same order, so the two must stay aligned. Inserts
 * go row by row through a content resolver to a URI that getUri gives only when
 * mTableEntityManager.h(callerName) has dbName as a key.
 */
package com.huawei.ids.dao.rdb.local;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.RelationInfo;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.q;
import com.huawei.ids.dao.common.AbsCommonDao;

import galnorix.hiaia.galnorix.galnorix.galnorix.b;
import galnorix.hiaia.galnorix.galnorix.galnorix.c;
import galnorix.hiaia.galnorix.galnorix.hiaif.a;
import galnorix.hiaia.galnorix.hiaih.d;
import galnorix.hiaia.galnorix.hiaih.f;
import galnorix.hiaia.galnorix.hiaih.g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class CommonRdbDao extends AbsCommonDao implements a {
    /**
     * Connector suffixes close the previous placeholder with "?" and then join the next condition;
     * getSelection trims the final connector back to just the "?".
     */
    private static final String AND_STRING = "? and ";
    private static final String OR_STRING = "? or ";

    private static final String TAG = "CommonRdbDao";

    /**
     * Taken from g.a() once at construction and used for every table-entity lookup and for the
     * caller-to-table map in getUri.
     */
    private final g mTableEntityManager;

    public CommonRdbDao() {
        mTableEntityManager = g.a();
    }

    /**
     * Yields empty when the table entity for dbName is absent; otherwise the entity's e() list
     * goes with the row values to the inherited getInsertMethod.
     */
    private Optional<b> getInsertMethodData(String dbName, Map<String, Object> values) {
        Optional<f> tableEntity = mTableEntityManager.j(dbName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "table entity null");
            return Optional.empty();
        }
        return getInsertMethod(tableEntity.get().e(), values, dbName);
    }

    /**
     * Field names come from mapping each element of the entity's e() list through d::c. A missing
     * entity gives an empty list, which makes every white-list check that needs fields fail.
     */
    private List<String> getFieldNames(String dbName) {
        Optional<f> tableEntity = mTableEntityManager.j(dbName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "table entity null");
            return Collections.emptyList();
        }
        List<String> result = tableEntity.get().e().stream().map(d::c)
            .collect(Collectors.toList());
        return result;
    }

    /**
     * A selection whose c() is false ends the delete with an empty result, which delete() turns
     * into the f.o() response.
     */
    private Optional<galnorix.hiaia.galnorix.galnorix.galnorix.a> getDeleteMethodData(String dbName,
        SearchCriteria searchCriteria) {
        galnorix.hiaia.galnorix.galnorix.hiaia.a selection = getSelectionItem(searchCriteria);
        if (!selection.c()) {
            return Optional.empty();
        }
        return getDeleteMethod(dbName, selection);
    }

    /**
     * Builds the query object from the table name, the selected columns, the selection and the
     * sort order. An empty selection string or a zero-length argument array is passed as null, so
     * a criteria with no relations queries the whole table.
     */
    private Optional<c> getQueryMethodData(String dbName, SearchCriteria searchCriteria) {
        galnorix.hiaia.galnorix.galnorix.hiaia.a selection = getSelectionItem(searchCriteria);
        if (!selection.c()) {
            return Optional.empty();
        }
        c queryMethod = new c();
        queryMethod.h(dbName);
        // A null criteria is allowed here because getSelectionItem treats it as select-all, so
        // only columns and sort order are skipped.
        if (searchCriteria != null) {
            queryMethod.i(searchCriteria.getSelectColumn());
        }
        queryMethod.e(selection.a().isEmpty() ? null : selection.a());
        queryMethod.f(selection.b().length == 0 ? null : selection.b());
        if (searchCriteria != null) {
            queryMethod
                .g(getSortOrder(searchCriteria.getLimit(), searchCriteria.getStartRow(),
                    searchCriteria.getOrderBy(), searchCriteria.getDescBy()));
        }
        return Optional.of(queryMethod);
    }

    /**
     * Checks the selection before the table entity, so a bad relation fails without a lookup; the
     * entity's e() list, the new values and the selection go to the inherited getUpdateMethod.
     */
    private Optional<galnorix.hiaia.galnorix.galnorix.galnorix.d> getUpdateMethodData(String dbName,
        SearchCriteria searchCriteria, Map<String, Object> values) {
        galnorix.hiaia.galnorix.galnorix.hiaia.a selection = getSelectionItem(searchCriteria);
        if (!selection.c()) {
            return Optional.empty();
        }
        Optional<f> tableEntity = mTableEntityManager.j(dbName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "table entity null");
            return Optional.empty();
        }
        return getUpdateMethod(tableEntity.get().e(), values, dbName, selection);
    }

    @Override
    public IdsCommonResponseData insert(galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a ids, String callerName) {
        HiAILog.i(TAG, "insert called");
        if (ids == null) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        List<Map<String, Object>> values = ids.c();
        if (values == null || values.isEmpty()) {
            HiAILog.e(TAG, "insert method values is null or empty");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String dbName = ids.b();
        int idCount = 0;
        for (Map<String, Object> value : values) {
            int errorCode = insertSingleLine(dbName, value, callerName);
            if (errorCode != 0) {
                String errMsg =
                    "insert failed errorCode:" + errorCode + ", succeed insertions:" + idCount;
                HiAILog.e(TAG, errMsg);
                return new IdsCommonResponseData(errorCode, errMsg);
            }
            idCount++;
        }
        return galnorix.hiaia.galnorix.hiaii.f.p();
    }

    @Override
    public IdsCommonResponseData delete(galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a ids, String callerName) {
        HiAILog.i(TAG, "delete called");
        if (ids == null) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        List<Map<String, Object>> values = ids.c();

        if ((values != null) && (!values.isEmpty())) {
            HiAILog.e(TAG, "delete method should not pass values");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String dbName = ids.b();

        if (!tableInfoWhiteListCheck(dbName, ids.a())) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }

        Optional<galnorix.hiaia.galnorix.galnorix.galnorix.a> deleteMethod = getDeleteMethodData(dbName, ids.a());
        if (!deleteMethod.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.o();
        }
        return delete(dbName, callerName, deleteMethod.get());
    }

    @Override
    public IdsCommonResponseData update(galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a ids, String callerName) {
        HiAILog.i(TAG, "update called");
        if (ids == null) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        List<Map<String, Object>> values = ids.c();
        if (values == null || values.isEmpty()) {
            HiAILog.e(TAG, "insert method values is null or empty");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }

        String dbName = ids.b();
        SearchCriteria searchCriteria = ids.a();
        if (!tableInfoWhiteListCheck(dbName, searchCriteria)) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        Optional<galnorix.hiaia.galnorix.galnorix.galnorix.d> updateMethod =
            getUpdateMethodData(dbName, searchCriteria, values.get(0));
        if (!updateMethod.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.o();
        }

        return update(dbName, callerName, updateMethod.get());
    }

    @Override
    public IdsCommonResponseData query(galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a ids, String callerName) {
        HiAILog.i(TAG, "query called");
        if (ids == null) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        List<Map<String, Object>> values = ids.c();
        if ((values != null) && (!values.isEmpty())) {
            HiAILog.e(TAG, "query method should not pass values");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        String dbName = ids.b();
        if (!tableInfoWhiteListCheck(dbName, ids.a())) {
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }
        Optional<c> queryMethod = getQueryMethodData(dbName, ids.a());
        if (!queryMethod.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.o();
        }
        Optional<f> tableEntity = mTableEntityManager.j(dbName);
        if (!tableEntity.isPresent()) {
            HiAILog.e(TAG, "get tableEntity failed");
            return galnorix.hiaia.galnorix.hiaii.f.h();
        }

        return query(dbName, callerName, queryMethod.get(), tableEntity.get());
    }

    @Override
    protected boolean tableInfoWhiteListCheck(String dbName, Map<String, Object> values) {
        HiAILog.i(TAG, "table info white list check");

        if (TextUtils.isEmpty(dbName) || (values == null) || values.isEmpty()) {
            HiAILog.e(TAG, "table name is empty or value is empty");
            return false;
        }

        List<String> fieldNames = getFieldNames(dbName);

        if ((fieldNames == null) || fieldNames.isEmpty()) {
            HiAILog.e(TAG, "fieldNames is null or empty");
            return false;
        }

        for (String key : values.keySet()) {
            if (!fieldNames.contains(key)) {
                HiAILog.e(TAG, "key " + key + " is invalid for local database");
                return false;
            }
        }
        HiAILog.i(TAG, "table info white list check success");
        return true;
    }

    /**
     * A null criteria passes, since it means select-all. When no relations, orderBy, descBy or
     * selectColumn are set, the check passes without loading the field list. Otherwise every
     * relation field name, orderBy, descBy and each selected column must be a table field. The
     * andList, limit and startRow are not checked here.
     */
    private boolean tableInfoWhiteListCheck(String dbName, SearchCriteria searchCriteria) {
        HiAILog.i(TAG, "table info white list check");

        if (TextUtils.isEmpty(dbName)) {
            HiAILog.e(TAG, "table name is empty");
            return false;
        }
        if (searchCriteria == null) {
            return true;
        }
        boolean hasRelations = (searchCriteria.getRelationInfoList() != null)
            && !searchCriteria.getRelationInfoList().isEmpty();
        String orderBy = searchCriteria.getOrderBy();
        String descBy = searchCriteria.getDescBy();
        Object selectColumn = searchCriteria.getSelectColumn();
        if (!hasRelations && TextUtils.isEmpty(orderBy) && TextUtils.isEmpty(descBy) && (selectColumn == null)) {
            return true;
        }
        List<String> fieldNames = getFieldNames(dbName);

        if ((fieldNames == null) || fieldNames.isEmpty()) {
            HiAILog.e(TAG, "fieldNames is null or empty");
            return false;
        }

        if (hasRelations) {
            List<String> searchFields =
                searchCriteria.getRelationInfoList().stream().map(RelationInfo::getFieldName)
                    .collect(Collectors.toList());
            for (String key : searchFields) {
                if (!fieldNames.contains(key)) {
                    HiAILog.e(TAG, "searchField " + key + " is invalid for local database");
                    return false;
                }
            }
        }
        if (!TextUtils.isEmpty(orderBy) && !fieldNames.contains(orderBy)) {
            HiAILog.e(TAG, "orderBy " + orderBy + " is invalid for local database");
            return false;
        }
        if (!TextUtils.isEmpty(descBy) && !fieldNames.contains(descBy)) {
            HiAILog.e(TAG, "descBy " + descBy + " is invalid for local database");
            return false;
        }
        if (!isColumnListValid(selectColumn, fieldNames)) {
            HiAILog.e(TAG, "selectColumn is invalid for local database");
            return false;
        }

        HiAILog.i(TAG, "table info white list check success");
        return true;
    }

    /**
     * Only a String array or a Collection can name columns. Any other non-null type is rejected,
     * so a single String such as "id" fails even when it is a field. For example, ["id","name"]
     * against fields [id, name, age] passes.
     */
    private static boolean isColumnListValid(Object columns, List<String> fieldNames) {
        if (columns == null) {
            return true;
        }
        if (columns instanceof String[]) {
            return fieldNames.containsAll(Arrays.asList((String[]) columns));
        }
        if (columns instanceof Collection) {
            return fieldNames.containsAll((Collection<?>) columns);
        }
        return false;
    }

    @Override
    protected Optional<Uri> getUri(String dbName, String callerName) {
        if(!mTableEntityManager.h(callerName).containsKey(dbName))
        {
            return Optional.empty();
        }
        return Optional.of(com.huawei.ids.provider.b.c(dbName, callerName));
    }

    @Override
    protected galnorix.hiaia.galnorix.galnorix.hiaia.a getSelectionItem(SearchCriteria searchCriteria) {
        Optional<String> selection = getSelection(searchCriteria);
        Optional<String[]> selectionArgs = getSelectionArgs(searchCriteria);
        if (!selection.isPresent() || !selectionArgs.isPresent()) {
            HiAILog.e(TAG, "get selection or selection args failed");
            return new galnorix.hiaia.galnorix.galnorix.hiaia.a();
        }
        return new galnorix.hiaia.galnorix.galnorix.hiaia.a(selection.get(), selectionArgs.get());
    }

    @Override
    protected galnorix.hiaia.galnorix.galnorix.hiaia.a getSelectionItem(String dbName, Map<String, Object> conditionsMap) {
        HiAILog.e(TAG, "not support this operation");
        return null;
    }

    /**
     * Each relation adds "field op " and then a connector. The connector between entries i and i+1
     * uses andList[i+1], so andList needs at least as many entries as relationInfoList. An unknown
     * relation name makes the whole selection empty, which makes the request fail.
     */
    private Optional<String> getSelection(SearchCriteria searchCriteria) {
        if ((searchCriteria == null) || (searchCriteria.getRelationInfoList() == null)
            || searchCriteria.getRelationInfoList().isEmpty()) {
            HiAILog.i(TAG, "select all");
            return Optional.of("");
        }
        List<RelationInfo> relationInfoList = searchCriteria.getRelationInfoList();
        List<Boolean> andList = searchCriteria.getAndList();

        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < relationInfoList.size(); i++) {
            RelationInfo relationInfo = relationInfoList.get(i);
            selection.append(relationInfo.getFieldName());
            switch (relationInfo.getRelation()) {
                case "equal":
                    selection.append(" = ");
                    break;
                case "notEqual":
                    selection.append(" != ");
                    break;
                case "less":
                    selection.append(" < ");
                    break;
                case "lessOrEqual":
                    selection.append(" <= ");
                    break;
                case "greater":
                    selection.append(" > ");
                    break;
                case "greaterOrEqual":
                    selection.append(" >= ");
                    break;
                default:
                    HiAILog.e(TAG, "relation invalid");
                    return Optional.empty();
            }
            // the connector is taken from the next entry's flag, or from the last entry's flag at the end
            int connectorIndex = (relationInfoList.size() > (i + 1)) ? (i + 1) : i;
            // Example: relations a equal and b less with andList [true, false] give "a = ? or b <
            // ? or ".
            selection.append(andList.get(connectorIndex) ? AND_STRING : OR_STRING);
        }
        // The trailing connector is cut back to its "?". Continuing the example, the last flag is
        // false, so the final " or " is removed and the result is "a = ? or b < ?".
        if (andList.get(relationInfoList.size() - 1)) {
            selection.delete(selection.length() + 1 - AND_STRING.length(), selection.length());
        } else {
            selection.delete(selection.length() + 1 - OR_STRING.length(), selection.length());
        }

        return Optional.of(selection.toString());
    }

    /**
     * Arguments follow relationInfoList order, one for each ? placeholder. A value that the
     * hiaii.d.c conversion returns empty for is stored as null rather than dropped, so the count
     * still matches the placeholders.
     */
    private Optional<String[]> getSelectionArgs(SearchCriteria searchCriteria) {
        if ((searchCriteria == null) || (searchCriteria.getRelationInfoList() == null)
            || searchCriteria.getRelationInfoList().isEmpty()) {
            HiAILog.i(TAG, "select all");
            return Optional.of(new String[] {});
        }
        List<RelationInfo> relationInfoList = searchCriteria.getRelationInfoList();

        List<String> arguments = new ArrayList<>(relationInfoList.size());
        for (RelationInfo relationInfo : relationInfoList) {
            Optional<String> arg = galnorix.hiaia.galnorix.hiaii.d.c(relationInfo.getValue());
            arguments.add(arg.orElse(null));
        }
        return Optional.of(arguments.toArray(new String[0]));
    }

    /**
     * Returns 0 on success, -2 when the row's keys fail the white-list check, and -6 when the
     * insert object, the URI or the insert itself fails.
     */
    private int insertSingleLine(String dbName, Map<String, Object> value, String callerName) {
        if (!tableInfoWhiteListCheck(dbName, value)) {
            return -2;
        }
        Optional<b> insertMethod = getInsertMethodData(dbName, value);
        if (!insertMethod.isPresent()) {
            return -6;
        }
        Optional<Uri> uri = getUri(dbName, callerName);
        if (!uri.isPresent()) {
            return -6;
        }
        // The content resolver comes from q.a(). The row values come from the insert object's a().
        Uri insertedUri = q.a().getContentResolver()
            .insert(uri.get(), insertMethod.get().a());

        // A null URI or a parsed id of -1 or below counts as failure. ContentUris.parseId gives -1
        // when the URI has no last path segment.
        if ((insertedUri == null) || (ContentUris.parseId(insertedUri) <= -1)) {
            return -6;
        }
        return 0;
    }
}
