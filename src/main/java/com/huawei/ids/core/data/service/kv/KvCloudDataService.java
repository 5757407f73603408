/*
 * Serves key-value requests against the cloud data access object. Each public method unpacks a
 * Params bundle into entities metadata, main data, controls and a binder callback, then passes
 * them to a DAO chosen by data type from the "kv" factory under "cloud". Delete and update run on
 * the default thread pool and return SUCCEED at once, so the DAO's real outcome can reach the
 * caller only through the callback handed to it. Query is throttled by a FrequencyController keyed
 * on the calling uid, waits up to five seconds for the DAO, and returns an empty Params on failure
 * or timeout. Insert, queryBatch and updateBatch always throw NOT_SUPPORT_OPERATION.
 */
package com.huawei.ids.core.data.service.kv;

import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.data.dao.kv.IKvDataDao;
import com.huawei.ids.core.data.dao.kv.cloud.callback.CallBackUnity;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.utils.FrequencyController;
import com.huawei.ids.core.data.utils.GenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.AndroidRemoteObj;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.local.common.IRemoteObj;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * kv cloud service
 */
public class KvCloudDataService implements IKvDataService {
    private static final String TAG = "KvCloudDataService";

    /**
     * Length of the query throttling window in milliseconds: 24 × 60 × 60 × 1000 = 86400000, one
     * day.
     */
    private static final long FREQUENCY_TIME_PERIOD_DAY = 86400000L;

    /**
     * Count limit given to the FrequencyController together with the one-day window in
     * handleQuery.
     */
    private static final long FREQUENCY_COUNT_DAILY_LIMIT = 1L;

    /**
     * Seconds handleQuery blocks on the cloud query future before it gives up and returns an empty
     * response.
     */
    private static final long DEFAULT_TIMEOUT_SECOND = 5L;

