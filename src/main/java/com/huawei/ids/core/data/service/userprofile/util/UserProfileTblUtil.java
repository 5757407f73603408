/*
 * Reads and writes the standard user profile table through a local kv-sync DAO. Each operation
 * builds a KvData naming the table "t_ids_standard_user_profile" and the caller, adds one row map,
 * and hands it to the DAO together with the table's protect level from TableEntityManager. Queries
 * and deletes match on dataId, uid and udid. Inserts and updates write a reduced profile with a
 * fresh update time. A shared instance comes from a lazily loaded holder class, though the public
 * constructor can still create more.
 */
package com.huawei.ids.core.data.service.userprofile.util;

import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.datastructure.bean.userprofile.ReducedUserProfile;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.ids.core.sdk.standard.option.UserProfileOption;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the standard user profile table
 */
public class UserProfileTblUtil {
    private static final String TAG = "UserProfileTblUtil";

    private static final String STANDARD_TABLE = "t_ids_standard_user_profile";

    private static final String KVSYNC_TABLE = "t_kv_sync_property";

    private static final String DATA_ID = "dataId";

    private static final String UID = "uid";

    private static final String UDID = "udid";

    private static final String DATA_VERSION = "dataVersion";

    private static final String UPDATE_TIME = "updateTime";

    private static final String VALUE = "value";

    /**
     * Assigned once in the constructor and used by every DAO call below.
     */
    private IKvSyncDao kvSyncDataDao;

    /**
     * Resolved from the current Container when the instance is created; field initializers run
     * before the constructor body.
     */
    private final TableEntityManager tableEntityManager = Container.getCurrent().getComponent(TableEntityManager.class);

    /**
     * constructor
     */
    public UserProfileTblUtil() {
        initLocalKvSyncDao();
    }

    /**
     * Obtain the singleton object of this class
     *
     * @return UserProfileTblUtil
     */
    public static UserProfileTblUtil getInstance() {
        // The holder class is initialized on first call, and JVM class initialization creates the
        // instance once and publishes it to all threads.
        return UserProfileTblUtil.SingletonHolder.INSTANCE;
    }

    private KvData getKvData(String dataId, String uid, String udid, String caller) {
        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        Map<String, Object> map = new HashMap<>();
        // Null keys are left out, so the row matches on fewer fields; with all three null the map
        // is empty.
        if (dataId != null) {
            map.put(DATA_ID, dataId);
        }
        if (uid != null) {
            map.put(UID, uid);
        }
        if (udid != null) {
            map.put(UDID, udid);
        }
        kvData.setCaller(caller);
        kvData.addValueToList(map);
        return kvData;
    }

    private void initLocalKvSyncDao() {
        // The DAO comes from the "kvSync" factory for the local store and table
        // "t_kv_sync_property"; the cast assumes that factory returns an IKvSyncDao.
        DaoFactory factory = DaoFactory.getDaoFactory("kvSync");
        kvSyncDataDao = (IKvSyncDao) factory.getDao("local", KVSYNC_TABLE);
    }

    /**
     * Delete data based on primary key
     *
     * @param userProfileOption userProfileOption
     * @param caller            caller
     * @return data
     * @throws IdsException IdsException
     */
    public CommonResponseData deleteByPrimaryKeys(UserProfileOption userProfileOption, String caller)
        throws IdsException {
        Logger.info(TAG, "delete standard data by primary keys");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        KvData kvData = getKvData(userProfileOption.getDataId(), userProfileOption.getUid(),
            userProfileOption.getUdid(), caller);
        // DAO failures come back as a CommonResponseData carrying the exception's status code, so
        // callers get a result rather than an exception from this call.
        try {
            return kvSyncDataDao.delete(kvData, tableEntity.getProtectLevel());
        } catch (IdsException e1) {
            Logger.error(TAG, "IdsException");
            return new CommonResponseData(e1.getStatusCode());
        }
    }

