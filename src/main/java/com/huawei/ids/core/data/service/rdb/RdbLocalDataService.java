/*
 * Serves relational-table requests and table access grants locally. The four CRUD operations
 * unpack RdbCallingData from "idsrdbcommondata" and pick the local rdb DAO by its table name. They
 * build an RdbData from the table name, values, search criteria and caller, and pass it to the DAO
 * with the request's protectLevel. The authority operations unpack AuthorityCallingData from
 * "authorityRequest" and call AuthorityManager. Every result becomes Params through
 * IGenerateResponseUtil.
 */
package com.huawei.ids.core.data.service.rdb;

import com.huawei.ids.core.data.authority.AuthorityManager;
import com.huawei.ids.core.data.dao.rdb.IRdbDataDao;
import com.huawei.ids.core.data.dao.rdb.bean.RdbData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.authority.AuthorityCallingData;
import com.huawei.ids.core.sdk.rdb.RdbCallingData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

/**
 * LocalDataService
 */
public class RdbLocalDataService extends ComponentAware implements IRdbDataService {
    private static final String TAG = "RdbLocalDataService";

    /**
     * This parses params on its own, and so does getRdbData, so each CRUD call unpacks the same
     * request twice.
     */
    private IRdbDataDao getRdbDao(Params params) {
        RdbCallingData rdbCallingData = getRdbCallingData(params);
        return (IRdbDataDao) DaoFactory.getDaoFactory("rdb")
                .getDao("local", rdbCallingData.getTableName());
    }

    /**
     * Copies exactly four fields of the parsed request, and the DAO receives no other part of it.
     */
    private RdbData getRdbData(Params params) throws IdsException {
        RdbCallingData rdbCallingData = getRdbCallingData(params);
        return new RdbData(rdbCallingData.getTableName(), rdbCallingData.getValues(),
                rdbCallingData.getSearchCriteria(), rdbCallingData.getCaller());
    }

    private RdbCallingData getRdbCallingData(Params params) throws IdsException {
        return (RdbCallingData) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "idsrdbcommondata");
    }

    private AuthorityCallingData getAuthorityCallingData(Params params) throws IdsException {
        return (AuthorityCallingData) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "authorityRequest");
    }

    @Override
    public Params query(Params params) throws IdsException {
        Logger.info(TAG, "query called");
        // Java evaluates the receiver before the arguments, so the DAO is looked up before
        // getRdbData runs, and a lookup failure shows up before the data is built.
        return getResponseParam(getRdbDao(params).query(getRdbData(params),
                params.getString("protectLevel")));
    }

    @Override
    public Params insert(Params params) throws IdsException {
        Logger.info(TAG, "insert called");
        return getResponseParam(getRdbDao(params).insert(getRdbData(params),
                params.getString("protectLevel")));
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "update called");
        return getResponseParam(getRdbDao(params).update(getRdbData(params),
                params.getString("protectLevel")));
    }

    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "delete called");
        return getResponseParam(getRdbDao(params).delete(getRdbData(params),
                params.getString("protectLevel")));
    }

    @Override
    public Params grantAuthority(Params params) throws IdsException {
        Logger.info(TAG, "grantAuthority called");
        AuthorityCallingData callingData = getAuthorityCallingData(params);
        // No result of the grant is read, so the response is SUCCEED whenever this call returns
        // without throwing.
        Container.getCurrent().getComponent(AuthorityManager.class).grantAuthority(callingData);
        return ComponentAware.getComponent(IGenerateResponseUtil.class).generateParams(
                new CommonResponseData(IdsStatusCode.SUCCEED));
    }

    @Override
    public Params depriveAuthority(Params params) throws IdsException {
        Logger.info(TAG, "depriveAuthority called");
        AuthorityCallingData callingData = getAuthorityCallingData(params);
        // As with the grant, SUCCEED is returned whenever the revoke returns without throwing.
        Container.getCurrent().getComponent(AuthorityManager.class).depriveAuthority(callingData);
        return ComponentAware.getComponent(IGenerateResponseUtil.class).generateParams(
                new CommonResponseData(IdsStatusCode.SUCCEED));
    }

    @Override
    public Params queryAuthority(Params params) throws IdsException {
        Logger.info(TAG, "queryAuthority called");
        AuthorityCallingData callingData = getAuthorityCallingData(params);
        // Unlike grant and deprive, the manager's own response, with its status and data, is
        // passed back.
        CommonResponseData response = Container.getCurrent().getComponent(AuthorityManager.class)
                .queryAuthority(callingData);
        return getResponseParam(response);
    }

    /**
     * CRUD and queryAuthority both use this to turn a CommonResponseData into Params through the
     * static component lookup.
     */
    private Params getResponseParam(CommonResponseData response) {
        IGenerateResponseUtil responseUtil = ComponentAware.getComponent(IGenerateResponseUtil.class);
        return responseUtil.generateParams(response);
    }
}
