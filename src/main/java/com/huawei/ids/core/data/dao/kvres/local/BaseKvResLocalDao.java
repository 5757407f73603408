/*
 * Stores, reads, updates and deletes KV resource rows in the local database through the shared
 * resolver, using the request's data type as the table name and its entity keys as column filters.
 * Each public operation checks mainData, builds a method-data bean with table name, selection,
 * selection args and content values, resolves a Uri through Contract.getUri, and then calls the
 * resolver. Key names are checked against the KvContract table-info whitelist before they are
 * joined into selection text. Query rows go to handleQueryResult, which subclasses override. Build
 * failures raise IdsException with DATABASE_EXCEPTION, except in insert, which returns -1.
 */
package com.huawei.ids.core.data.dao.kvres.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.QueryMethodData;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.dao.kv.KvContract;
import com.huawei.ids.core.data.dao.kvres.IKvResDao;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KVRes local data dao
 */
public class BaseKvResLocalDao implements IKvResDao {
    private static final String TAG = "BaseKvResLocalDao";
    /**
     * entities selection split number
     */
    protected static final int ENTITIES_SELECTION_SPLIT_NUM = 5;
    /**
     * data resolver
     */
    protected final IResolver resolver = Container.getCurrent().getComponent(IResolver.class);

    /**
     * Resolves the Uri from the data type and the caller's path and returns the resolver's insert
     * result unchanged; insert widens it to long.
     */
    private Integer insertRow(KvMainData mainData, String uri, InsertMethodData insertMethodData) {
        IUri uriObj = Contract.getUri(mainData.getDataType(), uri);
        return resolver.insert(uriObj, insertMethodData.getColumnValues());
    }

    /**
     * When mainData has no entity keys, only the table name is set and no selection or args are
     * built. Otherwise the keys must pass the whitelist, and business is always added to the
     * filter.
     */
    private Optional<DeleteMethodData> getDeleteMethodData(KvMainData mainData,
        KvEntitiesMetadata entitiesMetadata) {
        Logger.info(TAG, "BaseKvResLocalDao get delete method data");
        String tableName = mainData.getDataType();
        DeleteMethodData deleteMethodData = new DeleteMethodData();
        deleteMethodData.setTableName(tableName);
        if (isContainKeys(mainData)) {
            // key names go into the selection text, so only allowed column names pass
            if (!tableInfoWhiteListCheck(tableName, mainData.getEntitiesKeys())) {
                return Optional.empty();
            }
            // Both calls pass true, so getBusiness runs. A request without a business in its
            // extension JSON throws PARAM_INVALID here rather than producing an empty Optional.
            Optional<String> selection = getSelection(mainData, entitiesMetadata, true);
            Optional<String[]> selectionArgs = getSelectionArgs(mainData, entitiesMetadata, true);
            if (!selection.isPresent() || !selectionArgs.isPresent()) {
                return Optional.empty();
            }
            deleteMethodData.setSelection(selection.get());
            deleteMethodData.setSelectionArgs(selectionArgs.get());
        }
        return Optional.of(deleteMethodData);
    }

    /**
     * Wraps the Android ContentValues in AndroidColumnValues for the resolver; an empty result
     * from getContentValues makes insert return -1.
     */
    private Optional<InsertMethodData> getInsertMethodData(KvMainData mainData,
        KvEntitiesMetadata entitiesMetadata) {
        Logger.info(TAG, "BaseKvResLocalDao get insert method data");
        Optional<ContentValues> contentValues = getContentValues(mainData, entitiesMetadata);
        if (!contentValues.isPresent()) {
            Logger.error(TAG, "content values check error");
            return Optional.empty();
        }
        InsertMethodData insertMethodData = new InsertMethodData();
        insertMethodData.setTableName(mainData.getDataType());
        insertMethodData.setColumnValues(new AndroidColumnValues(contentValues.get()));
        return Optional.of(insertMethodData);
    }

