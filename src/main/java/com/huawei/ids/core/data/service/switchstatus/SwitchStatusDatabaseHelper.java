/*
 * Builds key-value requests against one switch-status table and sends them to a local kv-sync DAO,
 * one method per operation. Each call looks up the table's entity for its protect level and packs
 * the source and switch name into a single row map. Insert and update also add the status and a
 * fresh update time. The row is tagged with the table name and caller before it is sent. An
 * IdsException from the DAO comes back as a response carrying that exception's status code instead
 * of being rethrown, and the single instance is created lazily through a holder class that
 * resolves the DAO once.
 */
package com.huawei.ids.core.data.service.switchstatus;

import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.standard.entity.SwitchStatus;
import com.huawei.ids.core.sdk.standard.option.SwitchStatusOption;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Database helper of switch status
 *
 */
public class SwitchStatusDatabaseHelper {
    private static final String TAG = "SwitchStatusDatabaseHelper";

    /**
     * Table name used both to look up the table entity for its protect level and as the target
     * table of every request.
     */
    private static final String TABLE_NAME = "t_ids_standard_switch_status";

    /**
     * Column keys of a row: source and switchName together pick the row in delete and query
     * requests, while status and updateTime are written only by insert and update.
     */
    private static final String KEY_SOURCE = "source";

    private static final String KEY_SWITCH_NAME = "switchName";

    private static final String KEY_STATUS = "status";

    private static final String KEY_UPDATE_TIME = "updateTime";

    /**
     * Set once in the constructor and shared by every call, so all operations go through this one
     * DAO.
     */
    private IKvSyncDao kvSyncDataDao;

