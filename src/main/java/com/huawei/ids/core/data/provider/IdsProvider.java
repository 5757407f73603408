/*
 * Serves provider requests against one database. call routes a method to the controller chosen by
 * owner. insert, bulkInsert, delete and update pass straight to the writable database, while query
 * assembles a SELECT statement for the readable one. Subclasses supply the databases, the
 * protection level, authority setup and a lock check that call consults before every request.
 * Query text is built with helpers that append a clause keyword only when its text is non-blank,
 * and selection values stay in selectionArgs for the database to bind.
 */
package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.data.common.ICrossPlatform;
import com.huawei.ids.core.data.controller.AbsController;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.DataBase;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.local.provider.Provider;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Core data provider class
 *
 */
public abstract class IdsProvider extends Provider {
    private static final String TAG = "IdsProvider";

    private static final String SELECT = "SELECT ";

    private static final String SELECT_ALL = "* ";

    private static final String FROM = "FROM ";

    private static final String WHERE = " WHERE ";

    private static final String SQL_ORDER_BY = " ORDER BY ";

    private static final String SQL_LIMIT = " LIMIT ";

    /**
     * All writes (insert, bulkInsert, delete, update) go through this database; query reads
     * through getReadableDatabase.
     */
    protected abstract DataBase getWritableDatabase();

    protected abstract DataBase getReadableDatabase();

    /**
     * Its value is put into every call's params under the protectLevel key before dispatch.
     */
    protected abstract String getProtectLevel();

    protected abstract void initAuthorityData();

    /**
     * judge whether the database is locked
     * @return if the database is locked,return true,else return false
     * */
    protected abstract boolean isDatabaseLocked();

    /**
     * Checks run in a fixed order. Null params fail with PARAM_INVALID and a locked database fails
     * with DATABASE_EXCEPTION. Only after both pass is authority data initialised and the request
     * handed to a controller.
     */
    @Override
    public Params call(String owner, String method, Params params) throws IdsException {
        if (params == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null");
        }
        if (isDatabaseLocked()) {
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "the database is locked");
        }
        initAuthorityData();
        Params resultParams;
        // Sets this provider's class loader on the params before any value is added or read from
        // them.
        params.setClassLoader(this.getClass().getClassLoader());
        params.put("protectLevel", getProtectLevel());
        AbsController controller = ControllerFactory.getController(owner);
        String accessFrom = params.getString("access_from");
        // When access_from marks a cross-platform caller, the controller is told so, and the keys
        // it lists as response data are then converted to JSON strings.
        if (Container.getCurrent().getComponent(ICrossPlatform.class).isCrossPlatform(accessFrom)) {
            resultParams = controller.dataHandle(owner, method, params, true);
            return convertCrossPlatform(resultParams, controller.getResponseBundleInfo());
        } else {
            return controller.dataHandle(owner, method, params, false);
        }
    }

    /**
     * Mutates and returns the same params object: each key named in bundleName has its packed
     * value replaced by that value's Gson JSON string.
     */
    private Params convertCrossPlatform(Params params, List<String> bundleName) {
        bundleName.forEach(key -> params.put(key, GsonUtil.parseObjectToStr(
                params.getPackable(key))));
        return params;
    }

    @Override
    public long insert(IUri uri, ColumnValues columnValues) throws IdsException {
        final String tableName = uri.getTableName();
        return getWritableDatabase().insert(tableName, columnValues);
    }

    @Override
    public long bulkInsert(IUri uri, ColumnValues[] valuesArray) throws IdsException {
        final String tableName = uri.getTableName();
        return this.getWritableDatabase().bulkInsert(tableName, valuesArray);
    }

    @Override
    public long delete(IUri uri, String selection, String[] selectionArgs) throws IdsException {
        final String tableName = uri.getTableName();
        final long size = getWritableDatabase().delete(tableName, selection, selectionArgs);
        return size;
    }

    @Override
    public long update(IUri uri, ColumnValues columnValues, String selection, String[] selectionArgs)
            throws IdsException {
        final String tableName = uri.getTableName();
        final StringBuilder sql = new StringBuilder();
        sql.append(SELECT).append(SELECT_ALL).append(FROM).append(uri.getTableName());
        appendClause(sql, WHERE, selection);
        final long size = this.getWritableDatabase().update(tableName, columnValues, selection, selectionArgs);
        return size;
    }

    /**
     * Example: columns {"id","name"}, selection "id=?" and sortOrder {"orderBy":"id
     * DESC","limit":"10"} on table t give SELECT id, name FROM t WHERE id=? ORDER BY id DESC LIMIT
     * 10. The selectionArgs are passed separately for binding.
     */
    @Override
    public RowValues query(IUri uri, String[] columns, String selection, String[] selectionArgs,
                                String sortOrder) throws IdsException {
        final StringBuilder sql = new StringBuilder();
        sql.append(SELECT);
        // Null or empty columns select every column.
        if (columns == null || columns.length == 0) {
            sql.append(SELECT_ALL);
        } else {
            appendColumns(sql, columns);
        }
        sql.append(FROM);
        sql.append(uri.getTableName());
        // append " WHERE " + selection
        appendClause(sql, WHERE, selection);
        parseSortOrder(sql, sortOrder);
        return getReadableDatabase().query(sql.toString(), selectionArgs);
    }

    /**
     * Null entries are skipped, and the trailing space keeps the following FROM apart from the
     * last column name.
     */
    private void appendColumns(StringBuilder sql, String[] columns) {
        int size = columns.length;
        for (int i = 0; i < size; i++) {
            String column = columns[i];
            if (null != column) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(column);
            }
        }
        sql.append(' ');
    }

    /**
     * sortOrder is JSON text rather than a plain ORDER BY string, and its orderBy and limit keys
     * are both optional. A blank key is left out, and ORDER BY is always placed before LIMIT as
     * SQL requires.
     */
    private void parseSortOrder(StringBuilder sql, String sortOrder) {
        if (StringUtils.isBlank(sortOrder)) {
            return;
        }
        JSONObject sortString = JSON.parseObject(sortOrder);
        if (!StringUtils.isBlank(sortString.getString("orderBy"))) {
            appendClause(sql, SQL_ORDER_BY, sortString.getString("orderBy"));
        }
        if (!StringUtils.isBlank(sortString.getString("limit"))) {
            appendClause(sql, SQL_LIMIT, sortString.getString("limit"));
        }
    }

    /**
     * Here selection is the keyword and where is the text. A blank where adds nothing, so no
     * dangling keyword such as " WHERE " ends up in the statement.
     */
    private void appendClause(StringBuilder sql, String selection, String where) {
        if (!StringUtils.isBlank(where)) {
            sql.append(selection);
            sql.append(where);
        }
    }
}
