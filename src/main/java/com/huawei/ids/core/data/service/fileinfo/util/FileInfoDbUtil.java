/*
 * Stores, reads, updates and deletes file-info records in the standard file-info key-value table
 * through a local kv-sync DAO. One lazily created instance, reached via getInstance, resolves the
 * table entity manager from the current container and the DAO from the kv-sync factory when it is
 * constructed, and every call shares both. Each public operation builds a KvData aimed at the
 * standard table with the caller attached. It looks up that table's protect level and hands both
 * to the matching DAO method, returning the DAO's CommonResponseData.
 */
package com.huawei.ids.core.data.service.fileinfo.util;

import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.standard.entity.FileInfo;
import com.huawei.ids.core.sdk.standard.option.FileInfoOption;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库工具类
 *
 */
public class FileInfoDbUtil {
    private static final String TAG = "FileInfoDbUtil";

    /**
     * Name of the only table this class touches, and the key used to look up its protect level on
     * every operation.
     */
    private static final String STANDARD_TABLE = "t_ids_standard_file_info";

    /**
     * Column used as the primary key: lookups put the path under it, and deletes put either the
     * path or the path prefix.
     */
    private static final String PATH = "path";

    private static final String FULL_NAME = "fullName";

    private static final String TYPE = "type";

    private static final String UPDATE_TIME = "updateTime";

    private static final String LAST_UPDATE_TIME = "lastUpdateTime";

    private static final String SOURCE = "source";

    private static final String SIZE = "size";

    private static final String CONTENT_KEY = "contentKey";

    private static final String NAME_KEY = "nameKey";

    private static final String EMBEDDING = "embedding";

    private static final String SUMMARY = "summary";

    /**
     * Resolved once in the constructor and reused by every operation.
     */
    private final TableEntityManager tableEntityManager;

    /**
     * Assigned only by initLocalKvSyncDao during construction; it cannot be final because a
     * method, not the constructor body, sets it.
     */
    private IKvSyncDao kvSyncDataDao;

