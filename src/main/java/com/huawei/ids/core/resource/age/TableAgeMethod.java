/*
 * Turns one table-age config entry into a SQL delete statement. getAgeSql picks the overseas or
 * China ttl and builds either a time-based delete on updateTime or a count-based delete on rowid.
 * Both append a key-scope tail from getWhere, which uses checkKeyScope and appends a clause
 * matching no row when the scope is unusable.
 */
package com.huawei.ids.core.resource.age;

import com.huawei.ids.core.base.utils.IApkLocaleUtil;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.resource.config.bean.TableAgeConfig;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * 老化方法
 *
 **/
public class TableAgeMethod {
    private static final String TAG = "TableAgeMethod";

    /**
     * 'and 0' makes the whole condition false, so the statement it ends deletes nothing.
     */
    private static final String DELETE_NOTHING = " and 0";

    /**
     * True with no key scope. False when the table entity is missing, where a lookup exception
     * counts as missing. Otherwise true only if every scope key names a field of the table.
     */
    private static boolean checkKeyScope(String tableName, Map<String, String> keyScope) {
        if (keyScope == null || keyScope.isEmpty()) {
            Logger.info(TAG, "not age by key scope");
            return true;
        }
        TableEntity tableEntity = null;
        try {
            tableEntity = Container.getCurrent().getComponent(TableEntityManager.class).getTableEntity(tableName);
        } catch (IdsException e) {
            Logger.error(TAG, "tableName:%s invalid", tableName);
        }
        if (tableEntity == null) {
            return false;
        }
        List<String> fieldNames =
            tableEntity.getAllFields().stream().map(FieldEntity::getName).collect(Collectors.toList());
        return fieldNames.containsAll(keyScope.keySet());
    }

    /**
     * 获取老化sql
     *
     * @param config 配置
     * @return 老化sql
     */
    public static String getAgeSql(TableAgeConfig config) {
        String tableName = config.getTableName();
        Map<String, String> keyScope = config.getKeyScope();
        String type = config.getType();
        long ttl;
        if (Container.getCurrent().getComponent(IApkLocaleUtil.class).isOversea()) {
            ttl = config.getTtlOversea();
        } else {
            ttl = config.getTtlChina();
        }
        // Only the exact type "time" selects time ageing, with ttl days turned into milliseconds,
        // e.g. 30 becomes 2592000000; any other type keeps ttl as a row count.
        if ("time".equals(type)) {
            return getTimeAgeSql(tableName, keyScope, TimeUnit.DAYS.toMillis(ttl));
        }
        return getNumberAgeSql(tableName, keyScope, ttl);
    }

    /**
     * Keeps the rows with the ttl highest rowids and deletes the rest, e.g. ttl 100 keeps the
     * newest 100. Key scope limits both the kept rows and the delete.
     */
    private static String getNumberAgeSql(String tableName, Map<String, String> keyScope,
        long ttl) {
        String where = getWhere(tableName, keyScope);
        // The tail goes into the subquery and the outer delete, e.g. table t, scope {a: x} and ttl
        // 100 give: delete from t where rowid not in (select rowid from t where 1 and a = 'x'
        // order by rowid desc limit 100) and a = 'x'.
        String sql = String.format(
                "delete from %s where rowid not in "
                        + "(select rowid from %s where 1%s order by rowid desc limit %s)", tableName,
                tableName, where, ttl)
            + where;
        return sql;
    }

    private static String getTimeAgeSql(String tableName, Map<String, String> keyScope, long ttl) {
        // Deletes rows whose updateTime is at least ttl in the past or in the future, e.g. a
        // one-day ttl at now N removes updateTime <= N - 86400000 or >= N + 86400000.
        String sql = String.format("delete from %s where (updateTime >= %s or updateTime <= %s)",
                tableName, System.currentTimeMillis() + ttl, System.currentTimeMillis() - ttl)
            + getWhere(tableName, keyScope);
        return sql;
    }

    private static String getWhere(String tableName, Map<String, String> keyScope) {
        if (!checkKeyScope(tableName, keyScope)) {
            Logger.info(TAG, "keyScope:%s invalid", keyScope);
            return DELETE_NOTHING;
        }
        StringBuilder where = new StringBuilder();
        // A null value becomes the text null through String.valueOf.
        if (keyScope != null && !keyScope.isEmpty()) {
            keyScope.forEach((key, value) -> {
                // escape single quotes so the value stays a string literal
                where.append(String.format(" and %s = '%s'", key,
                    String.valueOf(value).replace("'", "''")));
            });
        }
        return where.toString();
    }
}
