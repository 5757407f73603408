/*
 * Keeps two in-memory maps from table name to package name to access mask: preset entries, loaded
 * from the t_authority_table_level rows or, when there are none, from TableDataManager objects,
 * and granted entries, loaded from t_authority_grant_table_level. The private constructor fills
 * both, and checkTablePermission retries either load until its volatile flag is set. Grant, revoke
 * and query requests first pass grantAuthParamCheck, then change or read the grant map under the
 * shared lock. Their database writes run later as ThreadPoolManager tasks, so the map changes
 * before the rows do.
 */
package com.huawei.ids.authority;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.authority.AuthorityRequest;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.RelationInfo;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ThreadPoolManager;
import com.huawei.hiai.utils.q;
import com.huawei.ids.data.ATableObject;
import com.huawei.ids.data.TableDataManager;

import galnorix.hiaia.galnorix.galnorix.hiaif.a;
import galnorix.hiaia.galnorix.hiaic.h;
import galnorix.hiaia.galnorix.hiaih.f;
import galnorix.hiaia.galnorix.hiaih.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 该类实现了权限管理机制，能够将数据库内的表信息保存在内存中，来提升校验权限时的效率<br/>
 * AuthorityManager 为单例模式，使用 {@link #getInstance()} 获取实例
 */
public class AuthorityManager {
    /**
     * Log Tag
     */
    private static final String TAG = "AuthorityManager";

    /**
     * 权限记录的表名
     */
    private static final String AUTHORITY_RECORD_TABLE_NAME = "t_authority_table_level";

    /**
     * 数据库操作接口
     */
    private a mRdbDataDao = null;

    /**
     * 标记 Authority 预置内容是否初始化完成，进行权限校验前，先确认该标志位是否已被置为 true，若未置位则尝试初始化
     */
    private volatile boolean hasPresetFinishedInit = false;

    /**
     * 标记 Authority 内容是否初始化完成，进行权限校验前，先确认该标志位是否已被置为 true，若未置位则尝试初始化
     */
    private volatile boolean hasGrantFinishedInit = false;

    /**
     * synchronized 操作的锁
     */
    private final Object lock = new Object();

    /**
     * 表名与应用包名、应用对该表权限(accessMask)的 hash map 的 map
     *
     * 对应预置的 Authority 内容
     */
    private HashMap<String, Map<String, Integer>> mTableAuthorityCache = null;

    /**
     * 表名与应用包名、应用对该表权限(accessMask)的 hash map 的 map
     *
     * 对应由 grant authority 动态添加进 RDB 中的 Authority 内容
     */
    private HashMap<String, Map<String, Integer>> mTableAuthorityGrantCache = null;

    /**
     * AuthorityManager 单例的内部类实现
     */
    private static class SingletonHolder {
        /**
         * AuthorityManager 单例
         */
        private static final AuthorityManager INSTANCE = new AuthorityManager();
    }

    /**
     * AuthorityManager 构造函数
     */
    private AuthorityManager() {
        // 获取 t_authority_table_level 表的数据库操作接口，仅在 AuthorityManager 构造时被调用
        Optional<a> dao = h.a("local", AUTHORITY_RECORD_TABLE_NAME);
        // When the Optional from h.a is empty, mRdbDataDao stays null. Both init methods below
        // then return early and leave their flags false, so every later permission check retries
        // the load.
        if (dao.isPresent()) {
            mRdbDataDao = dao.get();
        } else {
            HiAILog.e(TAG, "get kv sync dao failed");
        }
        // 加载预置的 Authority 内容
        initAuthorityCache();
        // 尝试加载已有的 Authority Grant 内容
        initAuthorityGrant();
    }

    /**
     * 获取 AuthorityManager 单例
     *
     * @return {@link AuthorityManager}
     */
    public static AuthorityManager getInstance() {
        // The JVM initialises the holder class on the first call here, so the constructor and its
        // database loads run exactly once, on the first caller's thread.
        return SingletonHolder.INSTANCE;
    }

    // -------------------------------------- API Function ----------------- ----------------------

    /**
     * 检测某应用是否有该表某项权限<br/>
     *
     * @param tableName 表名
     * @param authTypeMask accessMask
     * @param pkgName 包名
     * @return 有权限返回 true，无权限则返回 false
     */
    public boolean checkTablePermission(String tableName, Integer authTypeMask, String pkgName) {
        // Checks go from cheapest to most costly: empty arguments, the table's own required bits,
        // the caller's uid, lazy loading, then the two maps. If the table itself does not need the
        // requested bits (its value 0b0100 against mask 0b0010 gives 0), true is returned before
        // the package is matched to the caller.
        HiAILog.i(TAG, "checkTablePermission");
        // 检查参数是否合法
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // 表本身不要求该权限时直接通过
        if (checkTableNoNeedAuthority(tableName, authTypeMask)) {
            return true;
        }

        // 校验包名是否合法
        if (!isPkgNameMatched(pkgName)) {
            // pkgName must be one of the packages that share the current Binder calling uid, so a
            // caller cannot be checked under another app's package name.
            return false;
        }

        // 懒加载，若未初始化预置的 Authority，尝试初始化
        if (!hasPresetFinishedInit) {
            // The flags are volatile and read here without the lock. A failed earlier load leaves
            // them false, so each check retries until a load succeeds.
            initAuthorityCache();
        }

        // 懒加载，若未初始化 grant Authority，尝试初始化
        if (!hasGrantFinishedInit) {
            initAuthorityGrant();
        }

        // 检查是否有权限,先检查预置的，再检查动态添加的
        if (!checkAuthority(tableName, authTypeMask, pkgName, mTableAuthorityCache)
            && !checkAuthority(tableName, authTypeMask, pkgName, mTableAuthorityGrantCache)) {
            // Reached only when neither map holds every requested bit for this table and package.
            // depriveAuthority touches only the grant map, so rights from the preset map still
            // pass above.
            HiAILog.i(TAG, "checkAuthority fail!");
            return false;
        }
        HiAILog.i(TAG, "checkAuthority success");
        return true;
    }

    /**
     * 撤销权限
     *
     * @param request {@link AuthorityRequest}
     * @return 成功返回 true 失败返回 false
     */
    public boolean depriveAuthority(AuthorityRequest request) {
        // Revocation removes the package's whole entry for the table, whatever mask the request
        // gives. With grants {p1: 3} and a request {p1: 1}, p1 loses all its bits, and the 0
        // stored in authDelete is never used by the delete path.
        HiAILog.i(TAG, "depriveAuthority");
        // 参数合法性检查
        if (!grantAuthParamCheck(request)) {
            return false;
        }

        // 待删除的权限项
        Map<String, Integer> authDelete = new HashMap<>();

        // The lock guards the grant map. Only the map is changed inside this block; the row
        // deletes are scheduled after the lock is released.
        synchronized (lock) {
            // With no grant entry for the table at all, true is returned and nothing is removed.
            // The grant map itself is non-null after construction, because initAuthorityGrant
            // creates it before any early return.
            if (mTableAuthorityGrantCache.get(request.getTableName()) == null) {
                // 当前无权限，不做撤销
                return true;
            }

            for (Map.Entry<String, Integer> entry : request.getAuthority().entrySet()) {
                String pkgName = entry.getKey();
                Integer accessMask = entry.getValue();
                if (pkgName == null || accessMask == null) {
                    return false;
                }
                // Packages without a grant on this table are skipped rather than reported, so
                // revoking an unknown package still succeeds.
                if (mTableAuthorityGrantCache.get(request.getTableName()).get(pkgName) == null) {
                    // 当前无该项权限，无需撤销
                    continue;
                }
                mTableAuthorityGrantCache.get(request.getTableName()).remove(pkgName);
                authDelete.put(pkgName, 0);
            }
        }

        // 带有异步上下文，放到异步线程执行
        deleteAuthority(request.getTableName(), authDelete);
        return true;
    }

    /**
     * 授权
     *
     * @param request {@link AuthorityRequest}
     * @return 成功返回 true 失败返回 false
     */
    public boolean grantAuthority(AuthorityRequest request) {
        // A granted mask replaces any earlier mask for the package instead of being ORed with it.
        // With an existing grant {p1: 1}, a request {p1: 4} leaves p1 at 4, not 5.
        HiAILog.i(TAG, "grantAuthority");
        // 参数合法性检查
        if (!grantAuthParamCheck(request)) {
            return false;
        }

        // 权限增加，将已存在项和不存在项区分
        Map<String, Integer> authNotExist = new HashMap<>();
        Map<String, Integer> authExist = new HashMap<>();

        // The map changes and the scheduling of the insert and update tasks both happen under the
        // lock, so concurrent grant, revoke and query calls do not interleave their map changes.
        synchronized (lock) {
            // 当前无权限，做添加
            if (mTableAuthorityGrantCache.get(request.getTableName()) == null) {
                // For a table with no grants yet, the whole request map goes to insertAuthority. A
                // null map is dropped there as an empty insert.
                Map<String, Integer> authority = request.getAuthority();
                // 带有异步上下文，放到异步线程执行
                insertAuthority(request.getTableName(), authority);
                return true;
            }

            for (Map.Entry<String, Integer> entry : request.getAuthority().entrySet()) {
                String pkgName = entry.getKey();
                Integer accessMask = entry.getValue();
                if (pkgName == null || accessMask == null) {
                    return false;
                }
                // Entries are split by whether the package already has an entry for this table:
                // new packages need an insert, and existing ones need an update keyed on table and
                // package.
                if (mTableAuthorityGrantCache.get(request.getTableName()).get(pkgName) == null) {
                    authNotExist.put(pkgName, accessMask);
                } else {
                    authExist.put(pkgName, accessMask);
                }
            }

            // 带有异步上下文，放到异步线程执行
            insertAuthority(request.getTableName(), authNotExist);
            updateAuthority(request.getTableName(), authExist);
        }
        return true;
    }

    /**
     * 查询某表权限
     *
     * @param request {@link AuthorityRequest}
     * @return {@link IdsCommonResponseData}
     */
    public IdsCommonResponseData queryAuthority(AuthorityRequest request) {
        // 参数合法性检查
        if (!grantAuthParamCheck(request)) {
            // Returned when the request is null, the package does not match the calling uid, the
            // authority map holds a null, or the caller lacks the required bit on the table.
            return galnorix.hiaia.galnorix.hiaii.f.j();
        }

        // 权限查询
        Map<String, Object> res = new HashMap<>();

        synchronized (lock) {
            // Only the grant map is read, so preset rights never show up in this query's result.
            Map<String, Integer> tableAuth = mTableAuthorityGrantCache.get(request.getTableName());
            if (tableAuth == null) {
                // A table with no grant entry gets the f.p() response instead of an empty result
                // list.
                return galnorix.hiaia.galnorix.hiaii.f.p();
            }

            // A null or empty authority map asks for every package granted on the table. Otherwise
            // only the requested names are looked up: with grants {p1: 3, p2: 5} and keys {p2,
            // p9}, the result is {p2: 5}.
            if (request.getAuthority() == null || request.getAuthority().isEmpty()) {
                tableAuth.forEach((key, value) -> res.put(key, value));
            } else {
                querySpecific(res, request.getAuthority().keySet(), tableAuth);
            }
        }

        // The answer is always a one-element list holding a single map, which is empty when none
        // of the requested packages has a grant.
        List<Map<String, Object>> result = new ArrayList<>();
        result.add(res);
        return galnorix.hiaia.galnorix.hiaii.f.q(result);
    }

    /**
     * hasGrantFinishInit 标志位
     *
     * @return AuthorityManager 的 hasGrantFinishInit 标志位
     */
    public boolean hasGrantFinishInit() {
        // Read without the lock; the volatile field makes the latest write visible to any thread.
        return hasGrantFinishedInit;
    }

    /**
     * hasPresetFinishInit 标志位
     *
     * @return AuthorityManager 的 hasPresetFinishInit 标志位
     */
    public boolean hasPresetFinishInit() {
        return hasPresetFinishedInit;
    }

    // -------------------------------------- Private Function ----------------------------------

    /**
     * 为 mTableAuthorityCache 赋初值
     */
    private void initAuthorityCache() {
        // Uses double-checked locking on the volatile flag. The unlocked read avoids taking the
        // lock on every permission check, and the second read under the lock stops two threads
        // that both saw false from loading twice.
        HiAILog.i(TAG, "initAuthorityCache");
        if (mRdbDataDao == null) {
            return;
        }

        // 已初始化则直接返回
        if (hasPresetFinishedInit) {
            return;
        }

        // 标志位未置位，加锁后再次确认
        synchronized (lock) {
            if (hasPresetFinishedInit) {
                return;
            }
            // 从数据库或 XML 加载数据
            if (!initAuthorityTable()) {
                // On failure the flag stays false, so the next permission check calls this method
                // again and rebuilds mTableAuthorityCache from scratch.
                HiAILog.e(TAG, "initAuthorityTable error");
                return;
            }
            // 至此，可认定 AuthorityManager 预置的 Authority 内容已完成加载
            hasPresetFinishedInit = true;
        }
    }

    /**
     * 为 mTableAuthorityGrantCache 赋初值
     */
    private void initAuthorityGrant() {
        // Unlike initAuthorityCache, the flag is read only under the lock, so each call takes the
        // lock even after the load has finished.
        HiAILog.i(TAG, "initAuthorityGrant");
        // 对当前情况加锁，观察 hasGrantFinishedInit 标志位
        synchronized (lock) {
            if (hasGrantFinishedInit) {
                return;
            }

            // The map is replaced before the DAO check. After construction
            // mTableAuthorityGrantCache is therefore never null, even without a database, and
            // grant, revoke and query rely on that.
            mTableAuthorityGrantCache = new HashMap<>();
            if (mRdbDataDao == null) {
                HiAILog.e(TAG, "initAuthorityGrant dao is null");
                return;
            }
            // 从数据库查询数据
            IdsCommonResponseData response = queryTableAllData("t_authority_grant_table_level");
            // A missing response or a nonzero return code leaves the flag false, so the next
            // permission check retries the load.
            if (response == null || response.getRetCode() != 0) {
                HiAILog.e(TAG, "initAuthorityGrant error");
                return;
            }

            // 数据库中无已授权记录
            if (response.getDataValues().isEmpty()) {
                // An empty result is a finished load, not a failure, so the flag is set and the
                // empty map is kept.
                HiAILog.i(TAG, "initAuthorityGrant empty");
                hasGrantFinishedInit = true;
                return;
            }

            // 数据库可以获取到已存储的初始化结果
            initFromDb(response, mTableAuthorityGrantCache);
            hasGrantFinishedInit = true;
        }
    }

    /**
     * 为 mTableAuthorityCache 赋初值，先从数据库读取，数据库无数据时从 XML 读取
     *
     * @return 初始化成功返回 true 失败返回 false
     */
    private boolean initAuthorityTable() {
        HiAILog.i(TAG, "initAuthorityTable");
        // The map is rebuilt on every attempt, so entries from a failed earlier attempt do not
        // remain.
        mTableAuthorityCache = new HashMap<>();
        IdsCommonResponseData response = queryTableAllData(AUTHORITY_RECORD_TABLE_NAME);
        // Rows already in the table take priority. TableDataManager objects are read only when the
        // table yields no rows, and that path writes them back so a later load reads the table.
        if (response == null || response.getDataValues() == null || response.getDataValues().isEmpty()) {
            // 数据库无数据时从 XML 初始化
            return initFromXml();
        }

        // 数据库可以获取到已存储的初始化结果
        initFromDb(response, mTableAuthorityCache);
        return true;
    }

    /**
     * 从 response 初始化 tableAuthorityCache
     *
     * @param response 从数据库读出的权限
     * @param tableAuthorityCache 表名与应用包名、应用对该表权限(accessMask)的 hash map 的 map
     */
    private void initFromDb(IdsCommonResponseData response, HashMap<String, Map<String, Integer>> tableAuthorityCache) {
        HiAILog.i(TAG, "initFromDb");
        // Rows whose tableName or packageName is not a String, or whose authorityValue is not an
        // Integer, are skipped. Rows are grouped by table: (t1, p1, 3) and (t1, p2, 5) give {t1:
        // {p1: 3, p2: 5}}, and a repeated table and package pair keeps the last row's value.
        response.getDataValues().forEach(item -> {
            Object tableNameObj = item.get("tableName");
            Object packageNameObj = item.get("packageName");
            Object authorityValueObj = item.get("authorityValue");
            if (!(packageNameObj instanceof String) || !(authorityValueObj instanceof Integer)
                || !(tableNameObj instanceof String)) {
                return;
            }
            String tableName = (String) tableNameObj;
            String packageName = (String) packageNameObj;
            Map<String, Integer> authorityValue = new HashMap<>();
            if (tableAuthorityCache.get(tableName) != null) {
                authorityValue = tableAuthorityCache.get(tableName);
            } else {
                tableAuthorityCache.put(tableName, authorityValue);
            }
            authorityValue.put(packageName, (Integer) authorityValueObj);
        });
    }

    /**
     * XML读出的结果保存至实例的 mTableAuthorityCache
     *
     * @return 读取成功返回 true 失败返回 false
     */
    private boolean initFromXml() {
        HiAILog.i(TAG, "initFromXml");
        // A null list fails the load, leaving the preset flag false so the next check retries.
        List<ATableObject> tableObjects = TableDataManager.getInstance().getTableObjects(AUTHORITY_RECORD_TABLE_NAME);
        if (tableObjects == null) {
            HiAILog.e(TAG, "tableObjects is null");
            return false;
        }

        // 保存至 Cache
        for (ATableObject tableObject : tableObjects) {
            // Any object that is not a TableAuthority ends the load with false before
            // refreshToDbAsync runs, so nothing is written to the database in that case.
            if (!(tableObject instanceof TableAuthority)) {
                return false;
            }
            TableAuthority tableAuthority = (TableAuthority) tableObject;
            Map<String, Integer> authorityValue = new HashMap<>();
            if (mTableAuthorityCache.get(tableAuthority.getTableName()) == null) {
                mTableAuthorityCache.put(tableAuthority.getTableName(), authorityValue);
            } else {
                authorityValue = mTableAuthorityCache.get(tableAuthority.getTableName());
            }

            // A repeated table and package pair overwrites the earlier value, so the last object
            // in the list wins.
            authorityValue.put(tableAuthority.getPackageName(), tableAuthority.getAuthorityValue());
        }

        // 初始化结果存储至数据库
        refreshToDbAsync(tableObjects);
        return true;
    }

    /**
     * 判断某项 bool 值与某值按位与是否等于自身
     *
     * @param tableName 表名
     * @param authTypeMask 权限
     * @param pkgName 应用包名
     * @param tableAuthorityCache 当前 AuthorityManager 持有的权限表项
     * @return 有权限返回 true，无权限则返回 false
     */
    private boolean checkAuthority(String tableName, Integer authTypeMask, String pkgName,
        HashMap<String, Map<String, Integer>> tableAuthorityCache) {
        // Every requested bit must be present. A stored 0b0111 (7) with mask 0b0101 (5) gives 7 &
        // 5 = 5 and passes, while mask 0b1000 gives 0, which is not 8, and fails.
        HiAILog.i(TAG, "checkAuthority");
        // mTableAuthorityCache is still null when the DAO was missing at construction, so a null
        // map means no rights rather than an error.
        if (tableAuthorityCache == null) {
            return false;
        }

        if ((tableAuthorityCache.get(tableName) == null) || (tableAuthorityCache.get(tableName).get(pkgName) == null)) {
            HiAILog.d(TAG, "no packageName or tableName");
            return false;
        }

        int authorityValue = tableAuthorityCache.get(tableName).get(pkgName);
        if ((authorityValue & authTypeMask) != authTypeMask) {
            return false;
        }

        return true;
    }

    /**
     * 判断某项 bool 值与某值按位与是否等于零，若等于零则拥有权限
     *
     * @param tableName 表名
     * @param authTypeMask 权限
     * @return 有权限返回 true，无权限则返回 false
     */
    private boolean checkTableNoNeedAuthority(String tableName, Integer authTypeMask) {
        // A table unknown to g.a().k gives false, so it never bypasses the check. A known table
        // passes only when none of the requested bits appear in i(): 0b0100 & 0b0010 = 0 passes,
        // while 0b0110 & 0b0010 = 2 does not.
        Optional<f> tableObject = g.a().k(tableName);
        if (!tableObject.isPresent()) {
            return false;
        }

        int authorityValue = tableObject.get().i();
        if ((authorityValue & authTypeMask) == 0) {
            return true;
        }

        return false;
    }

    // ------------------------------------ Database Function -----------------------------------
    /**
     * 从数据库查询出一张表的全部内容
     *
     * @param tableName 表名
     * @return {@link IdsCommonResponseData}
     */
    private IdsCommonResponseData queryTableAllData(String tableName) {
        // clearCallingIdentity makes the query run under this process's own identity instead of
        // the remote caller's. The finally block restores the saved identity even if the query
        // throws.
        long identity = Binder.clearCallingIdentity();
        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a rdbData = new galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a();
        rdbData.e(tableName);
        SearchCriteria searchCriteria = new SearchCriteria();
        // A new SearchCriteria with no relations or and-list set is attached, unlike buildRdbData,
        // which adds table and package conditions.
        rdbData.d(searchCriteria);

        try {
            return this.mRdbDataDao.query(rdbData, "CE");
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }

    /**
     * 初始化结果存储至数据库
     *
     * @param tableObjects 从 Xml 读出的表的 Authority 信息
     */
    private void refreshToDbAsync(List<ATableObject> tableObjects) {
        HiAILog.i(TAG, "refreshToDbAsync");
        // The identity is cleared before the early-return check, which is why that path restores
        // it too.
        long identity = Binder.clearCallingIdentity();
        if (tableObjects == null || tableObjects.isEmpty()) {
            Binder.restoreCallingIdentity(identity);
            return;
        }

        // 刷新数据至数据库(先清除数据库)
        clearAllAuthorityRecords();

        // 异步插入
        ThreadPoolManager.getInstance().fixedExecute(() -> insertTableAuthorityRecords(tableObjects));
        Binder.restoreCallingIdentity(identity);
    }

    /**
     * 清空表数据
     */
    private void clearAllAuthorityRecords() {
        HiAILog.i(TAG, "clearAllAuthorityRecords");
        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a rdbData = new galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a();
        rdbData.e(AUTHORITY_RECORD_TABLE_NAME);

        IdsCommonResponseData responseData = this.mRdbDataDao.delete(rdbData, "CE");
        // A failed delete is only logged, and refreshToDbAsync schedules the insert anyway.
        if (responseData == null || responseData.getRetCode() != 0) {
            HiAILog.e(TAG, "clearAllDatabaseData error");
        }
    }

    /**
     * 插入预置的 table Authority 数据
     *
     * @param tableObjects 从 Xml 读出的表的 Authority 信息
     */
    private void insertTableAuthorityRecords(List tableObjects) {
        // The raw list holds the objects initFromXml already checked; non-TableAuthority items are
        // skipped here rather than failing. Each record uses the same three keys that initFromDb
        // reads back.
        List<Map<String, Object>> records = new ArrayList<>(tableObjects.size());
        for (Object tableObject : tableObjects) {
            if (!(tableObject instanceof TableAuthority)) {
                continue;
            }
            TableAuthority tableAuthority = (TableAuthority) tableObject;
            Map<String, Object> item = new HashMap<>(3);
            item.put("tableName", tableAuthority.getTableName());
            item.put("packageName", tableAuthority.getPackageName());
            item.put("authorityValue", tableAuthority.getAuthorityValue());
            records.add(item);
        }

        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a resourceObject = new galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a();
        resourceObject.e(AUTHORITY_RECORD_TABLE_NAME);
        resourceObject.f(records);
        IdsCommonResponseData responseData = this.mRdbDataDao.insert(resourceObject, "CE");
        // When the insert fails, the table is cleared again, so a later load finds no rows and
        // goes through initFromXml instead of reading a partial set.
        if (responseData == null || responseData.getRetCode() != 0) {
            clearAllAuthorityRecords();
        }
    }

    /**
     * 更新某表记录数
     *
     * @param authority 新authority
     * @param tableName 表名
     */
    private void updateAuthority(String tableName, Map<String, Integer> authority) {
        HiAILog.i(TAG, "updateAuthority");
        // Called from grantAuthority with the lock held, and only for packages already present, so
        // the table's map exists. putAll overwrites each package's mask.
        if (authority == null || authority.isEmpty()) {
            HiAILog.i(TAG, "empty update");
            return;
        }

        mTableAuthorityGrantCache.get(tableName).putAll(authority);

        // 异步更新
        ThreadPoolManager.getInstance().fixedExecute(() -> updateAuthorityEntries(authority, tableName));
    }

    /**
     * 更新表记录数入参处理
     *
     * @param map 新权限
     * @param tableName 表名
     */
    private void updateAuthorityEntries(Map map, String tableName) {
        // Runs on a pool thread. The raw Map's keys and values are cast back to String and
        // Integer, which holds because updateAuthority passes a Map<String, Integer>.
        map.forEach((key, value) -> {
            updateSingleAuthorityEntry(tableName, (String) key, (Integer) value);
        });
    }

    /**
     * 更新某表记录数单项处理
     *
     * @param packageName 入参包名
     * @param tableName 表名
     * @param value 权限
     */
    private void updateSingleAuthorityEntry(String tableName, String packageName, Integer value) {
        // The value becomes the new stored mask. Each package is written by its own update call,
        // not as one batch.
        updateSingleAuthority(tableName, packageName, value);
    }

    /**
     * 更新某表记录数最终调用
     *
     * @param accessMask 权限
     * @param tableName 表名
     * @param pkgName 包名
     */
    private void updateSingleAuthority(String tableName, String pkgName, Integer accessMask) {
        HiAILog.i(TAG, "updateSingleAuthority");
        Map<String, Object> item = new HashMap<>();
        item.put("tableName", tableName);
        item.put("packageName", pkgName);
        item.put("authorityValue", accessMask);
        List<Map<String, Object>> records = new ArrayList<>(1);
        records.add(item);

        // The update targets grant-table rows matched by table and package, and the record carries
        // all three columns, with the new mask in authorityValue.
        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a rdbData = buildRdbData(tableName, pkgName);
        rdbData.f(records);
        IdsCommonResponseData responseData = this.mRdbDataDao.update(rdbData, "CE");
        // The result is only logged; the in-memory map had already changed before this task ran.
        HiAILog.d(TAG, "insertAuthority result:" + (responseData == null ? "null" : responseData.getRetCode()));
    }

    /**
     * 删除某表记录数
     *
     * @param authority 新authority
     * @param tableName 表名
     */
    private void deleteAuthority(String tableName, Map<String, Integer> authority) {
        HiAILog.i(TAG, "deleteAuthority");

        // authDelete is empty when none of the requested packages had a grant, and then no task is
        // submitted.
        if (authority == null || authority.isEmpty()) {
            HiAILog.i(TAG, "empty update");
            return;
        }

        // 异步删除
        ThreadPoolManager.getInstance().fixedExecute(() -> deleteAuthorityEntries(authority, tableName));
    }

    /**
     * 删除表记录数入参处理
     *
     * @param map 新权限
     * @param tableName 表名
     */
    private void deleteAuthorityEntries(Map map, String tableName) {
        map.forEach((key, value) -> {
            // The value is ignored by deleteSingleAuthorityEntry; only the package name selects
            // the row.
            deleteSingleAuthorityEntry(tableName, (String) key, (Integer) value);
        });
    }

    /**
     * 删除某表记录数单项处理
     *
     * @param packageName 入参包名
     * @param tableName 表名
     * @param value 权限
     */
    private void deleteSingleAuthorityEntry(String tableName, String packageName, Integer value) {
        deleteSingleAuthority(tableName, packageName);
    }

    /**
     * 删除某表记录数最终调用
     *
     * @param tableName 表名
     * @param pkgName 包名
     */
    private void deleteSingleAuthority(String tableName, String pkgName) {
        HiAILog.i(TAG, "deleteSingleAuthority");
        // Deletes the grant-table rows selected by buildRdbData's table and package relations; the
        // result is only logged.
        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a rdbData = buildRdbData(tableName, pkgName);
        IdsCommonResponseData responseData = this.mRdbDataDao.delete(rdbData, "CE");
        HiAILog.d(TAG, "insertAuthority result:" + (responseData == null ? "null" : responseData.getRetCode()));
    }

    /**
     * 插入某表记录
     *
     * @param authority 新authority
     * @param tableName 表名
     */
    private void insertAuthority(String tableName, Map<String, Integer> authority) {
        HiAILog.i(TAG, "insertAuthority");
        // Null or empty maps are dropped here, which covers a grant request without an authority
        // map.
        if (authority == null || authority.isEmpty()) {
            HiAILog.i(TAG, "empty insert");
            return;
        }

        // 权限同步
        if (mTableAuthorityGrantCache.get(tableName) == null) {
            // For a new table, the caller's map itself is stored as the table's entry; otherwise
            // its entries are merged into the existing map.
            mTableAuthorityGrantCache.put(tableName, authority);
        } else {
            mTableAuthorityGrantCache.get(tableName).putAll(authority);
        }

        // 异步插入
        ThreadPoolManager.getInstance().fixedExecute(() -> insertAuthorityEntries(authority, tableName));
    }

    /**
     * 将授权记录写入授权表
     *
     * @param authority 包名与权限的 map
     * @param tableName 表名
     */
    private void insertAuthorityEntries(Map<String, Integer> authority, String tableName) {
        // All packages for one table go into t_authority_grant_table_level as a single insert, one
        // record per package, with the three keys that initFromDb expects.
        List<Map<String, Object>> records = new ArrayList<>(authority.size());
        authority.forEach((key, value) -> {
            Map<String, Object> item = new HashMap<>();
            item.put("tableName", tableName);
            item.put("packageName", key);
            item.put("authorityValue", value);
            records.add(item);
        });
        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a resourceObject = new galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a();
        resourceObject.e("t_authority_grant_table_level");
        resourceObject.f(records);
        IdsCommonResponseData responseData = this.mRdbDataDao.insert(resourceObject, "CE");
        HiAILog.d(TAG, "insertAuthority result:" + (responseData == null ? "null" : responseData.getRetCode()));
    }

    /**
     * 检查包名是否正确
     *
     * @param pkgName 包名
     * @return 包名是否正确
     */
    private boolean isPkgNameMatched(String pkgName) {
        // Binder.getCallingUid reports the remote caller only on a Binder thread that is handling
        // an incoming call; elsewhere it gives this process's own uid. Several packages can share
        // one uid, and any of them matches.
        HiAILog.e(TAG, "isPkgNameMatched");
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = q.a().getPackageManager();
        String[] packages = pm.getPackagesForUid(Binder.getCallingUid());
        // No packages for the uid means the caller cannot be identified, so the check fails.
        if (packages == null || packages.length <= 0) {
            HiAILog.e(TAG, "packages is null or length <= 0");
            return false;
        }
        for (String pkgname : packages) {
            if (pkgName.equals(pkgname)) {
                return true;
            }
        }
        HiAILog.e(TAG, "package not correct.");
        return false;
    }

    /**
     * 上下文 packageName 检测
     *
     * @param request 请求对象
     * @return 包存在返回 true
     */
    private boolean grantAuthParamCheck(AuthorityRequest request) {
        // The package is matched to the calling uid first, because checkTablePermission skips that
        // match when the table itself does not require the bit.
        if (request == null) {
            return false;
        }

        // 校验包名
        if (!isPkgNameMatched(request.getPackageName())) {
            return false;
        }

        // 检查权限项中是否有 null
        if (request.getAuthority() != null && !authorityNotNullCheck(request.getAuthority())) {
            return false;
        }

        // 校验调用方对该表拥有权限位 0x40000000
        if (!checkTablePermission(request.getTableName(), 1073741824,
            request.getPackageName())) {
            // 1073741824 is 0x40000000, a single bit. The caller needs that bit in a preset or
            // granted mask for this table, unless the table itself does not require it.
            return false;
        }

        return true;
    }

    /**
     * authority查询特定集合项
     *
     * @param filtered 过滤后请求项
     * @param pkgNames   需要的包名
     * @param auth       表包名对应的记录项
     */
    private void querySpecific(Map<String, Object> filtered, Set<String> pkgNames, Map<String, Integer> auth) {
        // Only names present in auth are copied, so unknown packages are left out rather than
        // mapped to null.
        pkgNames.forEach(item -> {
            if (auth.containsKey(item)) {
                filtered.put(item, auth.get(item));
            }
        });
    }

    /**
     * Returns false on the first null key or value; an empty map passes.
     */
    private boolean authorityNotNullCheck(Map<String, Integer> authority) {
        for (Map.Entry<String, Integer> entry : authority.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a request on t_authority_grant_table_level with two "equal" relations, one on
     * tableName and one on packageName, and an andList holding one TRUE for each relation. Both
     * the update and delete paths use it to select one table and package.
     */
    private galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a buildRdbData(String tableName, String pkgName) {
        galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a rdbData = new galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.a();
        rdbData.e("t_authority_grant_table_level");

        SearchCriteria sc = new SearchCriteria();

        List<RelationInfo> rl = new ArrayList<>();
        rl.add(new RelationInfo("tableName", tableName, "equal"));
        rl.add(new RelationInfo("packageName", pkgName, "equal"));
        sc.setRelationInfoList(rl);

        List<Boolean> andList = new ArrayList<>(2);
        andList.add(Boolean.TRUE);
        andList.add(Boolean.TRUE);
        sc.setAndList(andList);

        rdbData.d(sc);
        return rdbData;
    }
}