    /**
     * Private, so the only instance comes from SingletonHolder; the container must already hold a
     * TableEntityManager when getInstance is first called.
     */
    private FileInfoDbUtil() {
        tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);
        initLocalKvSyncDao();
    }

    public static final String PREFIX_NAME = "prefixName";

    /**
     * Maps every FileInfo field to its column for insert and update. updateTime is not read from
     * the FileInfo; it is stamped with the current epoch millis as a string, so each write
     * refreshes it, while lastUpdateTime is copied as given.
     */
    private KvData buildKvData(FileInfo info, String caller) {
        Map<String, Object> values = new HashMap<>();
        values.put(PATH, info.getPath());
        values.put(FULL_NAME, info.getFullName());
        values.put(PREFIX_NAME, info.getPrefixName());
        values.put(TYPE, info.getType());
        values.put(UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(LAST_UPDATE_TIME, info.getLastUpdateTime());
        values.put(SOURCE, info.getSource());
        values.put(SIZE, info.getSize());
        values.put(CONTENT_KEY, info.getContentKey());
        values.put(NAME_KEY, info.getNameKey());
        values.put(EMBEDDING, info.getEmbedding());
        values.put(SUMMARY, info.getSummary());

        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        // A single value map, so each insert or update carries one record.
        kvData.addValueToList(values);
        kvData.setCaller(caller);
        return kvData;
    }

    /**
     * Unlike the other builders, adds no value map, leaving queryAll with only the table name and
     * caller.
     */
    private KvData buildQueryAllKvData(String caller) {
        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        kvData.setCaller(caller);
        return kvData;
    }

    /**
     * The holder class loads on the first call, so the instance is built then, and JVM
     * class-initialization locking ensures only one is created.
     */
    public static FileInfoDbUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The value map holds only path, so a lookup keys on path alone and all other FileInfo fields
     * play no part.
     */
    private KvData getKvDataWithPrimaryKey(String path, String caller) {
        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        Map<String, Object> primaryKeys = new HashMap<>();
        primaryKeys.put("path", path);
        kvData.setCaller(caller);
        kvData.addValueToList(primaryKeys);
        return kvData;
    }

    private void initLocalKvSyncDao() {
        // Takes the local DAO of the kv-sync factory bound to the kv-sync property table; the cast
        // assumes that factory returns an IKvSyncDao.
        DaoFactory factory = DaoFactory.getDaoFactory("kvSync");
        kvSyncDataDao = (IKvSyncDao) factory.getDao("local", "t_kv_sync_property");
    }

    /**
     * 根据path 前缀 path或者path删除
     *
     * @return 删除接口调用成功状态码
     */
    public CommonResponseData deleteFileInfo(FileInfoOption option, String caller) {
        Logger.info(TAG, "deleteFileInfo");
        Map<String, Object> fields = new HashMap<>();
        String pathKeyPrefix = option.getPathKeyPrefix();
        // A non-empty pathKeyPrefix wins over path. For example, prefix "/docs/" with path
        // "/docs/a.txt" sends "/docs/" to deleteKeyPrefix; path is used only when the prefix is
        // null or empty.
        boolean isPathKeyPrefix = !StringUtils.isEmpty(pathKeyPrefix);
        Logger.info(TAG, "deleteFileInfo isPathKeyPrefix = " + isPathKeyPrefix);
        if (isPathKeyPrefix) {
            fields.put(PATH, pathKeyPrefix);
        } else {
            fields.put(PATH, option.getPath());
        }
        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        kvData.addValueToList(fields);
        kvData.setCaller(caller);
        TableEntity standardTableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        // The same flag picks the DAO method, so the value under path is handed to deleteKeyPrefix
        // only when it came from pathKeyPrefix.
        if (isPathKeyPrefix) {
            return kvSyncDataDao.deleteKeyPrefix(kvData, standardTableEntity.getProtectLevel());
        } else {
            return kvSyncDataDao.delete(kvData, standardTableEntity.getProtectLevel());
        }
    }

    /**
     * 插入单条數據
     *
     * @return 插入接口调用成功状态码
     */
    public CommonResponseData insertFileInfo(FileInfo fileInfo, String caller) {
        Logger.info(TAG, "insertFileInfo");
        // The protect level is fetched from the table entity on every call and passed with the
        // data.
        TableEntity standardTableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        // Insert and update share buildKvData, so both send every column of the record.
        KvData kvData = buildKvData(fileInfo, caller);
        return kvSyncDataDao.insert(kvData, standardTableEntity.getProtectLevel());
    }

    /**
     * 根据本端查询所有表Name
     *
     * @return 查询所有表Name接口调用成功结果
     * @throws IdsException 查询数据异常提示
     */
    public CommonResponseData queryAllPrefixNames(String caller) throws IdsException {
        Logger.info(TAG, "queryAllPrefixNames");
        TableEntity standardTableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        KvData kvData = buildQueryAllKvData(caller);
        // An IdsException from the DAO is logged and turned into a response with its status code,
        // so callers receive a failure status instead of the exception.
        try {
            return kvSyncDataDao.queryAll(kvData, standardTableEntity.getProtectLevel());
        } catch (IdsException e) {
            Logger.error(TAG, "queryAllPrefixNames:" + e.getMessage());
            return new CommonResponseData(e.getStatusCode());
        }
    }

    /**
     * 通过传进来的数据，进行主键查询
     *
     * @param caller caller
     * @return 通过主键查询的结果
     * @throws IdsException 查询数据异常提示
     */
    public CommonResponseData queryByPrimaryKeys(final FileInfo fileInfo,
        String caller) throws IdsException {
        Logger.info(TAG, "query standard data by primary keys");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        // Only the path of fileInfo is used to build the key.
        KvData kvData = getKvDataWithPrimaryKey(fileInfo.getPath(), caller);
        try {
            // Failures become a response carrying the exception's status code; only a fixed text
            // is logged, not the message.
            return kvSyncDataDao.query(kvData, tableEntity.getProtectLevel());
        } catch (IdsException e) {
            Logger.error(TAG, "IdsException");
            return new CommonResponseData(e.getStatusCode());
        }
    }

    /**
     * 更新单条數據
     *
     * @return 更新接口调用成功状态码
     */
    public CommonResponseData updateFileInfo(FileInfo fileInfo, String caller) {
        Logger.info(TAG, "updateFileInfo");
        TableEntity standardTableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        // Sends the full record, so fields left null in fileInfo go to the DAO as null values, and
        // updateTime is restamped.
        KvData kvData = buildKvData(fileInfo, caller);
        return kvSyncDataDao.update(kvData, standardTableEntity.getProtectLevel());
    }

    /**
     * Initialization-on-demand holder: INSTANCE is created when this class is first touched by
     * getInstance.
     */
    private static class SingletonHolder {
        private static final FileInfoDbUtil INSTANCE = new FileInfoDbUtil();
    }
}
