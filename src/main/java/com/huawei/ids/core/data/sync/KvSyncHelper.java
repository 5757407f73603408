/*
 * Drives key-value table synchronization between the local database and a cloud service, and
 * passes sync scope and sync property management straight through to the local helper. Each public
 * sync entry point gathers data summaries (Items) from the local sync properties. The private sync
 * method then sends them in a negotiate request, applies the changed rows the cloud returns to the
 * local tables and reports read counts. Any rows the cloud asks for are sent back in a second
 * upload request. Items under a sync scope carry uid-filtered scope maps as their sync keys. The
 * user id and access token go with the requests only when containUser is true, and each entry
 * point sets the report utility's job status before anything is reported.
 */
package com.huawei.ids.core.data.sync;

import com.huawei.ids.core.data.hwid.HwIdAuthInfo;
import com.huawei.ids.core.data.hwid.IHwIdInfoManager;
import com.huawei.ids.core.data.parser.TableEntityManager;
import com.huawei.ids.core.data.parser.bean.FieldEntity;
import com.huawei.ids.core.data.parser.bean.TableEntity;
import com.huawei.ids.core.data.report.KvSyncReportUtil;
import com.huawei.ids.core.data.sync.cloud.SyncCloudHelper;
import com.huawei.ids.core.data.sync.cloud.dto.BaseCloudResponse;
import com.huawei.ids.core.data.sync.cloud.dto.Item;
import com.huawei.ids.core.data.sync.cloud.dto.NegotiateRequest;
import com.huawei.ids.core.data.sync.cloud.dto.NegotiateResponse;
import com.huawei.ids.core.data.sync.cloud.dto.UploadRequest;
import com.huawei.ids.core.data.sync.local.SyncLocalDataHelper;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * 云同步帮助类
 *
 */
public class KvSyncHelper {
    private static final String TAG = "KvSyncHelper";

    /**
     * Two spellings of the user id key; addScopeToItem drops any scope whose value under either
     * key does not equal the current uid.
     */
    private static final String KEY_UID_1 = "uid";

    private static final String KEY_UID_2 = "uId";

    /**
     * Change type strings carried in Records.changeTypes; insert and update are handled alike on
     * download and on upload, and any other string is logged and skipped.
     */
    private static final String CHANGE_TYPE_DELETE = "delete";

    private static final String CHANGE_TYPE_INSERT = "insert";

    private static final String CHANGE_TYPE_UPDATE = "update";

    /**
     * Every collaborator below is looked up once from the current Container when the helper is
     * created.
     */
    private final TableEntityManager tableEntityManager =
            Container.getCurrent().getComponent(TableEntityManager.class);

    private final SyncLocalDataHelper localHelper = Container.getCurrent().getComponent(SyncLocalDataHelper.class);

    private final SyncCloudHelper cloudHelper = Container.getCurrent().getComponent(SyncCloudHelper.class);

    private final KvSyncReportUtil reportUtil = Container.getCurrent().getComponent(KvSyncReportUtil.class);

    private final IHwIdInfoManager hwIdInfoManager = Container.getCurrent().getComponent(IHwIdInfoManager.class);

