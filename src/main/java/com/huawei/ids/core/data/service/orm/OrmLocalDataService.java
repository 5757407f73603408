/*
 * Serves ORM requests locally. Each of the five operations rejects null params, unpacks the
 * IdsOrmRequest stored under "orm_request", and hands it to the DAO that the orm factory returns
 * for "local" and the fixed name "orm". The DAO's result is wrapped in AndroidParams and returned.
 * Nothing is kept between calls, and the DAO is looked up again on every call.
 */
package com.huawei.ids.core.data.service.orm;

import com.huawei.ids.core.data.dao.orm.IOrmDataDao;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * Orm local service
 */
public class OrmLocalDataService implements IOrmDataService {
    private static final String TAG = "OrmLocalDataService";

    /**
     * The DAO key is fixed, not taken from the request as in the kv and rdb services, so every ORM
     * call goes to the same DAO.
     */
    private static final String ORM_TABLE_NAME = "orm";

    /**
     * Runs first in every operation, so a null request fails with PARAM_INVALID before any parsing
     * or DAO lookup.
     */
    private void checkParams(Params params) {
        if (params == null) {
            Logger.error(TAG, "params is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null");
        }
    }

    @Override
    public Params insert(Params params) throws IdsException {
        checkParams(params);
        IdsOrmRequest request = (IdsOrmRequest) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "orm_request");
        IOrmDataDao iOrmDataDao = (IOrmDataDao) DaoFactory.getDaoFactory("orm").getDao("local",
                ORM_TABLE_NAME);
        // The DAO result is wrapped without any status check, so the outcome reaches the caller
        // only through that result or an exception from the DAO.
        return new AndroidParams(iOrmDataDao.insert(request));
    }

    @Override
    public Params queryList(Params params) throws IdsException {
        checkParams(params);
        IdsOrmRequest request = (IdsOrmRequest) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "orm_request");
        IOrmDataDao iOrmDataDao = (IOrmDataDao) DaoFactory.getDaoFactory("orm").getDao("local",
                ORM_TABLE_NAME);
        return new AndroidParams(iOrmDataDao.queryList(request));
    }

    @Override
    public Params delete(Params params) throws IdsException {
        checkParams(params);
        IdsOrmRequest request = (IdsOrmRequest) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "orm_request");
        IOrmDataDao iOrmDataDao = (IOrmDataDao) DaoFactory.getDaoFactory("orm").getDao("local",
                ORM_TABLE_NAME);
        return new AndroidParams(iOrmDataDao.delete(request));
    }

    @Override
    public Params update(Params params) throws IdsException {
        checkParams(params);
        IdsOrmRequest request = (IdsOrmRequest) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "orm_request");
        IOrmDataDao iOrmDataDao = (IOrmDataDao) DaoFactory.getDaoFactory("orm").getDao("local",
                ORM_TABLE_NAME);
        return new AndroidParams(iOrmDataDao.update(request));
    }

    @Override
    public Params queryCount(Params params) throws IdsException {
        checkParams(params);
        IdsOrmRequest request = (IdsOrmRequest) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "orm_request");
        IOrmDataDao iOrmDataDao = (IOrmDataDao) DaoFactory.getDaoFactory("orm").getDao("local",
                ORM_TABLE_NAME);
        // The count result is wrapped in AndroidParams without any change, as in the other four
        // operations.
        return new AndroidParams(iOrmDataDao.queryCount(request));
    }
}