    /**
     * Target fields come from KvContract by table name and are null for a table the map does not
     * list. Selection is built only when entity keys exist, and business is included only when
     * isContainBusiness is true.
     */
    private Optional<QueryMethodData> getQueryMethodData(KvMainData mainData, KvEntitiesMetadata entitiesMetadata,
        KvControls controlParamValues, boolean isContainBusiness) {
        Logger.info(TAG, "BaseKvResLocalDao getQueryMethodData called");
        String tableName = mainData.getDataType();
        QueryMethodData queryMethodData = new QueryMethodData();
        queryMethodData.setTableName(tableName);
        String[] targetFields = KvContract.getTargetFieldsMap().get(tableName);
        queryMethodData.setTargetField(targetFields);
        if (isContainKeys(mainData)) {
            boolean checkResult = tableInfoWhiteListCheck(tableName, mainData.getEntitiesKeys());
            if (!checkResult) {
                return Optional.empty();
            }
            Optional<String> selection = getSelection(mainData, entitiesMetadata, isContainBusiness);
            Optional<String[]> selectionArgs = getSelectionArgs(mainData, entitiesMetadata, isContainBusiness);
            if (TextUtils.isEmpty(tableName) || !selection.isPresent() || !selectionArgs.isPresent()) {
                return Optional.empty();
            }
            queryMethodData.setSelection(selection.get());
            queryMethodData.setSelectionArgs(selectionArgs.get());
        }
        // Both values default to 0, so a null KvControls, or a limit of 0 or less, leaves the sort
        // order unset and the query unpaged.
        int limit = 0;
        int cursor = 0;
        if (controlParamValues != null) {
            limit = controlParamValues.getLimit();
            cursor = controlParamValues.getNextCursor();
        }
        // A cursor of 20 with a limit of 10 gives the sort order {"limit":"20,10"}, that is,
        // offset first and then count. Locale.ENGLISH keeps the digits ASCII.
        if (limit > 0 && cursor >= 0) {
            JSONObject sortGrammar = new JSONObject();
            try {
                sortGrammar.put("limit", String.format(Locale.ENGLISH, "%d,%d", cursor, limit));
            } catch (JSONException e) {
                // If the put fails, the empty object "{}" is still set as the sort order below.
                Logger.error(TAG, "JSONException");
            }
            queryMethodData.setSortOrder(sortGrammar.toString());
        }
        return Optional.of(queryMethodData);
    }

    /**
     * The whitelist check returns false for empty keys, so an update always carries a selection.
     * The steps run in this order: whitelist, then selection and args, then content values, and
     * the first failure returns empty.
     */
    private Optional<UpdateMethodData> getUpdateMethodData(KvMainData mainData, KvEntitiesMetadata entitiesMetadata) {
        Logger.info(TAG, "get update method data");
        boolean checkResult = tableInfoWhiteListCheck(mainData.getDataType(), mainData.getEntitiesKeys());
        if (!checkResult) {
            return Optional.empty();
        }
        Optional<String> selection = getSelection(mainData, entitiesMetadata, true);
        Optional<String[]> selectionArgs = getSelectionArgs(mainData, entitiesMetadata, true);
        if (!selection.isPresent() || !selectionArgs.isPresent()) {
            Logger.error(TAG, "selection or selection args check error");
            return Optional.empty();
        }
        Optional<ContentValues> contentValues = getContentValues(mainData, entitiesMetadata);
        if (!contentValues.isPresent()) {
            Logger.error(TAG, "content values check error");
            return Optional.empty();
        }
        UpdateMethodData updateMethodData = new UpdateMethodData();
        updateMethodData.setTableName(mainData.getDataType());
        updateMethodData.setColumnValues(new AndroidColumnValues(contentValues.get()));
        updateMethodData.setSelection(selection.get());
        updateMethodData.setSelectionArgs(selectionArgs.get());
        return Optional.of(updateMethodData);
    }

    /**
     * Treats null and empty maps alike; callers use this to choose between a keyed and an unkeyed
     * operation.
     */
    private boolean isContainKeys(KvMainData mainData) {
        Map<String, String> entitiesKeys = mainData.getEntitiesKeys();
        return entitiesKeys != null && !entitiesKeys.isEmpty();
    }

    /**
     * Returns false for an empty table name, empty keys, or a table with no allowed set. Otherwise
     * every key must be in the table's allowed set; with {res_id, domain} allowed, the keys
     * {res_id, name} fail.
     */
    private boolean tableInfoWhiteListCheck(String tableName, Map<String, String> entitiesKeys) {
        Logger.info(TAG, "table info white list check");
        if (TextUtils.isEmpty(tableName) || (entitiesKeys == null) || entitiesKeys.isEmpty()) {
            return false;
        }
        Set<String> allowEntitiesKeys = KvContract.getTableinfoMap().get(tableName);
        if (allowEntitiesKeys == null || allowEntitiesKeys.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> entitiesKeysEntry : entitiesKeys.entrySet()) {
            if (!allowEntitiesKeys.contains(entitiesKeysEntry.getKey())) {
                return false;
            }
        }
        Logger.info(TAG, "check done");
        return true;
    }

