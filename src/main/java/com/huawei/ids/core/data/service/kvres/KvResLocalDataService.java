/*
 * Keeps two local tables in step for kvres records: a res table reached through the "kvRes" DAO
 * factory and a data table reached through the "kv" factory, both chosen from dataTypeMap by the
 * request's data type. The public delete and update parse and check the KvRequestData from Params,
 * read the entity metadata and the "protectLevel" string, then call a handler that runs under a
 * class-wide lock. Delete removes the res row and clears the data table only once no matching res
 * rows remain. Update makes sure a data-table row exists, then inserts or updates the res row. The
 * handlers rewrite the request's data type in place each time they switch tables, so which table a
 * DAO call sees depends on the order of these steps.
 */
package com.huawei.ids.core.data.service.kvres;

import android.text.TextUtils;
import android.util.Pair;

import com.huawei.ids.core.data.dao.kv.IKvDataDao;
import com.huawei.ids.core.data.dao.kvres.IKvResDao;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.utils.GenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvResponseData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description: 本地kvres数据服务
 */
public class KvResLocalDataService implements IKvResDataService {
    private static final String TAG = "KvResLocalDataService";

    /**
     * Maps each accepted request data type to a pair of table names: first is the data table used
     * with the kv DAO and second is the res table used with the kvRes DAO. For example
     * "t_entities_res_coop_reg" gives first "t_entities_res_datas" and second
     * "t_entities_res_coop_reg", so the incoming type is also the res table name. Any type not
     * listed here is rejected by both handlers with PARAM_INVALID.
     */
    private static final Map<String, Pair<String, String>> dataTypeMap = new HashMap<String, Pair<String, String>>() {
        {
            put("t_entities_res_coop_reg",
                    new Pair<>("t_entities_res_datas", "t_entities_res_coop_reg"));
            put("t_entities_coop_support_mobile_download",
                    new Pair<>("t_entities_support_mobile_download", "t_entities_coop_support_mobile_download"));
        }
    };

    /**
     * Requires the extension JSON to be non-blank and to parse into a map whose "business" entry
     * is non-null with non-blank text; otherwise throws PARAM_INVALID. Callers must already have
     * checked that getIdsDataValues() is non-null, as both request readers do before calling this.
     */
    private void checkExtensionJson(KvMainData kvMainData) throws IdsException {
        if (StringUtils.isBlank(kvMainData.getIdsDataValues().getExtensionJson())) {
            Logger.error(TAG, "check extension json failed, extension json is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID,
                    "check extension json failed, extension json is empty");
        }

        Map<String, Object> extensionMap = GsonUtil.parseStrToObject(kvMainData.getIdsDataValues().getExtensionJson(),
                HashMap.class);
        // Only "business" is checked, and only through its toString() text, so any non-blank JSON
        // value passes.
        Object business = extensionMap.get("business");
        if (business == null || StringUtils.isBlank(business.toString())) {
            Logger.error(TAG, "checkBusiness failed, business is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "checkBusiness failed, business is empty");
        }
    }

    private Params generateResponseParams(IdsKvResponseData kvResponseData) {
        return GenerateResponseUtil.generateKvParams(kvResponseData);
    }

    /**
     * Picks the local res-table DAO by the pair's second name; the cast assumes the "kvRes"
     * factory returns an IKvResDao for that name.
     */
    private IKvResDao getCoopResDao(Pair<String, String> table) {
        return (IKvResDao) DaoFactory.getDaoFactory("kvRes").getDao("local", table.second);
    }

    private KvRequestData getDeleteRequestData(Params params) {
        Logger.info(TAG, "getDeleteRequestData called");
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvRequestData kvRequestData = (KvRequestData) parseParamsUtil.getPackable(params, "idsrequestdata");

        // Delete needs main data, a non-empty data type and a values object, but unlike update it
        // accepts a blank value, since nothing is written.
        if (kvRequestData.getKvMainData() == null || TextUtils.isEmpty(kvRequestData.getKvMainData().getDataType())
                || kvRequestData.getKvMainData().getIdsDataValues() == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
        }
        checkExtensionJson(kvRequestData.getKvMainData());
        return kvRequestData;
    }

    private KvEntitiesMetadata getEntitiesMetaData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        return (KvEntitiesMetadata) parseParamsUtil.getPackable(params, "idsentitiesmetadata");
    }

    /**
     * Picks the local data-table DAO by the pair's first name.
     */
    private IKvDataDao getKvDataDao(Pair<String, String> table) {
        return (IKvDataDao) DaoFactory.getDaoFactory("kv").getDao("local", table.first);
    }

