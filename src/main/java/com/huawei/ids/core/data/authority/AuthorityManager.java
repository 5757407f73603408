/*
 * Checks and manages the rights that calling packages hold on tables, using two caches that are
 * loaded from a relational store. The preset cache maps each table name to package names and their
 * authority bitmasks. It is filled from t_authority_table_level or, when that table is empty or
 * the query fails, from TableDataManager records, which are then written back to the store in the
 * background. The grant cache holds rights given by packages that hold AUTHORITY_AUTH on a table.
 * Grant, deprive and query change it under a shared lock and send the inserts, updates and deletes
 * to the default thread pool.
 */
package com.huawei.ids.core.data.authority;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.IBinderUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.data.dao.rdb.IRdbDataDao;
import com.huawei.ids.core.data.dao.rdb.bean.RdbData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.parser.TableDataManager;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.Record;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.authority.AuthorityCallingData;
import com.huawei.ids.core.sdk.rdb.RelationInfoCore;
import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthorityManager {
    private static final String TAG = "AuthorityManager";

    private static final String AUTHORITY_GRANT_TABLE_NAME = "t_authority_grant_table_level";

    private static final String AUTHORITY_TABLE_NAME = "t_authority_table_level";

    private static final String TABLE_NAME_KEY = "tableName";

    private static final String PACKAGE_NAME_KEY = "packageName";

    private static final String AUTHORITY_VALUE_KEY = "authorityValue";

    /**
     * Device argument passed to every DAO call, so every read and write goes to the same store.
     */
    private static final String LOCAL_DEVICE = "CE";

    /**
     * Value recorded for each revoked package in the map passed to deleteAuthority.
     */
    private static final int AUTHORITY_NONE = 0;

    /**
     * Bits a package must hold on a table, in either cache, before grantAuthParamCheck lets it
     * grant, deprive or query grants on that table.
     */
    private static final int AUTHORITY_AUTH = 1073741824;

    /**
     * 初始化标记
     */
    private volatile boolean hasPresetFinishedInit = false;

    /**
     * Set once the grant cache is loaded, even from an empty table. It stays false after a query
     * error, so checkTablePermission retries the load.
     */
    private volatile boolean hasGrantFinishedInit = false;

    /**
     * Guards both initialisations and every change the public grant, deprive and query methods
     * make to the grant cache.
     */
    private final Object lock = new Object();

    private final IBinderUtil binderUtil = Container.getCurrent().getComponent(IBinderUtil.class);

    /**
     * 权限表缓存 表：（包名--权限值）
     */
    private Map<String, Map<String, Integer>> tableAuthorityCache = new HashMap<>();

    /**
     * 权限表缓存 表：（包名--权限值）
     */
    private Map<String, Map<String, Integer>> tableAuthorityGrantCache = new HashMap<>();

    /**
     * Obtained once in the constructor; initAuthorityCache returns early when it is null, leaving
     * the preset cache empty.
     */
    private IRdbDataDao rdbDataDao;

    /**
     * Runs once through SingletonHolder. It assigns rdbDataDao first because both loads read
     * through it, then loads the preset cache before the grant cache.
     */
    private AuthorityManager() {
        rdbDataDao = (IRdbDataDao) DaoFactory.getDaoFactory("rdb")
                .getDao("local", AUTHORITY_TABLE_NAME);
        initAuthorityCache();
        initAuthorityGrant();
    }

    /**
     * AuthorityManager
     *
     * @return AuthorityManager
     */
    public static AuthorityManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation makes that creation happen only once across threads.
     */
    private static class SingletonHolder {
        private static final AuthorityManager INSTANCE = new AuthorityManager();
    }

    private boolean authorityNotNullCheck(Map<String, Integer> authorityMap) {
        // True only when no entry has a null package name or a null authority value; an empty map
        // passes.
        return authorityMap.entrySet().stream().noneMatch(entry -> entry.getKey() == null || entry.getValue() == null);
    }

    private void deleteTableEntries(Map deleteAuthorityMap,String callingTableName) {
        deleteAuthorityMap.forEach((k,v) -> deleteAuthorityEntry(callingTableName, (String) k, (Integer)v));
    }

    /**
     * Builds a query on the grant table that matches rows where tableName equals the given table
     * AND packageName equals the package. Both the update and the delete use it to target one
     * grant row.
     */
    private RdbData buildRdbData(String tableName,String packageName){
        List<RelationInfoCore> relationInfoList = Arrays.asList(new RelationInfoCore(TABLE_NAME_KEY, tableName, "equal"),
                new RelationInfoCore(PACKAGE_NAME_KEY, packageName, "equal"));
        List<Boolean> andList = Arrays.asList(Boolean.TRUE,Boolean.TRUE);
        SearchCriteriaCore searchCriteria = SearchCriteriaCore.builder()
                .relationInfoList(relationInfoList)
                .andList(andList).build();
        return RdbData.builder().tableName(AUTHORITY_GRANT_TABLE_NAME).searchCriteria(searchCriteria).build();
    }

    /**
     * Every bit of calledAuth must be set in the stored value. For example, a stored 6 (binary
     * 110) passes for calledAuth 4 but fails for 5, because bit 1 is missing. A missing table or
     * package returns false.
     */
    private boolean checkAuthority(String tableName, Integer calledAuth, String packageName, Map<String, Map<String, Integer>> packageNameAndAuthorityMap) {
        boolean isSuccess = false;
        Logger.info(TAG, "checkAuthority");
        if (!packageNameAndAuthorityMap.containsKey(tableName) || !packageNameAndAuthorityMap.get(tableName).containsKey(packageName)) {
            Logger.debug(TAG, "no packageName or tableName");
            return isSuccess;
        }
        Integer authorityValue = packageNameAndAuthorityMap.get(tableName).get(packageName);
        isSuccess = (authorityValue & calledAuth) == calledAuth;
        return isSuccess;
    }

    /**
     * Deletes every row of the preset table with the calling identity cleared, so the delete runs
     * as this process rather than as the binder caller; an error is only logged.
     */
    private void clearAllAuthorityRecords() {
        Logger.info(TAG, "clearAllAuthorityRecords");
        RdbData localRdbData = new RdbData();
        localRdbData.setTableName(AUTHORITY_TABLE_NAME);
        long token = binderUtil.clearCallingIdentity();
        try {
            rdbDataDao.delete(RdbData.builder().tableName(AUTHORITY_TABLE_NAME).build(), LOCAL_DEVICE);
        } catch (IdsException e) {
            Logger.error(TAG, "clearAllDatabaseData error");
        }
        binderUtil.restoreCallingIdentity(token);
    }

    private void deleteAuthorityEntry(String tableName, String pkgName, Integer dstAuth) {
        deleteSingleAuthority(tableName, pkgName);
    }

    /**
     * Skips a null or empty map. Otherwise it queues one database delete per package on the
     * default thread pool, so the store catches up after the caller returns;
     * collectRevokedAuthority has already updated the cache.
     */
    private void deleteAuthority(String tableName, Map<String, Integer> deleteAuthorityMap) {
        Logger.info(TAG, "deleteAuthority");
        if (deleteAuthorityMap == null || deleteAuthorityMap.isEmpty()) {
            Logger.info(TAG, "empty delete");
            return;
        }
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> deleteTableEntries(deleteAuthorityMap, tableName));
    }

   private void deleteSingleAuthority(String tableName, String pkgName) {
       RdbData rdbData = buildRdbData(tableName, pkgName);
       rdbDataDao.delete(rdbData,LOCAL_DEVICE);
    }

    /**
     * Removes the package from the table's grant cache only when present, and records it so that
     * only packages that really had a grant get a database delete. The table must already be in
     * the cache, which depriveAuthority checks.
     */
    private void collectRevokedAuthority(AuthorityCallingData data, Map revokeAuthorityMap,String pkgName,Integer dstAuth) {
        if (tableAuthorityGrantCache.get(data.getTableName()).containsKey(pkgName)) {
            tableAuthorityGrantCache.get(data.getTableName()).remove(pkgName);
            revokeAuthorityMap.put(pkgName, AUTHORITY_NONE);
        }
    }

    /**
     * Checks in order that the named package belongs to the calling uid, that no authority entry
     * has a null key or value, and that the package holds AUTHORITY_AUTH on the table; each
     * failure throws IdsException.
     */
    private void grantAuthParamCheck(AuthorityCallingData data) {
        if (!isPkgNameMatched(data.getPackageName())) {
            throw new IdsException(IdsStatusCode.PERMISSION_CHECK_ERROR,"package name not match");
        }
        if (data.getAuthority() != null && !authorityNotNullCheck(data.getAuthority())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID,"authority value invalid");
        }
        checkTablePermission(data.getTableName(),AUTHORITY_AUTH,data.getPackageName());
    }

    /**
     * Puts a requested grant into the update map when the package already has a grant for the
     * table, and into the insert map otherwise. The table must be present in the grant cache.
     */
    private void splitExistingAndNewAuthority(AuthorityCallingData data, Map authorityExistingMap, Map authorityNonExistingMap,String pkgName,Integer dstAuth) {
        if (tableAuthorityGrantCache.get(data.getTableName()).containsKey(pkgName)) {
            authorityExistingMap.put(pkgName,dstAuth);
        } else {
            authorityNonExistingMap.put(pkgName,dstAuth);
        }
    }

    /**
     * The volatile flag is read outside the lock as a fast path and again inside it, so concurrent
     * callers load the preset cache only once. The flag stays false when loading fails, which lets
     * a later checkTablePermission retry.
     */
    private void initAuthorityCache() {
        Logger.info(TAG, "initAuthorityCache");
        if (rdbDataDao == null || hasPresetFinishedInit) {
            return;
        }
        //如果表检查失败或者没有表，从文件中拿数据存入数据库。
        synchronized (lock) {
            if (hasPresetFinishedInit) {
                return;
            }
            if (!initAuthorityTable()) {
                Logger.error(TAG, "initAuthorityTable error");
                return;
            }
            hasPresetFinishedInit = true;
        }
    }

    /**
     * Replaces the grant cache with a fresh map before loading, so a retry after a failed query
     * does not keep partial entries. An empty grant table still counts as initialised.
     */
    private void initAuthorityGrant() {
        Logger.info(TAG, "initAuthorityGrant");
        synchronized (lock) {
            if(hasGrantFinishedInit) return;
            tableAuthorityGrantCache = new HashMap<>();
            try {
                CommonResponseData queryResponse = queryTableAllData(AUTHORITY_GRANT_TABLE_NAME);
                if (queryResponse.getDataValues().isEmpty()) {
                    Logger.info(TAG, "initAuthorityGrant empty");
                    hasGrantFinishedInit = true;
                    return;
                }
                initFromDb(queryResponse,tableAuthorityGrantCache);
                hasGrantFinishedInit = true;
            } catch (IdsException e) {
                Logger.error(TAG, "initAuthorityGrant error");
            }
        }
    }

    /**
     * Prefers rows from the preset table. When the query returns nothing or throws IdsException,
     * it falls back to initFromXml, which always reports success.
     */
    private boolean initAuthorityTable() {
        Logger.info(TAG, "initAuthorityTable");
        try {
            CommonResponseData queryResponse = queryTableAllData(AUTHORITY_TABLE_NAME);
            if (queryResponse.getDataValues().isEmpty()) {
                Logger.info(TAG, "authority table is empty");
                return initFromXml();
            }
            initFromDb(queryResponse,tableAuthorityCache);
            return true;
        } catch (IdsException e) {
            return initFromXml();
        }
    }

    /**
     * Adds each row to the given table-to-package-to-authority map. A row is skipped silently when
     * tableName or packageName is not a String or authorityValue is not an Integer, and a later
     * row for the same table and package overwrites an earlier one.
     */
    private void initFromDb(CommonResponseData queryResponse, Map<String, Map<String, Integer>> tableAuthority) {
        Logger.info(TAG,"initFromDb");
        queryResponse.getDataValues().forEach(table -> {
            Object tableNameObject = table.get(TABLE_NAME_KEY);
            Object packageNameObject = table.get(PACKAGE_NAME_KEY);
            Object authorityValueObject = table.get(AUTHORITY_VALUE_KEY);
            if (!(packageNameObject instanceof String) || !(authorityValueObject instanceof Integer) ||
                    !(tableNameObject instanceof String)) {
                return;
            }
            Map<String, Integer> packageAndAuthority = new HashMap<>();
            // Reuses the existing inner map for a known table, so all rows of one table collect in
            // one map.
            if(tableAuthority.get(tableNameObject) != null){
                packageAndAuthority = tableAuthority.get(tableNameObject);
            }else{
                tableAuthority.put((String) tableNameObject, packageAndAuthority);
            }
            packageAndAuthority.put((String) packageNameObject, (Integer) authorityValueObject);
        });
    }

    /**
     * Fills the preset cache from TableDataManager records, parsing each authority value as a
     * decimal integer. It then clears the preset table and rewrites it from these records in the
     * background, so the next start can load from the database.
     */
    private boolean initFromXml() {
        Logger.info(TAG, "initFromXml");
        List<Record> tableRecords = Container.getCurrent().getComponent(TableDataManager.class).getAllTableRecords();
        for (Record record : tableRecords) {
            Map<String, Integer> packageAndAuthority = new HashMap<>();
            if (!tableAuthorityCache.containsKey(record.getTableName())) {
                tableAuthorityCache.put(record.getTableName(), packageAndAuthority);
            } else {
                packageAndAuthority = tableAuthorityCache.get(record.getTableName());
            }
            packageAndAuthority.put(record.getPackageName(), Integer.parseInt(record.getAuthorityValue()));
        }
        refreshToDbAsync(tableRecords);
        return true;
    }

    /**
     * Merges the new grants into the cache at once, under the caller's lock, and queues the
     * database insert on the default thread pool. For a table not yet cached, the given map itself
     * becomes that table's cache entry.
     */
    private void insertAuthority(String tableName, Map<String, Integer> addAuthorityMap) {
        Logger.info(TAG, "insertAuthority");
        if (addAuthorityMap == null || addAuthorityMap.isEmpty()) {
            Logger.info(TAG, "empty insert");
            return;
        }
        if (!tableAuthorityGrantCache.containsKey(tableName)) {
            tableAuthorityGrantCache.put(tableName, addAuthorityMap);
        } else {
            tableAuthorityGrantCache.get(tableName).putAll(addAuthorityMap);
        }
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> insertGrantRecords(addAuthorityMap, tableName));
    }

    /**
     * Passes only when the package name is among the packages the platform reports for the binder
     * calling uid; a null or empty list fails.
     */
    private boolean isPkgNameMatched(String pkgName) {
        Logger.info(TAG, "isPkgNameMatched:%s", pkgName);
        String[] packages = ContextHolder.getAppContext().getPackagesForUid(binderUtil.getCallingUid());
        if (packages == null || packages.length <= 0) {
            Logger.error(TAG, "packages is null or length <= 0");
            return false;
        }
        if (!Arrays.asList(packages).contains(pkgName)) {
            Logger.debug(TAG, "calling packages:%s", Arrays.toString(packages));
            return false;
        }
        return true;
    }

    /**
     * Parses the table entity's needAuthority string as a bitmask. When it shares no bit with
     * calledAuth the table needs no check; for example, needAuthority 2 and calledAuth 4 give 2 &
     * 4 = 0.
     */
    private boolean isTableNoNeedAuthority(String tableName, int calledAuth) {
        int needAuthorityValue = Integer.parseInt(Container.getCurrent().getComponent(TableEntityManager.class)
                .getTableEntity(tableName).getNeedAuthority());
        return (needAuthorityValue & calledAuth) == 0;
    }

    /**
     * Turns each package and authority pair into one row with tableName, packageName and
     * authorityValue keys, and inserts all rows in one call; the status code of the result is only
     * logged.
     */
    private void insertGrantRecords(Map addAuthorityMap, String tableName) {
        List<Map<String, Object>> addValueList = new ArrayList<>(addAuthorityMap.size());
        addAuthorityMap.forEach((k,v) -> {
            Map<String, Object> addValue = new HashMap<>();
            addValue.put(TABLE_NAME_KEY, tableName);
            addValue.put(PACKAGE_NAME_KEY, k);
            addValue.put(AUTHORITY_VALUE_KEY, v);
            addValueList.add(addValue);
        });
        RdbData rdbData = RdbData.builder().tableName(AUTHORITY_GRANT_TABLE_NAME).values(addValueList).build();
        CommonResponseData result = rdbDataDao.insert(rdbData, LOCAL_DEVICE);
        Logger.debug(TAG, "insertAuthority result:" + (result == null ? "null" : result.getStatusCode()));
    }

    /**
     * Uses the same row layout as insertGrantRecords but for the preset table, keeping
     * authorityValue as the record's string. On IdsException the preset table is cleared again so
     * that no partial set remains.
     */
    private void insertTableRecords(List<Record> records) {
        List<Map<String, Object>> values = new ArrayList<>(records.size());
        for (Record record : records) {
            Map<String, Object> value = new HashMap<>();
            value.put(TABLE_NAME_KEY, record.getTableName());
            value.put(PACKAGE_NAME_KEY, record.getPackageName());
            value.put(AUTHORITY_VALUE_KEY, record.getAuthorityValue());
            values.add(value);
        }
        long token = binderUtil.clearCallingIdentity();
        try {
            rdbDataDao.insert(RdbData.builder().tableName(AUTHORITY_TABLE_NAME).values(values).build(), LOCAL_DEVICE);
        } catch (IdsException e) {
            clearAllAuthorityRecords();
        }
        binderUtil.restoreCallingIdentity(token);
    }

    private void updateAuthorityEntry(String tableName, String pkgName, Integer dstAuth) {
        updateSingleAuthority(tableName, pkgName, dstAuth);
    }

    /**
     * Copies only the requested packages that have a grant; a requested package without one is
     * left out rather than reported as zero.
     */
    private void querySpecific(Map queryAuthorityMap, Set<String> packageNames, Map<String,Integer> pkgNameAndAuthorityMap) {
        packageNames.forEach(packageName -> {
            if(pkgNameAndAuthorityMap.containsKey(packageName)){
                queryAuthorityMap.put(packageName, pkgNameAndAuthorityMap.get(packageName));
            }
        });
    }

    /**
     * Reads every row with an empty search criteria. The calling identity is cleared for the query
     * and restored in finally, even when the query throws.
     */
    private CommonResponseData queryTableAllData(String tableName) {
        long token = binderUtil.clearCallingIdentity();
        try {
            RdbData rdbData = RdbData.builder().tableName(tableName).searchCriteria(new SearchCriteriaCore()).build();
            return rdbDataDao.query(rdbData, LOCAL_DEVICE);
        } finally {
            binderUtil.restoreCallingIdentity(token);
        }
    }

    /**
     * The delete runs on the calling thread before the insert is queued, so the insert cannot run
     * ahead of it.
     */
    private void refreshToDbAsync(List<Record> records) {
        Logger.info(TAG, "refreshToDbAsync");
        clearAllAuthorityRecords();
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> insertTableRecords(records));
    }

    private void updateTableEntries(Map updateAuthorityMap, String tableName) {
        updateAuthorityMap.forEach((k,v) -> updateAuthorityEntry(tableName, (String) k, (Integer)v));
    }

    /**
     * Called only with packages that already have a grant for the table, so the table's cache map
     * exists. The new values overwrite cache entries at once, and one update per package runs
     * later on the thread pool.
     */
    private void updateAuthority(String tableName, Map<String, Integer> updateAuthorityMap) {
        Logger.info(TAG, "updateAuthority");
        if (updateAuthorityMap == null || updateAuthorityMap.isEmpty()) {
            Logger.info(TAG, "empty update");
            return;
        }
        tableAuthorityGrantCache.get(tableName).putAll(updateAuthorityMap);
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> updateTableEntries(updateAuthorityMap, tableName));
    }

    /**
     * Writes a full row of tableName, packageName and the new authority over the grant row that
     * buildRdbData matches.
     */
    private void updateSingleAuthority(String tableName, String pkgName, Integer dstAuth) {
        Map<String, Object> newAuthority = new HashMap<>();
        newAuthority.put(TABLE_NAME_KEY, tableName);
        newAuthority.put(PACKAGE_NAME_KEY, pkgName);
        newAuthority.put(AUTHORITY_VALUE_KEY, dstAuth);
        RdbData rdbData = buildRdbData(tableName,pkgName);
        rdbData.setValues(Collections.singletonList(newAuthority));
        rdbDataDao.update(rdbData,LOCAL_DEVICE);
    }

    /**
     * 指定应用的权限检查
     *
     * @param calledTable 要操作权限的表名
     * @param calledAuth 要验证的权限
     * @param packageName 应用包名
     * @throws IdsException IdsException
     */
    public void checkTablePermission(String calledTable, Integer calledAuth, String packageName) throws IdsException {
        Logger.info(TAG, "checkTablePermission");
        if (StringUtils.isEmpty(calledTable) || StringUtils.isEmpty(packageName)) {
        //无法获取调用接口的信息
           throw new IdsException(IdsStatusCode.PARAM_INVALID,"table name or package name is empty");
        }
        //该接口权限配置值是不需要权限。
        if (isTableNoNeedAuthority(calledTable, calledAuth)) {
            Logger.info(TAG, "no need authority");
            return;
        }
        //若想查询的目标应用名称与调用应用名称不一致
        if (!isPkgNameMatched(packageName)) {
            throw new IdsException(IdsStatusCode.PERMISSION_CHECK_ERROR,"package name not match");
        }
        // Retries either initialisation that failed in the constructor, and only after the cheaper
        // checks above have passed.
        if (!hasPresetFinishedInit) {
            initAuthorityCache();
        }
        if (!hasGrantFinishedInit) {
            initAuthorityGrant();
        }
        // Preset and granted rights are checked separately and never merged, so all requested bits
        // must be present in one value. For example, preset 1 and granted 2 do not satisfy a
        // request for 3.
        if (!(checkAuthority(calledTable, calledAuth, packageName, tableAuthorityCache)
            || checkAuthority(calledTable, calledAuth, packageName, tableAuthorityGrantCache))){
            throw new IdsException(IdsStatusCode.PERMISSION_CHECK_ERROR,"no authority");
        }
    }

    /**
     * 撤销授权
     * @param data AuthorityCallingData
     * @throws IdsException IdsException
     */
    public void depriveAuthority(AuthorityCallingData data)throws IdsException{
        Logger.info(TAG, "depriveAuthority");
        grantAuthParamCheck(data);
        synchronized (lock) {
            // A table with no grants has nothing to revoke, so the call returns without error.
            if(!tableAuthorityGrantCache.containsKey(data.getTableName()))return;
            Map revokeAuthorityMap = new HashMap();
            // Each listed package loses its whole grant row; the authority value given for it is
            // not consulted.
            data.getAuthority().forEach((k,v) -> collectRevokedAuthority(data,revokeAuthorityMap,k,v));
            deleteAuthority(data.getTableName(),revokeAuthorityMap);
        }
    }

    /**
     * 授权
     * @param data AuthorityCallingData
     * @throws IdsException IdsException
     */
    public void grantAuthority(AuthorityCallingData data)throws IdsException{
        Logger.info(TAG, "grantAuthority");
        grantAuthParamCheck(data);
        if(null == data.getAuthority() || data.getAuthority().isEmpty()){
            throw new IdsException(IdsStatusCode.PARAM_INVALID,"grant authority is empty");
        }
        synchronized (lock) {
            // The first grants on a table go straight to insert. Otherwise each package is split
            // so that existing rows are updated and new ones inserted, which keeps one row per
            // table and package.
            if(!tableAuthorityGrantCache.containsKey(data.getTableName())){
                insertAuthority(data.getTableName(),data.getAuthority());
                return;
            }
            Map authorityExistingMap = new HashMap();
            Map authorityNonExistingMap = new HashMap();
            data.getAuthority().forEach((k,v) -> splitExistingAndNewAuthority(data,authorityExistingMap,authorityNonExistingMap,k,v));
            updateAuthority(data.getTableName(),authorityExistingMap);
            insertAuthority(data.getTableName(),authorityNonExistingMap);
        }
    }

    /**
     * Reports whether the grant cache has loaded; the volatile read shows a load finished on
     * another thread.
     */
    public boolean hasGrantFinishInit(){
        return hasGrantFinishedInit;
    }

    public boolean hasPresetFinishInit(){
        return hasPresetFinishedInit;
    }

    /**
     * 查询授权关系
     * @param data AuthorityCallingData
     * @return CommonResponseData
     * @throws IdsException IdsException
     */
    public CommonResponseData queryAuthority(AuthorityCallingData data)throws IdsException{
        Logger.info(TAG, "queryAuthority");
        grantAuthParamCheck(data);
        synchronized (lock) {
            // When the table has no grants, the response carries SUCCEED and no data.
            if(!tableAuthorityGrantCache.containsKey(data.getTableName())){
                return new CommonResponseData(IdsStatusCode.SUCCEED);
            }
            Map<String,Integer> pkgNameAndAuthorityMap = tableAuthorityGrantCache.get(data.getTableName());
            Map queryAuthorityMap = new HashMap();
            // A null or empty authority map asks for every grant on the table. Otherwise only its
            // keys are used, as package filters, and its values are ignored.
            if(data.getAuthority() == null || data.getAuthority().isEmpty()){
                pkgNameAndAuthorityMap.forEach(queryAuthorityMap::put);
            }else{
                querySpecific(queryAuthorityMap,data.getAuthority().keySet(),pkgNameAndAuthorityMap);
            }
            // The result is one map of package name to authority value, copied out of the cache
            // while the lock is held.
            return new CommonResponseData(IdsStatusCode.SUCCEED,Collections.singletonList(queryAuthorityMap));
        }
    }
}