    /**
     * 新增同步范围
     *
     * @param syncScopeList 需要新增的同步范围列表
     * @return 数据层返回
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData addSyncScope(List<SyncScope> syncScopeList) throws IdsException {
        return localHelper.addSyncScope(syncScopeList);
    }

    /**
     * 删除本地同步属性表中参数指定的条目
     *
     * @param syncProperty 需要删除的本地同步属性表中的条目
     * @param callType 调用方传入的接口类型
     * @return 数据层返回
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData deleteSyncProperty(SyncProperty syncProperty, String callType) throws IdsException {
        return localHelper.deleteSyncProperty(syncProperty, callType);
    }

    /**
     * 删除同步范围
     *
     * @param syncScopeList 需要删除的同步范围列表
     * @return 数据层返回
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData deleteSyncScope(List<SyncScope> syncScopeList) throws IdsException {
        return localHelper.deleteSyncScope(syncScopeList);
    }

    /**
     * 全量同步
     *
     * @param jobStatus 任务状态
     * @return 公共返回类
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData fullSync(int jobStatus) throws IdsException {
        // Full sync gathers every uid-keyed property of the signed-in account, every
        // device-id-keyed property and every public-table property, then syncs them all in one
        // negotiate round.
        Logger.info(TAG, "fullSync");
        // The caller's jobStatus is handed to the report utility here; the targeted entry points
        // below pass 0 instead.
        reportUtil.setJobStatus(jobStatus);
        List<SyncProperty> allSyncProperty = new ArrayList<>();
        // containUser starts true only when the current account has uid-keyed properties; a failed
        // uid lookup leaves it false and skips those tables.
        boolean containUser = handleSyncWithUid(allSyncProperty);
        handleSyncWithDeviceId(allSyncProperty);
        // 处理全量同步的全局表
        List<SyncProperty> allSyncPropertyForPublic = localHelper.getSyncPropertyAllForPublic();
        // With nothing to sync the call still succeeds, but a not-executed report with reason
        // noSyncProperty is sent first.
        if (allSyncProperty.isEmpty() && allSyncPropertyForPublic.isEmpty()) {
            Logger.error(TAG, "no sync property, no need to do sync");
            reportUtil.kvSyncNotExecute("periodicTask", "read", "noSyncProperty");
            return new CommonResponseData(IdsStatusCode.SUCCEED);
        }
        // A table whose summary fails to load is logged and left out by addItemList rather than
        // aborting the whole full sync.
        List<Item> allItemInLocalDb = getAllItemInLocalDb(allSyncProperty, allSyncPropertyForPublic);
        // The non-short-circuit OR makes isItemsContainUser run even when containUser is already
        // true, so device-id or public items whose sync keys hold the current uid also make the
        // requests carry user credentials.
        containUser = isItemsContainUser(allItemInLocalDb) | containUser;
        return sync(allItemInLocalDb, containUser, "periodicTask");
    }

    /**
     * 设置本地同步属性
     *
     * @param syncProperty 需要设置的本地同步属性表对象
     * @param callType 调用方传入的接口类型
     * @return 数据层返回
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData setSyncProperty(SyncProperty syncProperty, String callType) throws IdsException {
        return localHelper.setSyncProperty(syncProperty, callType);
    }

    /**
     * 对应uid的表进行同步，会校验是否是当前用户的uid
     *
     * @param ownerId 所属业务对应的id
     * @param uid 需要同步的数据对应的用户uid
     * @param callType 调用方传入的接口类型
     * @return 公共返回类
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData syncWithUid(String callType, String ownerId, String uid) throws IdsException {
        // Targeted sync of one uid-keyed table; it is refused unless the given uid matches the
        // signed-in account.
        Logger.info(TAG, "syncWithUid");
        reportUtil.setJobStatus(0);
        List<SyncProperty> syncProperty = localHelper.getSyncPropertyWithSyncId(ownerId, uid);
        String realCallType = "activeCall" + callType;
        // Throws unless exactly one property matches, which the get(0) below relies on.
        checkSyncProperty(syncProperty, realCallType);
        SyncProperty syncPropertyEntity = syncProperty.get(0);
        // This check runs after the property lookup, so a missing or duplicated property is
        // reported before a uid mismatch.
        checkUidValid(uid, callType);
        Item itemWithSyncId = localHelper.getDataSummaryWithSyncId(syncPropertyEntity.getTableName(),
                syncPropertyEntity.getSyncId());
        // May throw before any cloud call if the property enables scope but is not a read
        // property, or if no scope survives the uid filter.
        handleItemWithSyncScope(syncPropertyEntity, itemWithSyncId);
        itemWithSyncId.setSyncDirection(syncPropertyEntity.getSyncDirection());
        // containUser is passed as true because the uid has just been validated, so the request
        // always carries the account credentials.
        return sync(Collections.singletonList(itemWithSyncId), true, realCallType);
    }

    /**
     * 对公共表进行同步
     *
     * @param callType 行为
     * @param appInfo 应用信息
     * @return 公共返回类
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData syncPublic(String callType, String appInfo) throws IdsException {
        // Syncs the single public table registered for appInfo; no uid check is done, and
        // credentials are added only if the item's sync keys contain the current uid.
        Logger.info(TAG, "syncPublic");
        reportUtil.setJobStatus(0);
        String realCallType = "activeCall" + callType;
        List<SyncProperty> syncPropertyList = localHelper.getSyncPropertyForPublic(appInfo);
        // Same exactly-one rule as checkSyncProperty, but these two failures throw without sending
        // a not-executed report.
        if (syncPropertyList == null) {
            Logger.error(TAG, "get sync property is null");
            throw new IdsException(IdsStatusCode.SYNC_LOCAL_PROPERTY_ERROR, "get sync property is null");
        }
        if (syncPropertyList.size() != 1) {
            Logger.error(TAG, "get sync property size invalid :%d", syncPropertyList.size());
            throw new IdsException(IdsStatusCode.SYNC_LOCAL_PROPERTY_SIZE_MISMATCH,
                    "get sync property size invalid :%d", syncPropertyList.size());
        }
        SyncProperty syncPropertyEntity = syncPropertyList.get(0);

        // 校验公共表参数
        syncPropertyEntity.checkPublicParam();
        // The summary is read only after checkPublicParam, so a failed parameter check stops
        // before the local table is read.
        Item item = getPublicTableItem(syncPropertyEntity);
        handleItemWithSyncScope(syncPropertyEntity, item);
        item.setSyncDirection(syncPropertyEntity.getSyncDirection());
        List<Item> publicTableList = Collections.singletonList(item);
        boolean containUser = isItemsContainUser(publicTableList);
        return sync(publicTableList, containUser, realCallType);
    }

    /**
     * 对应业务的表进行同步，业务信息和设备id需要调用方自己保证
     *
     * @param ownerId 调用方业务对应的id
     * @param deviceId 需要同步的数据对应的deviceId
     * @param callType 行为
     * @return 公共返回类
     * @throws IdsException 调用时抛出
     */
    public CommonResponseData syncWithDeviceId(String callType, String ownerId, String deviceId) throws IdsException {
        // Like syncWithUid but for a device-id keyed table; the device id itself is not validated
        // here, and credentials depend only on the item's sync keys.
        Logger.info(TAG, "syncWithDeviceId");
        reportUtil.setJobStatus(0);
        List<SyncProperty> syncPropertyList = localHelper.getSyncPropertyWithSyncId(ownerId, deviceId);
        String realCallType = "activeCall" + callType;
        checkSyncProperty(syncPropertyList, realCallType);
        SyncProperty syncPropertyEntity = syncPropertyList.get(0);
        Item itemWithSyncId = localHelper.getDataSummaryWithSyncId(syncPropertyEntity.getTableName(),
                syncPropertyEntity.getSyncId());
        handleItemWithSyncScope(syncPropertyEntity, itemWithSyncId);
        itemWithSyncId.setSyncDirection(syncPropertyEntity.getSyncDirection());
        List<Item> syncList = Collections.singletonList(itemWithSyncId);
        boolean containUser = isItemsContainUser(syncList);
        return sync(syncList, containUser, realCallType);
    }