    private KvRequestData getUpdateRequestData(Params params) {
        Logger.info(TAG, "getUpdateRequestData called");
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvRequestData kvRequestData = (KvRequestData) parseParamsUtil.getPackable(params, "idsrequestdata");

        // Update also requires a non-blank value, because both update steps may insert it as a new
        // row.
        if (kvRequestData.getKvMainData() == null || TextUtils.isEmpty(kvRequestData.getKvMainData().getDataType())
                || kvRequestData.getKvMainData().getIdsDataValues() == null
                || StringUtils.isBlank(kvRequestData.getKvMainData().getIdsDataValues().getValue())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
        }

        checkExtensionJson(kvRequestData.getKvMainData());
        return kvRequestData;
    }

    private Params handleDeleteService(KvRequestData kvRequestData, KvEntitiesMetadata kvEntitiesMetaData,
                                       String protectLevel) {
        // Locking on the class object makes every delete and update in this class run one at a
        // time across instances, so no other handler of this class interleaves between a query and
        // the insert or delete that depends on its result.
        synchronized (KvResLocalDataService.class) {
            Logger.info(TAG, "handleDeleteService");

            // The lookup must use the caller's data type before the lines below overwrite it with
            // a table name.
            Pair<String, String> table = dataTypeMap.get(kvRequestData.getKvMainData().getDataType());
            if (table == null) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "data type invalid");
            }
            IKvResDao kvResDao = getCoopResDao(table);
            // The shared request object now names the res table; the DAO calls below read their
            // table from it.
            kvRequestData.getKvMainData().setDataType(table.second);
            KvResponseData resCoopResponseData =
                    kvResDao.delete(kvRequestData.getKvMainData(), kvEntitiesMetaData, protectLevel);

            // A failed res delete stops here with the DAO's own code and description, so the data
            // table is not touched.
            if (resCoopResponseData.getRetCode() != IdsStatusCode.SUCCEED.getCode()) {
                Logger.error(TAG, "delete new service failed");
                throw new IdsException(new IdsStatusCode(resCoopResponseData.getRetCode(),
                        resCoopResponseData.getDescription()));
            }

            // Re-queries the res table with the same main data to see whether any matching res
            // rows are left; this passes false where the update path passes true.
            IdsKvResponseData resQueryResponseData = kvResDao.query(kvRequestData.getKvMainData(), kvEntitiesMetaData,
                    kvRequestData.getKvControls(), false, protectLevel);
            // While matching res rows remain, the data-table row is kept and the delete still
            // reports success.
            if (hasDataInDatabase(resQueryResponseData)) {
                Logger.info(TAG, "co-op registers exist, no need to handle entites res data");
                return generateResponseParams(new IdsKvResponseData(IdsStatusCode.SUCCEED));
            }

