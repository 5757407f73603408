/*
 * Serves relational data and authority requests that arrive as Bundles. Row operations go through
 * getResponseBundle, which reads an IdsRdbCommonData under "idsrdbcommondata" and picks the local
 * DAO for that table. It then copies the request into an RdbCommonDataRequest, dispatches on a
 * method string and wraps the DAO result with ResultBundles. Authority operations read an
 * AuthorityRequest under "authorityRequest" and hand it to the shared AuthorityManager instance.
 * Any missing input ends in ResultBundles.invalid() rather than an exception.
 */
package com.huawei.ids.service.rdb;

import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.IdsRdbCommonData;
import com.huawei.hiai.pdk.dataservice.authority.AuthorityRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.BundleUtil;
import com.huawei.ids.authority.AuthorityManager;

import galnorix.hiaia.galnorix.galnorix.hiaif.RdbDataDao;
import galnorix.hiaia.galnorix.galnorix.hiaif.hiaia.RdbCommonDataRequest;
import galnorix.hiaia.galnorix.hiaic.RdbDataDaoFactory;
import galnorix.hiaia.galnorix.hiaii.ResultBundles;

import java.util.Optional;

public class RdbLocalDataService implements IRdbDataService {
    private static final String TAG = "RdbLocalDataService";
    private static final String QUERY = "query";
    private static final String INSERT = "insert";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";
    /**
     * Resolved once at construction for the authority table. Its presence only gates
     * getAuthorityRequest; the authority calls themselves go to mAuthorityManager.
     */
    private Optional<RdbDataDao> mRdbDataDao = RdbDataDaoFactory.get("local", "t_authority_table_level");
    private AuthorityManager mAuthorityManager = AuthorityManager.getInstance();

    /**
     * Copies only the table name, values and search criteria, so no other field of
     * IdsRdbCommonData reaches the DAO.
     */
    private RdbCommonDataRequest convertIdsRdbCommonData(IdsRdbCommonData idsRdbCommonData) {
        RdbCommonDataRequest rdbCommonDataReq = new RdbCommonDataRequest();
        rdbCommonDataReq.setTableName(idsRdbCommonData.getTableName());
        rdbCommonDataReq.setValues(idsRdbCommonData.getValues());
        rdbCommonDataReq.setSearchCriteria(idsRdbCommonData.getSearchCriteria());
        return rdbCommonDataReq;
    }

    private Optional<AuthorityRequest> getAuthorityRequest(Bundle extra) {
        if (extra == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }

        // If the authority-table DAO was absent when this object was built, every authority call
        // returns invalid, even though that DAO is never called here.
        if (!mRdbDataDao.isPresent()) {
            HiAILog.e(TAG, "RdbDataDao not present");
            return Optional.empty();
        }
        return BundleUtil.getParcelable(extra, "authorityRequest");
    }

    private Bundle getResponseBundle(Bundle extra, String method) {
        if (extra == null) {
            HiAILog.e(TAG, "bundle is null");
            return ResultBundles.invalid();
        }

        Optional<IdsRdbCommonData> optionalRdbRequest = BundleUtil.getParcelable(extra,
                "idsrdbcommondata");
        if (!optionalRdbRequest.isPresent()) {
            HiAILog.e(TAG, "idsRdbCommonData not present");
            return ResultBundles.invalid();
        }
        // The DAO is chosen per request from the table name the caller sent, unlike mRdbDataDao,
        // which is fixed to the authority table.
        Optional<RdbDataDao> rdbDataDaoOptional = RdbDataDaoFactory.get("local", optionalRdbRequest.get().getTableName());


        if (!rdbDataDaoOptional.isPresent()) {
            HiAILog.e(TAG, "RdbDataDao not present");
            return ResultBundles.invalid();
        }

        RdbCommonDataRequest rdbCommonDataReq = convertIdsRdbCommonData(optionalRdbRequest.get());

        // The protection level is passed to the DAO exactly as read; it is null when the
        // "protect_level" key is absent.
        String permissionLevel = extra.getString("protect_level");

        // The method strings come from the private constants passed by the public wrappers. The
        // default branch is reached only if a new caller passes some other string.
        switch (method) {
            case QUERY:
                return ResultBundles.ofResult(rdbDataDaoOptional.get().query(rdbCommonDataReq, permissionLevel));
            case INSERT:
                return ResultBundles.ofResult(rdbDataDaoOptional.get().insert(rdbCommonDataReq, permissionLevel));
            case UPDATE:
                return ResultBundles.ofResult(rdbDataDaoOptional.get().update(rdbCommonDataReq, permissionLevel));
            case DELETE:
                return ResultBundles.ofResult(rdbDataDaoOptional.get().delete(rdbCommonDataReq, permissionLevel));
            default:
                return ResultBundles.invalid();

        }
    }