    @Override
    public IdsKvResponseData delete(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, String uriPath) {
        Logger.info(TAG, "BaseKvResLocalDao delete called");
        if (mainData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "mainData is invalid");
        }
        Optional<DeleteMethodData> deleteMethodData = getDeleteMethodData(mainData, entitiesMetadata);
        if (!deleteMethodData.isPresent()) {
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "get delete method failed");
        }

        IUri uri = Contract.getUri(mainData.getDataType(), uriPath);
        int deleteResult = resolver.delete(uri, deleteMethodData.get().getSelection(),
                deleteMethodData.get().getSelectionArgs());

        // Only -1 counts as failure; a result of 0 rows deleted is still reported as SUCCEED.
        if (deleteResult == -1) {
            Logger.info(TAG, "data local delete result error");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "data local delete result error");
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * get business.
     *
     * @param mainData main data.
     * @return business
     * @throws IdsException if business is empty
     */
    protected String getBusiness(KvMainData mainData) {
        // Parses the extension JSON into a map and returns the toString of its "business" entry. A
        // missing or blank JSON or business value throws PARAM_INVALID, so every caller that adds
        // business can fail with that code.
        String errorMessage = "business is empty";
        if (mainData.getIdsDataValues() == null || StringUtils.isBlank(mainData.getIdsDataValues()
                .getExtensionJson())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, errorMessage);
        }
        Map<String, Object> extensionInfo = GsonUtil.parseStrToObject(mainData
                .getIdsDataValues().getExtensionJson(), HashMap.class);
        Object business = extensionInfo.get("business");
        if (business == null || StringUtils.isBlank(business.toString())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, errorMessage);
        }
        return business.toString();
    }

    /**
     * get content values
     *
     * @param mainData main data
     * @param entitiesMetadata entities metadata
     * @return optional of content values
     * @throws IdsException IdsException
     */
    protected Optional<ContentValues> getContentValues(KvMainData mainData, KvEntitiesMetadata entitiesMetadata) {
        // The value of idsDataValues must be non-empty, but only the entity key columns and
        // business are written into the content values.
        Logger.info(TAG, "BaseKvResLocalDao getContentValues called");
        ContentValues contentValues = new ContentValues();
        Map<String, String> entitiesKeys = mainData.getEntitiesKeys();
        KvMainData.IdsDataValues idsDataValues = mainData.getIdsDataValues();
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null
                || TextUtils.isEmpty(idsDataValues.getValue())) {
            return Optional.empty();
        }
        for (Map.Entry<String, String> entitiesKeysEntry : entitiesKeys.entrySet()) {
            contentValues.put(entitiesKeysEntry.getKey(), entitiesKeysEntry.getValue());
        }
        // Written after the keys, so it replaces any entity key that is also named business.
        contentValues.put("business", getBusiness(mainData));
        return Optional.of(contentValues);
    }

    /**
     * get selection
     *
     * @param mainData main data
     * @param entitiesMetadata metadata with entities and keys
     * @param isContainBusiness flag of containing business
     * @return selection
     */
    protected Optional<String> getSelection(KvMainData mainData, KvEntitiesMetadata entitiesMetadata,
                                            boolean isContainBusiness) {
        // Copies the keys so that adding business does not change the caller's map. Keys {res_id}
        // plus business give "res_id = ? and business = ? and ", and cutting the last 5 characters
        // (" and ") leaves "res_id = ? and business = ?", in HashMap iteration order.
        Map<String, String> entitiesKeys = new HashMap<>(mainData.getEntitiesKeys());
        if (isContainBusiness) {
            entitiesKeys.put("business", getBusiness(mainData));
        }
        if (entitiesKeys.isEmpty()) {
            return Optional.empty();
        }
        StringBuilder selection = new StringBuilder();
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            selection.append(entry.getKey());
            selection.append(" = ? and ");
        }
        // strip the trailing " and "
        int subStringTailLength = ENTITIES_SELECTION_SPLIT_NUM;
        return Optional.of(selection.substring(0, selection.length() - subStringTailLength));
    }

    /**
     * get selection args
     *
     * @param mainData main data
     * @param entitiesMetadata metadata with entities and keys
     * @param isContainBusiness flag of containing business
     * @return selection args
     */
    protected Optional<String[]> getSelectionArgs(KvMainData mainData, KvEntitiesMetadata entitiesMetadata,
                                                  boolean isContainBusiness) {
        // Builds the map the same way as getSelection, from the same source map and the same put,
        // so the iteration order matches. As a result, the value at each index pairs with the
        // placeholder at the same position in the selection.
        Map<String, String> entitiesKeys = new HashMap<>(mainData.getEntitiesKeys());
        if (isContainBusiness) {
            entitiesKeys.put("business", getBusiness(mainData));
        }
        if (entitiesKeys.isEmpty()) {
            return Optional.empty();
        }
        List<String> selectionArgList = new ArrayList<>(entitiesKeys.size());
        for (Map.Entry<String, String> entitiesKeysEntry : entitiesKeys.entrySet()) {
            selectionArgList.add(entitiesKeysEntry.getValue());
        }
        return Optional.of(selectionArgList.toArray(new String[selectionArgList.size()]));
    }

    /**
     * handle query result
     *
     * @param queryResult query result
     * @param isContainBusiness flag of containing business
     * @return IdsKvResponseData
     */
    protected IdsKvResponseData handleQueryResult(RowValues queryResult, boolean isContainBusiness) {
        return new IdsKvResponseData(IdsStatusCode.NOT_SUPPORT_OPERATION);
    }

    @Override
    public long insert(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, String uriPath) {
        Logger.info(TAG, "BaseKvResLocalDao insert called");
        if (mainData == null) {
            return -1;
        }
        Optional<InsertMethodData> methodDataOpt = getInsertMethodData(mainData, entitiesMetadata);
        Integer result = methodDataOpt.map(data -> insertRow(mainData, uriPath, data)).orElse(-1);
        return result;
    }

    @Override
    public IdsKvResponseData query(KvMainData mainData, KvEntitiesMetadata entitiesMetadata,
        KvControls controlParamValues, boolean isContainBusiness, String uriPath) {
        Logger.info(TAG, "BaseKvResLocalDao query called");
        if (mainData == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "mainData is null");
        }
        Optional<QueryMethodData> queryMethodData = getQueryMethodData(mainData, entitiesMetadata, controlParamValues,
                isContainBusiness);
        if (!queryMethodData.isPresent()) {
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "get query method failed");
        }
        IUri uri = Contract.getUri(mainData.getDataType(), uriPath);
        // Selection args are null when the request has no entity keys, matching the unset
        // selection.
        RowValues queryResult = resolver.query(uri, queryMethodData.get().getTargetField(),
                queryMethodData.get().getSelection(), queryMethodData.get().getSelectionArgs().orElse(null),
                queryMethodData.get().getSortOrder());
        IdsKvResponseData result = handleQueryResult(queryResult, isContainBusiness);
        // Runs after handleQueryResult has finished reading the rows, so the cursor is open for
        // the whole loop.
        DaoUtil.closeCursor(queryResult);
        return result;
    }

    @Override
    public IdsKvResponseData update(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, String uriPath) {
        Logger.info(TAG, "BaseKvResLocalDao update called");
        if (mainData == null || mainData.getIdsDataValues() == null
                || TextUtils.isEmpty(mainData.getIdsDataValues().getValue())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "mainData is invalid");
        }
        Optional<UpdateMethodData> updateMethodData = getUpdateMethodData(mainData, entitiesMetadata);
        if (!updateMethodData.isPresent()) {
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "get update method failed");
        }
        IUri uri = Contract.getUri(mainData.getDataType(), uriPath);
        int updateResult = resolver.update(uri, updateMethodData.get().getColumnValues(),
                updateMethodData.get().getSelection(), updateMethodData.get().getSelectionArgs());
        // Any negative count counts as failure; 0 rows updated is still reported as SUCCEED.
        if (updateResult <= -1) {
            Logger.info(TAG, "data local update result error");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "data local update result error");
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED);
    }

    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData curResPonseData, KvMainData mainData,
                                       KvEntitiesMetadata entitiesMetadata) {
        // The base DAO never reports equality; KvResLocalEntitiesDataDao overrides this.
        return false;
    }
}