            IKvDataDao kvDataDao = getKvDataDao(table);
            // Switches the request to the data table so the kv DAO deletes from it.
            kvRequestData.getKvMainData().setDataType(table.first);
            KvResponseData coopResponseData = kvDataDao.delete(kvEntitiesMetaData, kvRequestData.getKvMainData(),
                    kvRequestData.getKvControls(), null, protectLevel);
            // Unlike the res step, a failing code here is returned in the response rather than
            // thrown.
            return generateResponseParams(new IdsKvResponseData(
                    new IdsStatusCode(coopResponseData.getRetCode(), coopResponseData.getDescription())));
        }
    }

    private Params handleUpdateService(KvRequestData kvRequestData, KvEntitiesMetadata kvEntitiesMetaData,
                                       String protectLevel) {
        synchronized (KvResLocalDataService.class) {
            Logger.info(TAG, "handleUpdateService");
            Pair<String, String> table = dataTypeMap.get(kvRequestData.getKvMainData().getDataType());
            if (table == null) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "data type invalid");
            }

            // The data table is written first; a failure throws before the res table is touched.
            KvResponseData coopResponseData =
                    updateOldService(kvRequestData, kvEntitiesMetaData, table, protectLevel);
            if (coopResponseData.getRetCode() != IdsStatusCode.SUCCEED.getCode()) {
                Logger.error(TAG, "update old service failed");
                throw new IdsException(
                        new IdsStatusCode(coopResponseData.getRetCode(), coopResponseData.getDescription()));
            }

            return generateResponseParams(updateNewService(kvRequestData, kvEntitiesMetaData, table, protectLevel));
        }
    }

    /**
     * True only when the query succeeded and returned at least one value; a failed query counts as
     * no data, which sends both update steps into their insert branch.
     */
    private boolean hasDataInDatabase(IdsKvResponseData resQueryResponseData) {
        List<KvMainData.IdsDataValues> resCoopQueryResult = resQueryResponseData.getIdsDataValues();
        return resQueryResponseData.getRetCode() == IdsStatusCode.SUCCEED.getCode() && !resCoopQueryResult.isEmpty();
    }

    /**
     * Upsert on the res table. Matching rows that checkIdsDataIsEqual reports equal leave the
     * table unchanged with SUCCEED; unequal rows are updated and the DAO's response is returned as
     * is; no rows leads to an insert. An insert id of -1 or lower throws DATABASE_EXCEPTION, while
     * 0 or higher gives SUCCEED.
     */
    private IdsKvResponseData updateNewService(KvRequestData kvRequestData, KvEntitiesMetadata kvEntitiesMetaData,
                                               Pair<String, String> table, String protectLevel) {
        IKvResDao kvResDao = getCoopResDao(table);
        // Points the request at the res table; this overwrites the data-table name set by
        // updateOldService.
        kvRequestData.getKvMainData().setDataType(table.second);
        IdsKvResponseData resQueryResponseData = kvResDao.query(kvRequestData.getKvMainData(), kvEntitiesMetaData,
                kvRequestData.getKvControls(), true, protectLevel);

        if (hasDataInDatabase(resQueryResponseData)) {
            boolean flag = kvResDao.checkIdsDataIsEqual(resQueryResponseData, kvRequestData.getKvMainData(),
                    kvEntitiesMetaData);
            if (flag) {
                Logger.info(TAG, "data equal, do not need update");
                return new IdsKvResponseData(IdsStatusCode.SUCCEED);
            } else {
                Logger.info(TAG, "data not equal, update data");
                return kvResDao.update(kvRequestData.getKvMainData(), kvEntitiesMetaData, protectLevel);
            }
        } else {
            Logger.info(TAG, "local update need to insert");
            long id =
                    kvResDao.insert(kvRequestData.getKvMainData(), kvEntitiesMetaData, protectLevel);
            if (id <= -1) {
                Logger.info(TAG, "local insert error");
                throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION);
            } else {
                return new IdsKvResponseData(IdsStatusCode.SUCCEED);
            }
        }
    }

    /**
     * Insert-if-absent on the data table: a matching row is left unchanged and SUCCEED is
     * returned, otherwise the row is inserted. An insert id of -1 or lower throws
     * DATABASE_EXCEPTION. This method either returns SUCCEED or throws.
     */
    private IdsKvResponseData updateOldService(KvRequestData kvRequestData, KvEntitiesMetadata kvEntitiesMetaData,
                                               Pair<String, String> table, String protectLevel) {
        IKvDataDao kvDataDao = getKvDataDao(table);
        kvRequestData.getKvMainData().setDataType(table.first);

        IdsKvResponseData resCoopQueryResponseData =
                kvDataDao.query(kvEntitiesMetaData, kvRequestData.getKvMainData(), kvRequestData.getKvControls(), null,
                        protectLevel);
        if (hasDataInDatabase(resCoopQueryResponseData)) {
            Logger.info(TAG, "has data in database, not need to update");
            return new IdsKvResponseData(IdsStatusCode.SUCCEED);
        } else {
            Logger.info(TAG, "local update need to insert");
            long id = kvDataDao.insert(kvEntitiesMetaData, kvRequestData.getKvMainData(),
                    kvRequestData.getKvControls(), null, protectLevel);
            if (id <= -1) {
                Logger.info(TAG, "local insert error");
                throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION);
            } else {
                return new IdsKvResponseData(IdsStatusCode.SUCCEED);
            }
        }
    }

    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "delete called");
        // The request is checked before the metadata and protect level are read, so invalid main
        // data fails first.
        KvRequestData kvRequestData = getDeleteRequestData(params);
        KvEntitiesMetadata kvEntitiesMetaData = getEntitiesMetaData(params);
        String protectLevel = params.getString("protectLevel");
        return handleDeleteService(kvRequestData, kvEntitiesMetaData, protectLevel);
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "update called");
        // Same order as delete, but with the stricter update checks.
        KvRequestData kvRequestData = getUpdateRequestData(params);
        KvEntitiesMetadata kvEntitiesMetaData = getEntitiesMetaData(params);
        String protectLevel = params.getString("protectLevel");

        return handleUpdateService(kvRequestData, kvEntitiesMetaData, protectLevel);
    }

}