    /**
     * Taken from the component container that is current when the singleton is built; this field
     * initializer runs before the constructor body.
     */
    private final TableEntityManager tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);

    private SwitchStatusDatabaseHelper() {
        // Runs in the constructor so kvSyncDataDao is already set before any public method can be
        // reached through getInstance.
        initLocalKvSyncDao();
    }

    private void initLocalKvSyncDao() {
        // Asks the kv-sync DAO factory for its local DAO bound to the property table; the cast
        // expects that factory to return an IKvSyncDao.
        kvSyncDataDao = (IKvSyncDao) DaoFactory.getDaoFactory("kvSync")
                .getDao("local", "t_kv_sync_property");
    }

    /**
     * get singleton object SwitchStatusDatabaseHelper instance.
     *
     * @return the switch status database helper instance.
     */
    public static SwitchStatusDatabaseHelper getInstance() {
        // The holder class is initialized only on the first call here, so the helper and its DAO
        // are created lazily and exactly once under JVM class-initialization rules.
        return SwitchStatusDatabaseHelper.SingletonHolder.INSTANCE;
    }

    /**
     * deleteByOption
     *
     * @param switchStatusOption switchStatusOption
     * @param caller caller
     * @return CommonResponseData
     * @throws IdsException IdsException
     */
    public CommonResponseData deleteByOption(SwitchStatusOption switchStatusOption, String caller) throws IdsException {
        Logger.info(TAG, "deleteByOption");
        // Fetched on every call; only its protect level is used, passed to the DAO together with
        // the request.
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(TABLE_NAME);
        // Only the two identifying fields go into the row, so the delete matches on source and
        // switch name and ignores status.
        Map<String, Object> key = new HashMap<>();
        key.put(KEY_SOURCE, switchStatusOption.getSource());
        key.put(KEY_SWITCH_NAME, switchStatusOption.getSwitchName());
        KvData requestData = new KvData();
        requestData.setTableName(TABLE_NAME);
        requestData.setCaller(caller);
        // The request carries a list of rows; each method here adds exactly one.
        requestData.addValueToList(key);
        CommonResponseData commonResponseData;
        // An IdsException from the DAO becomes a response holding its status code, so callers read
        // failure from the status instead of catching it; other exception types still propagate.
        try {
            commonResponseData = kvSyncDataDao.delete(requestData, tableEntity.getProtectLevel());
        } catch (IdsException idsException) {
            Logger.error(TAG, "deleteByOption IdsException");
            commonResponseData = new CommonResponseData(idsException.getStatusCode());
        }
        return commonResponseData;
    }

    /**
     * insert
     *
     * @param switchStatus switchStatus
     * @param caller caller
     * @return CommonResponseData
     */
    public CommonResponseData insert(SwitchStatus switchStatus, String caller) {
        Logger.info(TAG, "insert");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(TABLE_NAME);
        Map<String, Object> key = new HashMap<>();
        key.put(KEY_SOURCE, switchStatus.getSource());
        key.put(KEY_SWITCH_NAME, switchStatus.getSwitchName());
        key.put(KEY_STATUS, switchStatus.getStatus());
        // The update time is stamped here at write time as the millisecond clock rendered as text,
        // e.g. a clock of 12345 is stored as "12345"; nothing from the argument is used for it.
        key.put(KEY_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
        KvData requestData = new KvData();
        requestData.setTableName(TABLE_NAME);
        requestData.setCaller(caller);
        requestData.addValueToList(key);
        CommonResponseData commonResponseData;
        try {
            commonResponseData = kvSyncDataDao.insert(requestData, tableEntity.getProtectLevel());
        } catch (IdsException idsException) {
            Logger.error(TAG, "insert IdsException");
            commonResponseData = new CommonResponseData(idsException.getStatusCode());
        }
        return commonResponseData;
    }

    /**
     * query
     *
     * @param switchStatus switchStatus
     * @param caller caller
     * @return CommonResponseData
     * @throws IdsException IdsException
     */
    public CommonResponseData query(SwitchStatus switchStatus, String caller) throws IdsException {
        Logger.info(TAG, "query");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(TABLE_NAME);
        // The argument is a full SwitchStatus, but only its source and switch name form the lookup
        // row, so its status does not narrow the match.
        Map<String, Object> key = new HashMap<>();
        key.put(KEY_SOURCE, switchStatus.getSource());
        key.put(KEY_SWITCH_NAME, switchStatus.getSwitchName());
        KvData requestData = new KvData();
        requestData.setTableName(TABLE_NAME);
        requestData.setCaller(caller);
        requestData.addValueToList(key);
        CommonResponseData commonResponseData;
        try {
            commonResponseData = kvSyncDataDao.query(requestData, tableEntity.getProtectLevel());
        } catch (IdsException idsException) {
            Logger.error(TAG, "query IdsException");
            commonResponseData = new CommonResponseData(idsException.getStatusCode());
        }
        return commonResponseData;
    }

    /**
     * queryByOption
     *
     * @param switchStatusOption switchStatusOption
     * @param caller caller
     * @return CommonResponseData
     * @throws IdsException IdsException
     */
    public CommonResponseData queryByOption(SwitchStatusOption switchStatusOption, String caller) throws IdsException {
        // Same lookup as query, built from an option instead of an entity; both reach the same DAO
        // query method.
        Logger.info(TAG, "queryByOption");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(TABLE_NAME);
        Map<String, Object> key = new HashMap<>();
        key.put(KEY_SOURCE, switchStatusOption.getSource());
        key.put(KEY_SWITCH_NAME, switchStatusOption.getSwitchName());
        KvData requestData = new KvData();
        requestData.setTableName(TABLE_NAME);
        requestData.setCaller(caller);
        requestData.addValueToList(key);
        CommonResponseData commonResponseData;
        try {
            commonResponseData = kvSyncDataDao.query(requestData, tableEntity.getProtectLevel());
        } catch (IdsException idsException) {
            Logger.error(TAG, "queryByOption IdsException");
            commonResponseData = new CommonResponseData(idsException.getStatusCode());
        }
        return commonResponseData;
    }

    /**
     * update
     *
     * @param switchStatus switchStatus
     * @param caller caller
     * @return CommonResponseData
     */
    public CommonResponseData update(SwitchStatus switchStatus, String caller) {
        Logger.info(TAG, "update");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(TABLE_NAME);
        Map<String, Object> key = new HashMap<>();
        key.put(KEY_SOURCE, switchStatus.getSource());
        key.put(KEY_SWITCH_NAME, switchStatus.getSwitchName());
        // Status and a fresh update time are written alongside the identifying fields; the service
        // decides between this and insert by querying first.
        key.put(KEY_STATUS, switchStatus.getStatus());
        key.put(KEY_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
        KvData requestData = new KvData();
        requestData.setTableName(TABLE_NAME);
        requestData.setCaller(caller);
        requestData.addValueToList(key);
        CommonResponseData commonResponseData;
        try {
            commonResponseData = kvSyncDataDao.update(requestData, tableEntity.getProtectLevel());
        } catch (IdsException idsException) {
            Logger.error(TAG, "update IdsException");
            commonResponseData = new CommonResponseData(idsException.getStatusCode());
        }
        return commonResponseData;
    }

    /**
     * SingletonHolder
     *
     */
    private static class SingletonHolder {
        /**
         * Built during holder class initialization, which the JVM runs once and under its own
         * lock, so concurrent first calls still share one instance.
         */
        private static final SwitchStatusDatabaseHelper INSTANCE = new SwitchStatusDatabaseHelper();
    }
}