    private void checkCallBack(CoreCallback coreCallback) {
        if (coreCallback == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "callback is null");
        }
    }

    /**
     * Each handle method calls this before fetching a DAO, so no cloud work is queued while
     * offline; the NO_NETWORK_EXCEPTION status is handed to
     * CallBackUnity.callbackAndThrowException along with the caller's callback.
     */
    private void checkNetWorkConnected(CoreCallback coreCallback) {
        INetworkUtil networkUtil = Container.getCurrent().getComponent(INetworkUtil.class);
        if (!networkUtil.isNetworkConnected(new AndroidContext(EnvironmentUtil.getAppContext()))) {
            Logger.info(TAG, "network is not connected");
            CallBackUnity.callbackAndThrowException(
                    coreCallback, IdsStatusCode.NO_NETWORK_EXCEPTION, "network is not connected");
        }
    }

    private void checkParams(Params params) {
        if (params == null) {
            Logger.error(TAG, "params is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null");
        }
    }

    /**
     * Uses the "kv" factory with source "cloud"; the cast requires the factory to return an
     * IKvDataDao for this data type.
     */
    private IKvDataDao getDao(String dataType) {
        DaoFactory factory = DaoFactory.getDaoFactory("kv");
        return (IKvDataDao) factory.getDao("cloud", dataType);
    }

    private IKvDataDao getDao(KvMainData mainData) {
        return getDao(mainData.getDataType());
    }

    /**
     * The callback arrives as a remote object under "idscorecallback"; the two Assert checks
     * require an AndroidRemoteObj whose IBinder is itself a CoreCallback, and checkCallBack then
     * rejects a null one with PARAM_INVALID.
     */
    private CoreCallback getCallBack(Params params) {
        IRemoteObj remoteObj = params.getRemoteObj("idscorecallback");
        Assert.isTrue(remoteObj instanceof AndroidRemoteObj, "should be android remoteObj");
        IBinder iBinder = ((AndroidRemoteObj) remoteObj).getIBinder();
        Assert.isTrue(iBinder instanceof CoreCallback, "should be CoreCallback");
        CoreCallback coreCallback = (CoreCallback) iBinder;
        checkCallBack(coreCallback);
        return coreCallback;
    }

    private KvEntitiesMetadata getEntitiesMetaData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        return (KvEntitiesMetadata) parseParamsUtil.getPackable(params, "idsentitiesmetadata");
    }

    /**
     * Data type selects the DAO, so a missing main data or an empty data type is rejected with
     * PARAM_INVALID before any DAO lookup.
     */
    private KvMainData getIdsMainData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvMainData mainData = ((KvRequestData) parseParamsUtil.getPackable(params, "idsrequestdata"))
            .getKvMainData();
        if (mainData == null || TextUtils.isEmpty(mainData.getDataType())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
        }
        return mainData;
    }

    /**
     * Builds the throttle key by plain concatenation: uid "10086" with a namespace list whose
     * hashCode is 42 gives "1008642", while a null list gives just "10086", so queries with and
     * without public namespaces are counted separately.
     */
    private String getFrequencyKey(String callingUid, List<KvMainData.PublicDataNameSpace> publicDataNameSpaces) {
        if (publicDataNameSpaces == null) {
            return callingUid;
        }
        return callingUid + publicDataNameSpaces.hashCode();
    }

    /**
     * Never returns null: absent controls are replaced by a new KvControls, and in both branches
     * the "develop_envi" value from params is merged into the extension JSON.
     */
    private KvControls getIdsControls(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvControls controls = ((KvRequestData) parseParamsUtil.getPackable(
                params, "idsrequestdata")).getKvControls();
        if (controls == null) {
            controls = new KvControls();
            setIdsControlsExtensionJson(controls, null, params.getString("develop_envi"));
        } else {
            setIdsControlsExtensionJson(
                    controls, controls.getExtensionJson(), params.getString("develop_envi"));
        }
        return controls;
    }

    private Params handleDelete(KvEntitiesMetadata entitiesMetadata, KvMainData mainData,
            KvControls controls, CoreCallback coreCallback) {
        Logger.info(TAG, "handleDelete");
        checkNetWorkConnected(coreCallback);
        IKvDataDao dao = getDao(mainData);
        // The DAO gets the caller's callback, and the SUCCEED built below is returned regardless
        // of how the delete later ends, since it only follows the task being queued.
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(
                () -> dao.delete(entitiesMetadata, mainData, controls, coreCallback, null));
        return GenerateResponseUtil.generateKvParams(new IdsKvResponseData(IdsStatusCode.SUCCEED));
    }

    private Params handleQuery(KvEntitiesMetadata entitiesMataData, KvMainData mainData,
            KvControls controls, CoreCallback coreCallback) {
        Logger.debug(TAG, "handleQuery");
        checkNetWorkConnected(coreCallback);
        IKvDataDao dao = getDao(mainData);
        // Per-caller key, see getFrequencyKey.
        String key = getFrequencyKey(entitiesMataData.getCallingUid(), mainData.getPublicDataNameSpaces());
        FrequencyController queryFrequencyController = new FrequencyController(key,
            FREQUENCY_TIME_PERIOD_DAY, FREQUENCY_COUNT_DAILY_LIMIT);
        // A false result means the key has used its allowance within the current one-day window.
        if (!queryFrequencyController.checkFrequency()) {
            Logger.info(TAG, "query frequency exceed limit");
            CallBackUnity.callbackAndThrowException(
                    coreCallback, IdsStatusCode.PUBLIC_QUERY_FREQUENCY_LIMIT, "query frequency exceed limit");
        }
        // supplyAsync without an executor runs the DAO query on the common ForkJoinPool, separate
        // from the pool used by delete and update.
        CompletableFuture<IdsKvResponseData> completableFuture =
                CompletableFuture.supplyAsync(() -> dao.query(entitiesMataData, mainData, controls, coreCallback, null));
        // The allowance is counted after the query starts but before its result is known, so a
        // query that later fails or times out still uses it up.
        queryFrequencyController.updateFrequency();
        try {
            // On timeout the future is not cancelled, so the DAO query may still finish and use
            // the callback after this method has returned.
            IdsKvResponseData commonResponseData = completableFuture.get(DEFAULT_TIMEOUT_SECOND, TimeUnit.SECONDS);
            return GenerateResponseUtil.generateKvParams(commonResponseData);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger.error(TAG, "query cloud exception:%s", e.getClass());
        }
        // Empty bundle is the failure result for interruption, DAO exception or timeout.
        return new AndroidParams(new Bundle());
    }

    private Params handleUpdate(KvEntitiesMetadata entitiesMetadata, KvMainData mainData,
            KvControls controls, CoreCallback coreCallback) {
        Logger.info(TAG, "handleUpdate");
        checkNetWorkConnected(coreCallback);
        IKvDataDao dao = getDao(mainData);
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(
                () -> dao.update(entitiesMetadata, mainData, controls, coreCallback, null));
        return GenerateResponseUtil.generateKvParams(new IdsKvResponseData(IdsStatusCode.SUCCEED));
    }

    /**
     * Merges the environment into any existing JSON: extension {"a":1} with developEnvi "test"
     * becomes {"a":1,"develop_envi":"test"}. If the existing string is not valid JSON the
     * JSONException is logged and the controls keep their old extension.
     */
    private void setIdsControlsExtensionJson(KvControls controls, String extensionJson, String developEnvi) {
        try {
            JSONObject extensionJsonObject;
            if (extensionJson == null || TextUtils.isEmpty(extensionJson)) {
                extensionJsonObject = new JSONObject();
            } else {
                extensionJsonObject = new JSONObject(extensionJson);
            }
            extensionJsonObject.put("develop_envi", developEnvi);
            controls.setExtensionJson(extensionJsonObject.toString());
        } catch (JSONException e) {
            Logger.debug(TAG, "JSONException:" + extensionJson);
        }
    }

    /**
     * Arguments are evaluated left to right, so metadata, main data and controls are parsed and
     * validated before the callback is checked.
     */
    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "delete");
        checkParams(params);
        return handleDelete(getEntitiesMetaData(params),
            getIdsMainData(params), getIdsControls(params), getCallBack(params));
    }

    /**
     * Cloud inserts are never accepted; this throws before reading params.
     */
    @Override
    public Params insert(Params params) throws IdsException {
        Logger.info(TAG, "insert");
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support insert");
    }

    @Override
    public Params query(Params params) throws IdsException {
        Logger.info(TAG, "query");
        checkParams(params);
        return handleQuery(getEntitiesMetaData(params),
                getIdsMainData(params), getIdsControls(params), getCallBack(params));
    }

    @Override
    public Params queryBatch(Params params) throws IdsException {
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support queryBatch");
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "update");
        checkParams(params);
        return handleUpdate(getEntitiesMetaData(params),
                getIdsMainData(params), getIdsControls(params), getCallBack(params));
    }

    @Override
    public Params updateBatch(Params params) throws IdsException {
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support updateBatch");
    }
}
