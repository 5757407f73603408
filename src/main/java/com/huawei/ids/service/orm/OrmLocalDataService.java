/*
 * Adapts Bundle-based calls to the local ORM data store. Each of the five operations reads an
 * IdsOrmRequest stored under "orm_request" and looks up the DAO registered as "local" through
 * DataDaoFactory. It then returns whatever Bundle that DAO produces. Every method uses the same
 * guard sequence: a null Bundle, a missing request or a missing DAO each log an error and yield an
 * IdsOrmResult with code -1, built as a Bundle. No state is kept between calls.
 */
package com.huawei.ids.service.orm;

import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.orm.bean.IdsOrmRequest;
import com.huawei.hiai.pdk.dataservice.orm.bean.IdsOrmResult;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.BundleUtil;

import galnorix.hiaia.galnorix.galnorix.hiaie.OrmDataDao;
import galnorix.hiaia.galnorix.hiaic.DataDaoFactory;

import java.util.Optional;

public class OrmLocalDataService implements IOrmDataService {
    private static final String TAG = "OrmLocalDataService";

    @Override
    public Bundle queryList(Bundle extra) {
        // A null extra is rejected before BundleUtil is touched, so even this failure case returns
        // a result Bundle with code -1 rather than throwing.
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return new IdsOrmResult(-1).buildBundle();
        }
        Optional<IdsOrmRequest> requestOptional = BundleUtil.getParcelable(extra, "orm_request");
        // The DAO is looked up on every call rather than cached in a field, so each request sees
        // whatever the factory currently returns for "local".
        Optional<OrmDataDao> optional = DataDaoFactory.getOrmDataDao("local");

        // Both Optionals must be present. The single else branch cannot tell which one was
        // missing, which is why its log message names both.
        if (optional.isPresent() && requestOptional.isPresent()) {
            // The DAO's Bundle is passed back unchanged, so result codes and payload keys are
            // whatever OrmDataDao writes for this operation.
            return optional.get().queryList(requestOptional.get());
        } else {
            HiAILog.e(TAG, "queryList getOrmDataDao or requestOptional is empty");
            return new IdsOrmResult(-1).buildBundle();
        }
    }

    @Override
    public Bundle queryCount(Bundle extra) {
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return new IdsOrmResult(-1).buildBundle();
        }
        Optional<IdsOrmRequest> requestOptional = BundleUtil.getParcelable(extra, "orm_request");
        Optional<OrmDataDao> optional = DataDaoFactory.getOrmDataDao("local");

        if (optional.isPresent() && requestOptional.isPresent()) {
            return optional.get().queryCount(requestOptional.get());
        } else {
            HiAILog.e(TAG, "queryCount getOrmDataDao or requestOptional is empty");
            return new IdsOrmResult(-1).buildBundle();
        }
    }

    @Override
    public Bundle insert(Bundle extra) {
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return new IdsOrmResult(-1).buildBundle();
        }
        Optional<IdsOrmRequest> requestOptional = BundleUtil.getParcelable(extra, "orm_request");
        Optional<OrmDataDao> optional = DataDaoFactory.getOrmDataDao("local");

        if (optional.isPresent() && requestOptional.isPresent()) {
            return optional.get().insert(requestOptional.get());
        } else {
            HiAILog.e(TAG, "insert getOrmDataDao or requestOptional is empty");
            return new IdsOrmResult(-1).buildBundle();
        }
    }

    @Override
    public Bundle delete(Bundle extra) {
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return new IdsOrmResult(-1).buildBundle();
        }
        Optional<IdsOrmRequest> requestOptional = BundleUtil.getParcelable(extra, "orm_request");
        Optional<OrmDataDao> optional = DataDaoFactory.getOrmDataDao("local");

        if (optional.isPresent() && requestOptional.isPresent()) {
            return optional.get().delete(requestOptional.get());
        } else {
            HiAILog.e(TAG, "delete getOrmDataDao or requestOptional is empty");
            return new IdsOrmResult(-1).buildBundle();
        }
    }

    @Override
    public Bundle update(Bundle extra) {
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return new IdsOrmResult(-1).buildBundle();
        }
        Optional<IdsOrmRequest> requestOptional = BundleUtil.getParcelable(extra, "orm_request");
        Optional<OrmDataDao> optional = DataDaoFactory.getOrmDataDao("local");

        if (optional.isPresent() && requestOptional.isPresent()) {
            return optional.get().update(requestOptional.get());
        } else {
            HiAILog.e(TAG, "update getOrmDataDao or requestOptional is empty");
            return new IdsOrmResult(-1).buildBundle();
        }
    }
}