    /**
     * Shared by full sync for both kinds of table: builds one Item with func, applies scope and
     * direction, and appends it to listToAdd. An IdsException from func is logged and the table
     * skipped, but one thrown by handleItemWithSyncScope is outside the try and aborts the caller.
     */
    private void addItemList(List<Item> listToAdd, SyncProperty syncPropertyEntity, Supplier<Item> func) {
        Item item;
        try {
            item = func.get();
        } catch (IdsException exception) {
            Logger.warn(TAG, "sync for %s failed, reason:%s", syncPropertyEntity.getTableName(),
                    exception.toString());
            return;
        }
        handleItemWithSyncScope(syncPropertyEntity, item);
        item.setSyncDirection(syncPropertyEntity.getSyncDirection());
        listToAdd.add(item);
    }

    /**
     * Replaces the item's sync keys with the scopes that belong to the current account; an empty
     * input list throws PARAM_INVALID.
     */
    private void addScopeToItem(Item item, List<Map<String, Object>> syncScopeList) {
        if (syncScopeList.isEmpty()) {
            Logger.info(TAG, "scope list is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "scopeList is empty");
        }
        String uid;
        // If the uid lookup fails, the scopes are copied unfiltered instead of throwing, as the
        // log message warns.
        try {
            uid = hwIdInfoManager.getHwUid();
        } catch (IdsException exception) {
            Logger.info(TAG, "get uid failed:%s, sync will fail if scope contains uid", exception.getStatusCode());
            item.getSyncKeys().clear();
            item.getSyncKeys().addAll(syncScopeList);
            return;
        }
        // A scope is kept when it lacks the key or its value's string form equals the uid; e.g.
        // with uid A, scopes {uid:A,k:1}, {uid:B} and {k:2} keep the first and third. An empty
        // result throws PARAM_INVALID.
        List<Map<String, Object>> filteredScopeList = syncScopeList.stream().filter(
                scope -> !scope.containsKey(KEY_UID_1) || scope.get(KEY_UID_1).toString().equals(uid))
                .filter(scope -> !scope.containsKey(KEY_UID_2) || scope.get(KEY_UID_2).toString().equals(uid))
                .collect(Collectors.toList());
        if (filteredScopeList.isEmpty()) {
            Logger.info(TAG, "filteredScopeList list is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "filteredScopeList is empty");
        }
        // clear and addAll change the list returned by getSyncKeys in place, so that list has to
        // be modifiable.
        item.getSyncKeys().clear();
        item.getSyncKeys().addAll(filteredScopeList);
    }

    /**
     * Turns one cloud-requested summary into an upload Item holding full local rows, and returns
     * the number of rows queued, or 0 if none. Each requested row's values are paired with the
     * record's field names to form a lookup condition, which handleUploadValue turns into a row in
     * the table's own field order.
     */
    private int addUploadItem(Item item, List<Item> itemToUpload) {
        Item.Records recordList = item.getRecords();
        int recordNum = 0;
        if (recordList == null) {
            Logger.error(TAG, "addUploadItem records is null");
            return recordNum;
        }
        // checkRecords guarantees non-empty lists and equal sizes for change types and values,
        // which the indexed loop relies on.
        if (!checkRecords(recordList)) {
            return recordNum;
        }
        String tableName = item.getTableName();
        // Upload rows follow the table definition's field order, not the record's; an unknown
        // table yields an empty field list.
        List<String> fieldNameList = getTableFieldList(tableName);
        List<List<Object>> dataContentList = new ArrayList<>();
        List<String> uploadChangeTypes = new ArrayList<>();
        for (int i = 0; i < recordList.getValues().size(); i++) {
            List<Object> dataContent = recordList.getValues().get(i);
            String changeType = recordList.getChangeTypes().get(i);
            // A row with fewer values than field names cannot form a full condition and is
            // skipped; extra trailing values are ignored.
            if (dataContent.size() < recordList.getFieldNames().size()) {
                Logger.error(TAG,
                        "size not match! dataContent size is:%d, requiredFieldNameList size is:%d",
                        dataContent.size(), recordList.getFieldNames().size());
                continue;
            }
            Map<String, Object> condition = new HashMap<>();
            for (int index = 0; index < recordList.getFieldNames().size(); index++) {
                condition.put(recordList.getFieldNames().get(index), dataContent.get(index));
            }
            // A change type is appended only when its row was actually added, keeping
            // uploadChangeTypes index-aligned with dataContentList; e.g. if the middle of three
            // rows finds no local match, two rows and their two types remain.
            int sizeBefore = dataContentList.size();
            handleUploadValue(tableName, fieldNameList, dataContentList, changeType, condition);
            if (dataContentList.size() > sizeBefore) {
                uploadChangeTypes.add(changeType);
            }
        }
        if (dataContentList.isEmpty()) {
            return 0;
        }

        // 将数据添加到记录对象
        Item.Records records = buildUploadRecords(uploadChangeTypes, fieldNameList, dataContentList);

        // 将记录对象添加到Item中并加入待上传列表
        itemToUpload.add(buildUploadItem(tableName, records));
        // The count of rows actually built, not the requested count, feeds the write report.
        return dataContentList.size();
    }

    /**
     * Upload items always carry direction write; only the table name and records are set besides
     * it.
     */
    private Item buildUploadItem(String tableName, Item.Records records) {
        Item item = new Item();

        // 表名
        item.setTableName(tableName);

        // 同步方向设置为写入
        item.setSyncDirection("write");
        item.setRecords(records);
        return item;
    }

    private Item.Records buildUploadRecords(List<String> changeTypeList, List<String> fieldNameList,
            List<List<Object>> dataContentList) {
        Item.Records records = new Item.Records();
        records.setFieldNames(fieldNameList);
        records.setChangeTypes(changeTypeList);
        records.setValues(dataContentList);
        return records;
    }

    /**
     * Enforces exactly one matching property: null reports noSyncProperty, and any other size
     * (zero or duplicates) reports errorPropertySize, each before throwing.
     */
    private void checkSyncProperty(List<SyncProperty> syncPropertyList, String callType) {
        if (syncPropertyList == null) {
            Logger.error(TAG, "get sync property is null");
            reportUtil.kvSyncNotExecute(callType, "read", "noSyncProperty");
            throw new IdsException(IdsStatusCode.SYNC_LOCAL_PROPERTY_ERROR, "get sync property is null");
        }
        if (syncPropertyList.size() != 1) {
            Logger.error(TAG, "get sync property size invalid %d", syncPropertyList.size());
            reportUtil.kvSyncNotExecute(callType, "read", "errorPropertySize");
            throw new IdsException(IdsStatusCode.SYNC_LOCAL_PROPERTY_SIZE_MISMATCH,
                    "get sync property size invalid %d", syncPropertyList.size());
        }
    }

    /**
     * A blank uid throws PARAM_INVALID without a report; a uid that differs from the signed-in one
     * reports hwIdNotSame and throws SYNC_UID_INVALID. An exception from getHwUid itself
     * propagates unchanged.
     */
    private void checkUidValid(String uid, String callType) {
        if (StringUtils.isBlank(uid)) {
            Logger.error(TAG, "uid is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "uid is empty");
        }
        if (!uid.equals(hwIdInfoManager.getHwUid())) {
            Logger.error(TAG, "not current user, deny to sync data");
            reportUtil.kvSyncNotExecute(callType, "read", "hwIdNotSame");
            throw new IdsException(IdsStatusCode.SYNC_UID_INVALID, "check uid failed");
        }
    }

    /**
     * Items from uid and device-id properties come first, then public ones, and they keep that
     * order in the negotiate request.
     */
    private List<Item> getAllItemInLocalDb(List<SyncProperty> allSyncProperty,
            List<SyncProperty> allSyncPropertyForPublic) {
        List<Item> allItemInLocalDb = new ArrayList<>();
        allSyncProperty.forEach(sync -> {
            addSyncIdItem(allItemInLocalDb, sync);
        });
        allSyncPropertyForPublic.forEach(sync -> {
            addPublicTableItem(allItemInLocalDb, sync);
        });
        return allItemInLocalDb;
    }

    private void addSyncIdItem(List<Item> listToAdd, SyncProperty syncPropertyEntity) {
        addItemList(listToAdd, syncPropertyEntity, () -> getItemWithSyncId(syncPropertyEntity));
    }

    private Item getPublicTableItem(SyncProperty syncProperty) {
        return localHelper.getDataSummaryWithTableNameForPublic(syncProperty.getTableName());
    }

    private void addPublicTableItem(List<Item> listToAdd, SyncProperty syncPropertyEntity) {
        addItemList(listToAdd, syncPropertyEntity, () -> getPublicTableItem(syncPropertyEntity));
    }

    /**
     * Maps the negotiate result to the call's outcome: success only for retCode 0, otherwise
     * SYNC_NEGOTIATE_CLOUD_ERROR with the cloud's code and description. It runs last, after local
     * changes and any upload, so a failed negotiation still throws at the end.
     */
    private CommonResponseData getFinalResponse(NegotiateResponse negotiateResponse) {
        if (negotiateResponse.getRetCode() != 0) {
            throw new IdsException(IdsStatusCode.SYNC_NEGOTIATE_CLOUD_ERROR, "retCode:%d, description:%s",
                    negotiateResponse.getRetCode(), negotiateResponse.getDescription());
        }
        return new CommonResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * Credentials are looked up only when containUser is true; failing to get them reports
     * hwIdNotExist and throws SYNC_UID_INVALID before any cloud call. Items are attached as they
     * are, with their scope sync keys and directions.
     */
    private NegotiateRequest getNegotiateRequest(boolean containUser, List<Item> itemToSyncList, String callType) {
        NegotiateRequest request = new NegotiateRequest();
        if (containUser) {
            try {
                HwIdAuthInfo hwIdAuthInfo = hwIdInfoManager.getHwIdAuthInfo();
                request.setUserId(hwIdAuthInfo.getUid());
                request.setUserAt(hwIdAuthInfo.getAccessToken());
            } catch (IdsException exception) {
                reportUtil.kvSyncNotExecute(callType, "read", "hwIdNotExist");
                throw new IdsException(IdsStatusCode.SYNC_UID_INVALID, "get hw id failed");
            }
        }

        // 待同步数据汇总添加到请求对象中
        request.setItems(itemToSyncList);
        return request;
    }

    /**
     * Maps each table name to the number of value rows in its item; items without records are left
     * out, and a table that appears twice keeps the last count.
     */
    private Map<String, Object> getReportAllRecordNum(List<Item> itemToSyncList) {
        Map<String, Object> reportAllRecordNum = new HashMap<>();
        itemToSyncList.forEach(item -> {
            if (item != null && item.getRecords() != null && item.getRecords().getValues() != null) {
                reportAllRecordNum.put(item.getTableName(), item.getRecords().getValues().size());
            }
        });
        return reportAllRecordNum;
    }

    /**
     * Maps every write-direction table to 0, for the report sent when nothing is uploaded.
     */
    private Map<String, Object> getReportNumZeroMap(List<Item> itemToSyncList) {
        Map<String, Object> reportNewRecordNum = new HashMap<>(itemToSyncList.size());
        itemToSyncList.stream()
                .filter(item -> item.getSyncDirection().equals("write"))
                .map(Item::getTableName).collect(Collectors.toList())
                .forEach(tableName -> reportNewRecordNum.put(tableName, 0));
        return reportNewRecordNum;
    }

    private List<String> getTableFieldList(String tableName) {
        TableEntity tableEntity = tableEntityManager.getTableEntity(tableName);
        if (tableEntity == null) {
            Logger.error(TAG, "addUploadItem get table info is null");
            return Collections.emptyList();
        }
        return tableEntity.getAllFields().stream().map(FieldEntity::getName).collect(Collectors.toList());
    }

    /**
     * Fetches the one local row matching values and reorders it into fieldNameList order, with
     * fields missing from the row map as null. Zero or several matches, or a null result, give an
     * empty list, which the caller treats as nothing to upload.
     */
    private List<Object> getUploadSingleLine(String tableName, List<String> fieldNameList, Map<String, Object> values) {
        List<Map<String, Object>> maps = localHelper.query(tableName, values).getDataValues();
        if (maps == null) {
            Logger.error(TAG, "query table %s get null", tableName);
            return Collections.emptyList();
        }
        if (maps.size() != 1) {
            Logger.error(TAG, "query table %s get size is invalid %d", tableName, maps.size());
            return Collections.emptyList();
        }
        return fieldNameList.stream().map(s -> maps.get(0).get(s)).collect(Collectors.toList());
    }

    /**
     * Applies each changed table to the local database and records how many rows it applied;
     * read-direction tables with no changes get 0, so every read table appears in the map.
     */
    private void handleChangedData(Map<String, Object> reportNewRecordNum, List<Item> itemToSyncList,
            List<Item> changedDataSummary) {
        Logger.info(TAG, "handleChangedData");
        if (changedDataSummary != null && !changedDataSummary.isEmpty()) {
            for (Item item : changedDataSummary) {
                int dataSize = updateLocalDataAfterNegotiate(item);
                reportNewRecordNum.put(item.getTableName(), dataSize);
            }
        }
        itemToSyncList.stream()
                .filter(item -> "read".equals(item.getSyncDirection()))
                .map(Item::getTableName).collect(Collectors.toList())
                .forEach(tableName -> {
                    if (!reportNewRecordNum.containsKey(tableName)) {
                        reportNewRecordNum.put(tableName, 0);
                    }
                });
    }

    /**
     * Scope applies only when the property's syncScope string parses as true (case-insensitive,
     * and null counts as false). Scoped properties must be read direction; a scoped property with
     * any other direction throws NOT_SUPPORT_OPERATION.
     */
    private void handleItemWithSyncScope(SyncProperty syncProperty, Item item) {
        if (!Boolean.parseBoolean(syncProperty.getSyncScope())) {
            Logger.info(TAG, "no need to handle item when sync direction is write or sync scope is false");
            return;
        }
        if (!"read".equals(syncProperty.getSyncDirection())) {
            Logger.error(TAG, "write to cloud by sync scope is not support now");
            throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION,
                    "write to cloud by sync scope is not support now");
        }
        Logger.info(TAG, "handleItemWithSyncScope entered sync scope");
        List<Map<String, Object>> syncScopeList = localHelper.getSyncScopeListByTableName(syncProperty.getTableName());
        addScopeToItem(item, syncScopeList);
    }

    /**
     * Applies the cloud's changes row by row: insert and update go to localHelper.update and
     * delete goes to localHelper.delete, each with a condition built from the field names and the
     * row's values.
     */
    private void handleLocalDataAfterNegotiate(String tableName, Item.Records records) {
        // At most 2000 rows are applied per item; a 2500-row response applies rows 0 to 1999 and
        // drops the rest for this round.
        if (records.getValues().size() >= 2000) {
            Logger.info(TAG, "negotiate read data size reaches at maximum 2000");
            records.setValues(records.getValues().subList(0, 2000));
        }
        for (int i = 0; i < records.getValues().size(); i++) {
            List<Object> dataContent = records.getValues().get(i);
            if (dataContent == null) {
                Logger.error(TAG, "dataContent of index %d is null", i);
                continue;
            }
            String changeType = records.getChangeTypes().get(i);
            Map<String, Object> condition = new HashMap<>();
            // Rows with more values than field names are skipped. Shorter rows are allowed and
            // build a condition over the leading fields only; e.g. fields [id,name,ts] with row
            // [7,x] give {id:7,name:x}.
            if (dataContent.size() > records.getFieldNames().size()) {
                Logger.error(TAG, "dataContent size is %d, fieldNameList size is %d",
                        dataContent.size(), records.getFieldNames().size());
                continue;
            }
            for (int index = 0; index < dataContent.size(); index++) {
                condition.put(records.getFieldNames().get(index), dataContent.get(index));
            }
            switch (changeType) {
                case CHANGE_TYPE_INSERT:
                case CHANGE_TYPE_UPDATE:
                    localHelper.update(tableName, condition);
                    break;
                case CHANGE_TYPE_DELETE:
                    localHelper.delete(tableName, condition);
                    break;
                default:
                    Logger.error(TAG, "unknown change type %s", changeType);
                    break;
            }
        }
    }

    private void handleSyncWithDeviceId(List<SyncProperty> allSyncProperty) {
        // 获取同步属性表所有的以设备id为标识的条目
        List<SyncProperty> allSyncPropertyUsingDeviceId = localHelper.getSyncPropertyAllDeviceId();
        if (allSyncPropertyUsingDeviceId != null && !allSyncPropertyUsingDeviceId.isEmpty()) {
            allSyncProperty.addAll(allSyncPropertyUsingDeviceId);
        }
    }

    /**
     * Returns true only when the uid is available and at least one uid-keyed property exists, and
     * only then appends those properties to allSyncProperty.
     */
    private boolean handleSyncWithUid(List<SyncProperty> allSyncProperty) {
        String uid;
        try {
            uid = hwIdInfoManager.getHwUid();
        } catch (IdsException exception) {
            Logger.info(TAG, "get uid failed:%s", exception.getStatusCode());
            return false;
        }

        // 获取同步属性表所有的以uid为标识的条目
        List<SyncProperty> allSyncPropertyUsingUid = localHelper.getSyncPropertyWithSyncId(uid);
        if (allSyncPropertyUsingUid == null || allSyncPropertyUsingUid.isEmpty()) {
            Logger.info(TAG, "no uid sync property");
            return false;
        }
        allSyncProperty.addAll(allSyncPropertyUsingUid);
        return true;
    }

    /**
     * True when any value in any sync key map of any item has a string form equal to the current
     * uid, and false when no uid is available; this decides whether credentials go with the
     * requests.
     */
    private boolean isItemsContainUser(List<Item> syncList) {
        String uid;
        try {
            uid = hwIdInfoManager.getHwUid();
        } catch (IdsException e) {
            Logger.error(TAG, "isItemsContainUser get hw id failed");
            return false;
        }
        return syncList.stream()
                .map(Item::getSyncKeys)
                .flatMap(Collection::stream)
                .map(Map::entrySet)
                .flatMap(Collection::stream)
                .map(Map.Entry::getValue)
                .anyMatch(value -> value.toString().equals(uid));
    }

    /**
     * Builds upload items for each requested table and records each one's queued row count, then
     * fills in 0 for write-direction tables the cloud did not ask for.
     */
    private void handleUploadItem(List<Item> itemToUpload, Map<String, Object> reportNewRecordNum,
            List<Item> requiredDataSummary, List<Item> itemToSyncList) {
        Logger.info(TAG, "handleUploadItem");
        for (Item item : requiredDataSummary) {
            int size = addUploadItem(item, itemToUpload);
            reportNewRecordNum.put(item.getTableName(), size);
        }
        itemToSyncList.stream()
                .filter(item -> item.getSyncDirection().equals("write"))
                .map(Item::getTableName).collect(Collectors.toList())
                .forEach(tableName -> {
                    if (!reportNewRecordNum.containsKey(tableName)) {
                        reportNewRecordNum.put(tableName, 0);
                    }
                });
    }

    /**
     * Insert and update rows are re-read from the local table so the full current row is sent, and
     * a row no longer found is dropped. Delete rows are built from the condition itself in table
     * field order, with absent fields as null; e.g. fields [id,name] and condition {id:7} give
     * [7,null].
     */
    private void handleUploadValue(String tableName, List<String> fieldNameList, List<List<Object>> dataContentList,
            String changeType, Map<String, Object> condition) {
        List<Object> innerDataContent;
        switch (changeType) {
            case CHANGE_TYPE_INSERT:
            case CHANGE_TYPE_UPDATE:
                // 查询本地表中对应的数据
                List<Object> dataContent = getUploadSingleLine(tableName, fieldNameList, condition);
                if (dataContent.isEmpty()) {
                    return;
                }
                dataContentList.add(dataContent);
                break;
            case CHANGE_TYPE_DELETE:
                innerDataContent = new ArrayList<>();
                for (String fieldName : fieldNameList) {
                    innerDataContent.add(condition.get(fieldName));
                }
                dataContentList.add(innerDataContent);
                break;
            default:
                Logger.error(TAG, "unknown change type %s", changeType);
                break;
        }
    }

    /**
     * Valid records need non-empty field names, change types and values, and exactly as many
     * change types as value rows; the callers check the field name count for each row.
     */
    private boolean checkRecords(Item.Records records) {
        if (records.getFieldNames() == null || records.getFieldNames().isEmpty()) {
            Logger.error(TAG, "fieldNameList is empty");
            return false;
        }
        if (records.getChangeTypes() == null || records.getChangeTypes().isEmpty()) {
            Logger.error(TAG, "changeTypeList is empty");
            return false;
        }
        if (records.getValues() == null || records.getValues().isEmpty()) {
            Logger.error(TAG, "values is empty");
            return false;
        }
        if (records.getChangeTypes().size() != records.getValues().size()) {
            Logger.error(TAG, "changeTypeList size is:%d, dataContentList size is:%d",
                    records.getChangeTypes().size(), records.getValues().size());
            return false;
        }
        return true;
    }

    private Item getItemWithSyncId(SyncProperty syncPropertyEntity) {
        return localHelper.getDataSummaryWithSyncId(syncPropertyEntity.getTableName(),
                syncPropertyEntity.getSyncId());
    }

    /**
     * Reports a not-executed write with zero counts for write tables and the cloud result text,
     * then returns the negotiate outcome, which can still throw.
     */
    private CommonResponseData notNeedUpload(NegotiateResponse negotiateResponse, String callType,
            List<Item> itemToSyncList) {
        Logger.info(TAG, "no need to upload");
        String cloudResultStr = "retCode:" + negotiateResponse.getRetCode() +
                ",desc:" + negotiateResponse.getDescription();
        reportUtil.kvSyncNotExecute(callType, "write",
                "noSyncProperty" + ",cloudResult:" + cloudResultStr, getReportNumZeroMap(itemToSyncList));
        return getFinalResponse(negotiateResponse);
    }

    /**
     * The negotiate request goes out first, and changed data is applied locally before the read
     * report. The read is reported even on a nonzero retCode, which becomes an exception only at
     * the end of uploadAfterNegotiate.
     */
    private CommonResponseData sync(List<Item> itemToSyncList, boolean containUser, String callType) {
        Logger.info(TAG, "sync");

        // 获取协商需要的request
        NegotiateRequest request = getNegotiateRequest(containUser, itemToSyncList, callType);

        // 调用协商接口
        NegotiateResponse negotiateResponse = cloudHelper.negotiate(request, callType);

        // 获取协商后需要更新到本地数据库的数据汇总
        List<Item> changedDataSummary = negotiateResponse.getChangedData();

        // 更新本地数据库并记录更新数量
        Map<String, Object> reportNewRecordNum = new HashMap<>();
        // Runs even when retCode is nonzero, as long as changed data is present.
        handleChangedData(reportNewRecordNum, itemToSyncList, changedDataSummary);

        // 上报读取数量
        Map<String, Object> reportAllRecordNum = getReportAllRecordNum(itemToSyncList);
        Logger.info(TAG, "reportAllRecordNum:%s, reportNewRecordNum:%s", reportAllRecordNum.toString(),
                reportNewRecordNum.toString());

        // 如果云侧返回失败则上报协商失败情况
        int retCode = negotiateResponse.getRetCode();
        if (retCode != 0) {
            String errorMsg = String.format(Locale.ENGLISH, "negotiate failed,retCode:%d,description:%s",
                    retCode, negotiateResponse.getDescription());
            Logger.error(TAG, errorMsg);
            reportUtil.kvSyncError(callType, "read", reportAllRecordNum, errorMsg);
        } else {
            reportUtil.kvSyncSuccess(callType, "read", reportAllRecordNum);
        }

        // 根据协商结果上传数据
        return uploadAfterNegotiate(containUser, negotiateResponse, callType, itemToSyncList);
    }

    /**
     * Returns the size of getValues after applying, which also counts rows skipped inside
     * handleLocalDataAfterNegotiate; null or invalid records count 0.
     */
    private int updateLocalDataAfterNegotiate(Item item) {
        int size = 0;
        Item.Records records = item.getRecords();
        if (records == null) {
            Logger.error(TAG, "updateLocalDataWithItem get records is null");
            return size;
        }
        if (!checkRecords(records)) {
            return size;
        }
        handleLocalDataAfterNegotiate(item.getTableName(), records);
        return records.getValues().size();
    }

    /**
     * Uploads only what the cloud listed in requiredDataSummary; when nothing is requested or no
     * row could be built, it falls back to notNeedUpload.
     */
    private CommonResponseData uploadAfterNegotiate(boolean containUser, NegotiateResponse negotiateResponse,
            String callType, List<Item> itemToSyncList) {
        // 获取需要上传的数据汇总
        List<Item> requiredDataSummary = negotiateResponse.getRequiredDataSummary();

        // 如果不需要上传则直接返回
        if (requiredDataSummary == null || requiredDataSummary.isEmpty()) {
            return notNeedUpload(negotiateResponse, callType, itemToSyncList);
        }

        // 将待协商数据汇总对应数量添加到上传数据中
        List<Item> itemToUpload = new ArrayList<>();
        Map<String, Object> reportNewRecordNum = new HashMap<>(itemToSyncList.size());
        handleUploadItem(itemToUpload, reportNewRecordNum, requiredDataSummary, itemToSyncList);

        // 如果没有需要上传的则直接返回
        if (itemToUpload.isEmpty()) {
            return notNeedUpload(negotiateResponse, callType, itemToSyncList);
        }

        // 构造上传请求
        UploadRequest uploadRequest = new UploadRequest();
        // Unlike getNegotiateRequest, a credential lookup failure here propagates without a
        // hwIdNotExist report.
        if (containUser) {
            HwIdAuthInfo hwIdAuthInfo = hwIdInfoManager.getHwIdAuthInfo();
            uploadRequest.setUserId(hwIdAuthInfo.getUid());
            uploadRequest.setUserAt(hwIdAuthInfo.getAccessToken());
        }
        uploadRequest.setItems(itemToUpload);
        BaseCloudResponse uploadRsp = cloudHelper.upload(uploadRequest, callType);

        // 上报更新
        int retCode = uploadRsp.getRetCode();
        // A failed upload reports a write error with the per-table counts and throws
        // SYNC_UPLOAD_CLOUD_ERROR, so the negotiate result is never examined.
        if (retCode != 0) {
            String errorMsg = String.format(Locale.ENGLISH, "upload failed, retCode:%d, description:%s",
                    retCode, uploadRsp.getDescription());
            Logger.error(TAG, errorMsg);
            reportUtil.kvSyncError(callType, "write", reportNewRecordNum, errorMsg);
            throw new IdsException(IdsStatusCode.SYNC_UPLOAD_CLOUD_ERROR, errorMsg);
        }
        reportUtil.kvSyncSuccess(callType, "write", reportNewRecordNum);
        // A successful upload still ends in a negotiate error if the negotiate retCode was
        // nonzero.
        return getFinalResponse(negotiateResponse);
    }
}
