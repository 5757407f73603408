/*
 * Implements local key-value insert, query, update and delete by turning each request into a
 * resolver call on the URI for the record's data type and cloud uid. Subclasses supply column
 * values, selections and sort order through the abstract get…MethodData hooks, and build the query
 * response in handleQueryResult. This class checks the main data, turns an absent hook result into
 * an error and checks the resolver's result. Insert signals failure by returning -1, while query,
 * update and delete throw IdsException.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.text.TextUtils;

import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.dao.bean.InsertMethodData;
import com.huawei.ids.core.data.dao.bean.QueryMethodData;
import com.huawei.ids.core.data.dao.bean.UpdateMethodData;
import com.huawei.ids.core.data.dao.kv.IKvDataDao;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Optional;

/**
 * KV端侧实现类
 */
public abstract class BaseKvLocalDao implements IKvDataDao {
    private static final String TAG = "BaseKvLocalDao";
    /**
     * Resolved once per instance from the current container and shared with subclasses.
     */
    protected final IResolver resolver = Container.getCurrent().getComponent(IResolver.class);

    @Override
    public long insert(KvEntitiesMetadata entitiesMetadata, KvMainData mainData, KvControls controls,
            CoreCallback callback, String cloudUid) {
        // -1 is returned when mainData is null or the subclass supplies no insert data. Otherwise
        // the resolver's insert result is returned, widened to long.
        Integer columnId = -1;
        if (mainData == null) {
            Logger.error(TAG, "insert: mainData is invalid");
            return columnId.longValue();
        }
        Optional<InsertMethodData> insertMethodData = getInsertMethodData(mainData, controls);
        columnId = insertMethodData
                .map(insertData -> insertValues(mainData, cloudUid, insertData))
                .orElse(columnId);
        return columnId.longValue();
    }

    @Override
    public IdsKvResponseData query(KvEntitiesMetadata entitiesMetadata, KvMainData mainData, KvControls controls,
            CoreCallback callback, String cloudUid) {
        if (mainData == null) {
            Logger.error(TAG, "query: mainData is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "mainData is null");
        }
        // An absent query description is reported as a database error, whereas a null mainData is
        // a parameter error.
        Optional<QueryMethodData> queryOptional = getQueryMethodData(entitiesMetadata, mainData, controls);
        if (!queryOptional.isPresent()) {
            Logger.error(TAG, "query: get query method failed");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "get query method failed");
        }
        IUri uri = Contract.getUri(mainData.getDataType(), cloudUid);
        RowValues cursor = resolver.query(uri, queryOptional.get().getTargetField(), queryOptional.get().getSelection(),
                queryOptional.get().getSelectionArgs().orElse(null), queryOptional.get().getSortOrder());
        IdsKvResponseData kvResponseData = handleQueryResult(cursor);
        // The cursor is closed right after handleQueryResult builds the response, so a subclass
        // must copy out all the data it needs rather than keep the cursor.
        DaoUtil.closeCursor(cursor);
        return kvResponseData;
    }

    @Override
    public IdsKvResponseData update(KvEntitiesMetadata entitiesMetadata, KvMainData mainData, KvControls controls,
            CoreCallback callback, String cloudUid) {
        // Update also demands a non-empty value, whereas insert, query and delete check only that
        // mainData is non-null.
        if (mainData == null || mainData.getIdsDataValues() == null
                || TextUtils.isEmpty(mainData.getIdsDataValues().getValue())) {
            Logger.error(TAG, "update: mainData is invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "mainData is invalid");
        }
        Optional<UpdateMethodData> updateOptional = getUpdateMethodData(mainData, controls);
        if (!updateOptional.isPresent()) {
            Logger.error(TAG, "update: get update method failed");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "get update method failed");
        }
        UpdateMethodData update = updateOptional.get();
        IUri uri = Contract.getUri(mainData.getDataType(), cloudUid);
        int updateCount = resolver.update(uri, update.getColumnValues(), update.getSelection(),
                update.getSelectionArgs());
        // Only a negative count fails, so zero rows updated still returns SUCCEED.
        if (updateCount <= -1) {
            Logger.error(TAG, "update: data local update result error");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "data local update result error");
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED);
    }

    @Override
    public IdsKvResponseData delete(KvEntitiesMetadata entitiesMetadata, KvMainData mainData, KvControls controls,
            CoreCallback callback, String cloudUid) {
        if (mainData == null) {
            Logger.error(TAG, "delete: mainData is invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "mainData is invalid");
        }
        Optional<DeleteMethodData> deleteOptional = getDeleteMethodData(entitiesMetadata, mainData, controls);
        if (!deleteOptional.isPresent()) {
            Logger.error(TAG, "delete: get delete method failed");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "get delete method failed");
        }
        DeleteMethodData delete = deleteOptional.get();
        IUri uri = Contract.getUri(mainData.getDataType(), cloudUid);
        int deleteCount = resolver.delete(uri, delete.getSelection(), delete.getSelectionArgs());
        // Only exactly -1 fails, so zero rows deleted, meaning nothing matched, still returns
        // SUCCEED.
        if (deleteCount == -1) {
            Logger.error(TAG, "data local delete result error");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION, "data local delete result error");
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED);
    }

    /**
     * These hooks are package-private, so only subclasses in this package can implement them.
     */
    abstract Optional<QueryMethodData> getQueryMethodData(KvEntitiesMetadata entitiesMetadata, KvMainData mainData,
            KvControls controls);

    abstract Optional<InsertMethodData> getInsertMethodData(KvMainData mainData, KvControls controls);

    abstract Optional<UpdateMethodData> getUpdateMethodData(KvMainData mainData, KvControls controls);

    abstract Optional<DeleteMethodData> getDeleteMethodData(KvEntitiesMetadata entitiesMetadata, KvMainData mainData,
            KvControls controls);

    /**
     * Receives the still-open cursor, which query closes after this returns.
     */
    abstract IdsKvResponseData handleQueryResult(RowValues cursor);

    private Integer insertValues(KvMainData mainData, String cloudUid, InsertMethodData insertData) {
        return resolver.insert(Contract.getUri(mainData.getDataType(), cloudUid), insertData.getColumnValues());
    }
}