    @Override
    public Bundle query(Bundle extra) {
        HiAILog.i(TAG, "query called");
        return getResponseBundle(extra, QUERY);
    }

    @Override
    public Bundle insert(Bundle extra) {
        HiAILog.i(TAG, "insert called");
        return getResponseBundle(extra, INSERT);
    }

    @Override
    public Bundle update(Bundle extra) {
        HiAILog.i(TAG, "update called");
        return getResponseBundle(extra, UPDATE);
    }

    @Override
    public Bundle delete(Bundle extra) {
        HiAILog.i(TAG, "delete called");
        return getResponseBundle(extra, DELETE);
    }

    @Override
    public Bundle queryAuthority(Bundle extra) {
        HiAILog.i(TAG, "queryAuthority");
        Optional<AuthorityRequest> optionalAuthorityRequest = getAuthorityRequest(extra);
        if (!optionalAuthorityRequest.isPresent()) {
            HiAILog.e(TAG, "queryAuthority not present");
            return ResultBundles.invalid();
        }
        HiAILog.i(TAG, "queryAuthority caller:" + optionalAuthorityRequest.get().getCaller());
        return ResultBundles.ofResult(mAuthorityManager.queryAuthority(optionalAuthorityRequest.get()));
    }

    @Override
    public Bundle grantAuthority(Bundle extra) {
        HiAILog.i(TAG, "grantAuthority");
        Optional<AuthorityRequest> optionalAuthorityRequest = getAuthorityRequest(extra);
        // Granting and revoking also require a non-null, non-empty authority value, a check that
        // queryAuthority does not make.
        if (!optionalAuthorityRequest.isPresent() || optionalAuthorityRequest.get().getAuthority() == null || optionalAuthorityRequest.get().getAuthority().isEmpty()) {
            HiAILog.e(TAG, "authorityRequest not present");
            return ResultBundles.invalid();
        }

        // The boolean outcome from AuthorityManager maps to a success or failure bundle. These are
        // kept distinct from the invalid bundle used for bad input.
        if (mAuthorityManager.grantAuthority(optionalAuthorityRequest.get())) {
            return ResultBundles.success();
        } else {
            return ResultBundles.failure();
        }
    }

    @Override
    public Bundle depriveAuthority(Bundle extra) {
        HiAILog.i(TAG, "depriveAuthority");
        Optional<AuthorityRequest> optionalAuthorityRequest = getAuthorityRequest(extra);
        if (!optionalAuthorityRequest.isPresent() || optionalAuthorityRequest.get().getAuthority() == null || optionalAuthorityRequest.get().getAuthority().isEmpty()) {
            HiAILog.e(TAG, "authorityRequest not present");
            return ResultBundles.invalid();
        }
        HiAILog.i(TAG, "depriveAuthority caller:" + optionalAuthorityRequest.get().getCaller());
        if (mAuthorityManager.depriveAuthority(optionalAuthorityRequest.get())) {
            return ResultBundles.success();
        } else {
            return ResultBundles.failure();
        }
    }
}