    /**
     * Insert reduced user profile data
     *
     * @param reducedUserProfile reduced UserProfile
     * @param caller             caller
     * @return data
     */
    public CommonResponseData insertReducedUserProfile(ReducedUserProfile reducedUserProfile, String caller) {
        Logger.info(TAG, "insertReducedUserProfile");
        // Only these six columns are written; the update time is the current clock value, not one
        // from the profile.
        Map<String, Object> value = new HashMap<>();
        value.put(UDID, reducedUserProfile.getUdid());
        value.put(UID, reducedUserProfile.getUid());
        value.put(DATA_ID, reducedUserProfile.getDataId());
        value.put(VALUE, reducedUserProfile.getValue());
        value.put(UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
        value.put(DATA_VERSION, reducedUserProfile.getDataVersion());

        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        kvData.addValueToList(value);
        kvData.setCaller(caller);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        // Unlike query and delete, any exception from the DAO here is passed on to the caller.
        return kvSyncDataDao.insert(kvData, tableEntity.getProtectLevel());
    }

    /**
     * Query standard data based on primary key
     *
     * @param userProfile sdk userProfile
     * @param caller      caller
     * @return data
     * @throws IdsException IdsException
     */
    public CommonResponseData queryByPrimaryKeys(UserProfile userProfile, String caller)
        throws IdsException {
        Logger.info(TAG, "query standard data by primary keys");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        KvData kvData = getKvData(userProfile.getDataId(), userProfile.getUid(), userProfile.getUdid(), caller);
        try {
            return kvSyncDataDao.query(kvData, tableEntity.getProtectLevel());
        } catch (IdsException e1) {
            Logger.error(TAG, "IdsException");
            return new CommonResponseData(e1.getStatusCode());
        }
    }

    /**
     * Update reduced user profile data
     *
     * @param reducedUserProfile reducedUserProfile
     * @param caller             caller
     * @return data
     */
    public CommonResponseData updateReducedUserProfile(ReducedUserProfile reducedUserProfile, String caller) {
        Logger.info(TAG, "updateReducedUserProfile");
        // Same row shape as the insert; which stored row is replaced is decided by the DAO's
        // update.
        Map<String, Object> value = new HashMap<>();
        value.put(UDID, reducedUserProfile.getUdid());
        value.put(UID, reducedUserProfile.getUid());
        value.put(DATA_ID, reducedUserProfile.getDataId());
        value.put(VALUE, reducedUserProfile.getValue());
        value.put(UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
        value.put(DATA_VERSION, reducedUserProfile.getDataVersion());

        KvData kvData = new KvData();
        kvData.setTableName(STANDARD_TABLE);
        kvData.addValueToList(value);
        kvData.setCaller(caller);
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        // As with insert, exceptions from the DAO are not caught here.
        return kvSyncDataDao.update(kvData, tableEntity.getProtectLevel());
    }

    /**
     * Query standard data based on primary key
     *
     * @param userProfileOption userProfileOption
     * @param caller            caller
     * @return data
     * @throws IdsException IdsException
     */
    public CommonResponseData queryByPrimaryKeys(UserProfileOption userProfileOption, String caller)
        throws IdsException  {
        // Same steps as the UserProfile overload, with the keys read from the option.
        Logger.info(TAG, "query standard data by primary keys");
        TableEntity tableEntity = tableEntityManager.getKvTableEntity(STANDARD_TABLE);
        KvData kvData = getKvData(userProfileOption.getDataId(), userProfileOption.getUid(),
            userProfileOption.getUdid(), caller);
        try {
            return kvSyncDataDao.query(kvData, tableEntity.getProtectLevel());
        } catch (IdsException e1) {
            Logger.error(TAG, "IdsException");
            return new CommonResponseData(e1.getStatusCode());
        }
    }

    /**
     * Singleton
     */
    private static class SingletonHolder {
        private static final UserProfileTblUtil INSTANCE = new UserProfileTblUtil();
    }
}
