/*
 * Wraps an AiModelClientAgent to fetch AI model file paths or bytes, subscribe model observers,
 * and read, insert or update resource records keyed by a resource id. The constructor creates the
 * agent and queues key initialisation on a handler thread. connect() then registers a callback
 * that sets the shared volatile connection flag. The public agent-backed methods check the agent
 * for null first and return a fixed fallback ("", null, -1, 0, false, an empty list or an empty
 * Optional) rather than throwing. Model requests use the encrypted call unless the caller asks
 * otherwise and the unencrypted request capability was reported when the class loaded.
 */
package com.huawei.hiai.engine.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.AiEngineModelObserver;
import com.huawei.hiai.core.aimodel.AlgorithmVersion;
import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.engine.model.AbstractModelClient;
import com.huawei.hiai.pdk.aimodel.AiModelBean;
import com.huawei.hiai.pdk.aimodel.IRecordObserverCallback;
import com.huawei.hiai.pdk.aimodel.ModelUpInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.LockConditionUtil;
import com.huawei.nb.ai.AiModelByteBuffer;
import com.huawei.nb.ai.AiModelRequest;
import com.huawei.nb.ai.AiModelResponse;
import com.huawei.nb.client.ServiceConnectCallback;
import com.huawei.nb.client.ai.AiModelClientAgent;
import com.huawei.nb.model.aimodel.AiModel;
import com.huawei.nb.model.coordinator.ResourceInformation;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;

public class ModelManagementClientImpl extends AbstractModelClient {
    private static final String TAG = "d";

    /**
     * Read once when the class loads; when it is false, requestModelPath and
     * requestModelsByBusiDomain use the encrypted call whatever the caller passes.
     */
    private static final boolean mWithoutEncryptEnabled = CapabilityChecker.isUnencryptedRequestSupported();

    /**
     * Null when the constructor got a null context or when isEmuiVersionSupported returned true;
     * the methods then take their null-agent branch. It is protected so the coordinator subclass
     * can reach it.
     */
    protected AiModelClientAgent mClientAgent;

    /**
     * Written from the connection callbacks and read by isConnect, possibly on other threads,
     * hence volatile; it stays false until onConnect arrives.
     */
    private volatile boolean mIsConnect;

    /**
     * Observers kept by business domain so that unSubscribeModel can hand the agent the same
     * instance it was given; a second subscribe for the same domain replaces the earlier entry.
     */
    private Map<String, AiEngineModelObserver> mModelObserverMap = new HashMap<>();

    public ModelManagementClientImpl(Context context) {
        // With a null context no agent is built and no key initialisation is queued.
        if (context == null) {
            HiAILog.e(TAG, "ModelManagementClientImpl context is null");
            return;
        }
        if (!CapabilityChecker.isEmuiVersionSupported()) {
            mClientAgent = new AiModelClientAgent(context);
        }

        // Queued rather than run inline, so the constructor returns before initKey finishes.
        initKeyAsync();
    }
    private void initKeyAsync() {
        if (!CapabilityChecker.isInitKeySupported()) {
            return;
        }

        HiAILog.d(TAG, "initKeyAsync");
        HandlerThreadUtil.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs on the handler thread; the agent is null whenever the
                // version check above skipped creating it.
                if (mClientAgent == null) {
                    HiAILog.e(TAG, "initKeyAsync, mClientAgent is null");
                    return;
                }
                mClientAgent.initKey();
            }
        });
    }

    /**
     * Expects a non-null agent, which insertResourceInformation checks before calling this. The
     * resource id is also the key into the AlgorithmVersion map, so an id with no entry there
     * builds no record and returns false.
     */
    private boolean insertResourceInfo(String busiDomain) {
        Optional<ResourceInformation> optionalResourceInfo = getInsertResourceInformation(busiDomain,
                AlgorithmVersion.getInstance().getAlgorithmVersionMap().get(busiDomain));
        ResourceInformation resourceInfo = optionalResourceInfo.orElse(null);
        if (resourceInfo == null) {
            HiAILog.w(TAG, "insertResourceInformationImpl getInsertResourceInformation failed");
            return false;
        }
        ResourceInformation insertResult = mClientAgent.insertResInfo(resourceInfo);
        // The agent reports success by returning a non-null record.
        boolean result = insertResult != null;
        HiAILog.d(TAG, "insertResourceInformationImpl result: " + result);
        return result;
    }

    @Override
    public void subscribeModel(ModelUpInfo modelUpInfo, IRecordObserverCallback observer) {
        HiAILog.i(TAG, "subscribeModel call subscribeModel");
        if (mClientAgent == null) {
            HiAILog.e(TAG, "subscribeModel mClientAgent is null");
            return;
        }
        // A null modelUpInfo is ignored without subscribing anything.
        if (modelUpInfo != null) {
            AiEngineModelObserver aiEngineModelObserver = new AiEngineModelObserver(observer,
                    modelUpInfo.getBusiDomain());
            // Stored before the agent call, so the map entry exists even when the agent reports
            // false.
            mModelObserverMap.put(modelUpInfo.getBusiDomain(), aiEngineModelObserver);
            boolean res = mClientAgent.subscribe(aiEngineModelObserver);
            HiAILog.i(TAG, "subscribeModel result is " + res + " type is " + modelUpInfo.getBusiDomain());
        }
    }

    @Override
    public void unSubscribeModel(ModelUpInfo modelUpInfo) {
        if (mClientAgent == null) {
            HiAILog.e(TAG, "unSubscribeModel mClientAgent is null");
            return;
        }
        if (modelUpInfo == null) {
            HiAILog.e(TAG, "unSubscribeModel modelUpInfo is null");
            return;
        }
        String modelClientType = modelUpInfo.getBusiDomain();
        // Only logged; HashMap accepts a null key, so the lookup still runs and finds an observer
        // if one was subscribed with a null domain.
        if (modelClientType == null) {
            HiAILog.i(TAG, "unSubscribeModel busiDomain is null ");
        }
        AiEngineModelObserver aiEngineModelObserver = mModelObserverMap.get(modelClientType);
        // Nothing happens for a domain that was never subscribed, and the map entry is left in
        // place after unsubscribing.
        if (aiEngineModelObserver != null) {
            boolean res = mClientAgent.unSubscribe(aiEngineModelObserver);
            HiAILog.i(TAG, "unSubscribeModel result is " + res + " type is " + modelUpInfo.getBusiDomain());
        }
    }

    @Override
    public List<String> getSupportedAppVersion(String resId) {
        if (mClientAgent == null) {
            HiAILog.e(TAG, "getSupportedAppVersion mClientAgent is null");
            return new ArrayList<>(0);
        }
        if (TextUtils.isEmpty(resId)) {
            HiAILog.e(TAG, "getSupportedAppVersion resId is empty");
            return new ArrayList<>(0);
        }

        ResourceInformation queryResult = mClientAgent.queryResInfo(resId);
        if (queryResult == null) {
            HiAILog.e(TAG, "getSupportedAppVersion queryResult is null");
            return new ArrayList<>(0);
        }

        // The stored field is parsed as a JSON array string, so for example ["1.0","2.0"] comes
        // back as two entries.
        return this.convertStringArrayToList(queryResult.getSupportedAppVersion());
    }

    @Override
    public void connect() {
        HiAILog.i(TAG, "connect AiModel");
        if (mClientAgent == null) {
            HiAILog.e(TAG, "connect mClientAgent is null");
            return;
        }
        // Returns before the service binds; mIsConnect only turns true when onConnect is called
        // back.
        mClientAgent.connect(new ServiceConnectCallback() {
            @Override
            public void onConnect() {
                HiAILog.d(TAG, "onConnect successful");
                // The flag is set before notifyWaiters, so a thread woken by it reads the new
                // state.
                mIsConnect = true;
                LockConditionUtil.notifyWaiters();
            }

            @Override
            public void onDisconnect() {
                HiAILog.d(TAG, "onDisconnect successful");
                mIsConnect = false;
                LockConditionUtil.notifyWaiters();
            }
        });
    }

    @Override
    public String requestModelPath(long modelUid, boolean encrypted) {
        HiAILog.d(TAG, "requestModelPath originId " + modelUid + ", isEncrypted " + encrypted);
        if (mClientAgent == null) {
            HiAILog.e(TAG, "requestModelPath clientAgent is null");
            return "";
        }

        AiModel aiModel = new AiModel();
        aiModel.setOrigin_id(modelUid);
        AiModelRequest request = new AiModelRequest();
        request.setAiModel(aiModel);
        AiModelResponse response;
        // Uses the unencrypted call only when the caller passes false and the capability flag is
        // true; encrypted=false with the flag false still goes through requestAiModel.
        if (encrypted || !mWithoutEncryptEnabled) {
            response = mClientAgent.requestAiModel(request);
        } else {
            response = mClientAgent.requestAiModelWithoutEncrypt(request);
        }
        if (response == null) {
            HiAILog.e(TAG, "requestModelPath response is null");
            return "";
        }
        List<AiModel> models = response.getAiModelList();
        if (models == null) {
            HiAILog.e(TAG, "requestModelPath get response ModelList is null !! ");
            return "";
        }

        if (models.size() == 0) {
            HiAILog.e(TAG, "requestModelPath modelList size is zero !! ");
            return "";
        }

        // Only the first model of the list is used, and its is_none marker is not checked here,
        // unlike in requestModelsByBusiDomain and requestModelBuffer.
        AiModel modelInfo = models.get(0);
        if (modelInfo == null) {
            HiAILog.e(TAG, "requestModelPath get AiModel is null !!! ");
            return "";
        }
        return modelInfo.getFile_path();
    }

    @Override
    public void disConnect() {
        if (mClientAgent != null) {
            mClientAgent.disconnect();
            HiAILog.d(TAG, "disConnect mClientAgent disconnect ");
        }
    }

    @Override
    public List<AiModelBean> requestModelsByBusiDomain(String businessDomain, boolean encrypted) {
        HiAILog.d(TAG, "requestModelsByBusiDomain busiDomain " + businessDomain + ", isEncrypted " + encrypted);
        if (mClientAgent == null) {
            HiAILog.e(TAG, "requestModelsByBusiDomain clientAgent is null");
            // Failures return null here, while a list whose entries are all null or marked missing
            // returns an empty list, so callers must tell these cases apart.
            return null;
        }

        AiModel aiModel = new AiModel();
        aiModel.setBusi_domain(businessDomain);
        AiModelRequest request = new AiModelRequest();
        request.setAiModel(aiModel);
        AiModelResponse response;
        if (encrypted || !mWithoutEncryptEnabled) {
            response = mClientAgent.requestAiModel(request);
        } else {
            response = mClientAgent.requestAiModelWithoutEncrypt(request);
        }

        if (response == null) {
            HiAILog.e(TAG, "requestModelsByBusiDomain response is null");
            return null;
        }
        List<AiModel> modelList = response.getAiModelList();

        if (modelList == null) {
            HiAILog.e(TAG, "requestModelsByBusiDomain get response ModelList is null !! ");
            return null;
        }

        if (modelList.size() == 0) {
            HiAILog.e(TAG, "requestModelsByBusiDomain modelList size is zero !! ");
            return null;
        }

        List<AiModelBean> aiModelBeans = new ArrayList<>();
        for (AiModel model : modelList) {
            if (model != null) {
                // Entries with is_none equal to 1 are skipped; for example, three models with one
                // marked 1 and one null give a list of one bean.
                if (model.getIs_none() == 1) {
                    HiAILog.e(TAG, "requestModelsByBusiDomain Model doesn't exist.");
                    continue;
                }
                aiModelBeans.add(new AiModelBean(model.getOrigin_id(), model.getFile_path()));
            }
        }

        HiAILog.d(TAG, "requestModelsByBusiDomain size: " + aiModelBeans.size());
        return aiModelBeans;
    }

    @Override
    public long getResourceVersionCode(String resId) {
        if (mClientAgent == null) {
            HiAILog.e(TAG, "getResourceVersionCode mClientAgent is null");
            // -1 signals no agent, an empty id or no stored record.
            return -1;
        }
        if (TextUtils.isEmpty(resId)) {
            HiAILog.e(TAG, "getResourceVersionCode resId is empty");
            return -1;
        }

        ResourceInformation queryResult = mClientAgent.queryResInfo(resId);
        if (queryResult == null) {
            HiAILog.e(TAG, "getResourceVersionCode queryResult is null");
            return -1;
        }

        return queryResult.getVersionCode();
    }

    @Override
    public int getAppVersion(String resId) {
        if (mClientAgent == null) {
            HiAILog.e(TAG, "getAppVersion mClientAgent is null");
            // 0 is the fallback for every failure, so a stored app version of 0 can't be told
            // apart from a failed lookup.
            return 0;
        }
        if (TextUtils.isEmpty(resId)) {
            HiAILog.e(TAG, "getAppVersion resId is empty");
            return 0;
        }

        ResourceInformation queryResult = mClientAgent.queryResInfo(resId);
        if (queryResult == null) {
            HiAILog.e(TAG, "getAppVersion queryResult is null");
            return 0;
        }

        return queryResult.getAppVersion();
    }

    @Override
    public boolean insertResourceInformation(String resId) {
        if (TextUtils.isEmpty(resId)) {
            HiAILog.d(TAG, "insertResourceInformation resId is empty");
            return false;
        }
        if (mClientAgent == null) {
            HiAILog.e(TAG, "insertResourceInformation mClientAgent is null");
            return false;
        }

        ResourceInformation queryResult = mClientAgent.queryResInfo(resId);
        // Refuses to overwrite: an existing record for the id makes this return false without
        // touching that record.
        if (queryResult != null) {
            HiAILog.w(TAG,
                    "insertResourceInformation ResourceInformation is already exist in ODMF database resId: " + resId);
            return false;
        }
        return insertResourceInfo(resId);
    }

    @Override
    public boolean isConnect() {
        // Reports only what the last callback set; it stays false if connect() was never called.
        HiAILog.d(TAG, "isConnect " + mIsConnect);
        return mIsConnect;
    }

    @Override
    public void updateResourceInformation(String resId, int appVersion) {
        if (mClientAgent == null) {
            HiAILog.e(TAG, "updateResourceInformation mClientAgent is null");
            return;
        }
        if (TextUtils.isEmpty(resId)) {
            HiAILog.e(TAG, "updateResourceInformation resId is empty");
            return;
        }

        // Read-modify-write: the stored record is fetched, only its app version is changed and the
        // whole record is written back, and the update result is not returned to the caller.
        ResourceInformation queryResult = mClientAgent.queryResInfo(resId);
        if (queryResult == null) {
            HiAILog.e(TAG, "updateResourceInformation queryResult is null");
            return;
        }

        queryResult.setAppVersion(appVersion);
        mClientAgent.updateResInfo(queryResult);
    }

    /**
     * Parses a JSON array string into its non-empty string elements; null, empty or unparsable
     * input gives an empty list.
     */
    protected List<String> convertStringArrayToList(String appVersionStr) {
        if (TextUtils.isEmpty(appVersionStr)) {
            HiAILog.e(TAG, "convertStringArrayToList supportedAppVersionStr is empty");
            return new ArrayList<>(0);
        }
        HiAILog.d(TAG, "appVersionStr: " + appVersionStr);

        JSONArray array = null;
        try {
            array = new JSONArray(appVersionStr);
        } catch (JSONException e) {
            // array stays null after a parse error, and the next check turns that into an empty
            // list.
            HiAILog.e(TAG, "convertStringArrayToList appVersionStr: " + appVersionStr);
        }

        if (array == null || array.length() < 1) {
            HiAILog.e(TAG, "convertStringArrayToList supportedAppVersion array is empty");
            return new ArrayList<>(0);
        }
        List<String> list = new ArrayList<>();
        for (int i = 0, len = array.length(); i < len; i++) {
            // Starts empty, so an element that getString rejects falls into the empty check below
            // and is skipped; for example ["1.0",""] yields just 1.0.
            String version = "";
            try {
                version = array.getString(i);
            } catch (JSONException e) {
                HiAILog.e(TAG, "convertStringArrayToList get versionStr: " + array.toString());
            }
            if (TextUtils.isEmpty(version)) {
                HiAILog.e(TAG, "convertStringArrayToList versionStr is empty | " + array.toString());
                continue;
            }
            list.add(version);
        }
        return list;
    }

    /**
     * Builds a new record from the id and the algorithm entry's app version, XPU, A/B test,
     * cycle-minutes and permission fields; a null entry gives an empty Optional.
     */
    protected Optional<ResourceInformation> getInsertResourceInformation(String resId,
            AlgorithmVersion.ModelInfo modelInfo) {
        if (modelInfo == null) {
            HiAILog.w(TAG, "getInsertResourceInformation modelInfo is null in AlgorithmVersion resId: " + resId);
            return Optional.empty();
        }
        ResourceInformation resourceInfo = new ResourceInformation();
        resourceInfo.setResid(resId);
        resourceInfo.setAppVersion(modelInfo.getAppVersion());
        resourceInfo.setXpu(modelInfo.getXpu());
        resourceInfo.setAbTest(modelInfo.getAbTest());
        resourceInfo.setCycleMinutes(modelInfo.getCycleMinutes());
        resourceInfo.setPermission(modelInfo.getPermission());
        resourceInfo.setPackageName("com.huawei.hiai");

        return Optional.of(resourceInfo);
    }

    /**
     * Always uses the encrypted request and, unlike requestModelPath, loads the first model's
     * bytes through the response instead of returning its path. Each null or missing step returns
     * an empty Optional.
     */
    public Optional<ByteBuffer> requestModelBuffer(Long modelUid) {
        HiAILog.d(TAG, "requestModelBuffer originId " + modelUid);
        if (mClientAgent == null) {
            HiAILog.e(TAG, "requestModelBuffer clientAgent is null");
            return Optional.empty();
        }
        AiModel aiModel = new AiModel();
        aiModel.setOrigin_id(modelUid);
        AiModelRequest request = new AiModelRequest();
        request.setAiModel(aiModel);
        AiModelResponse response = mClientAgent.requestAiModel(request);
        if (response == null) {
            HiAILog.e(TAG, "requestModelBuffer response is null");
            return Optional.empty();
        }

        List<AiModel> modelList = response.getAiModelList();
        if (modelList == null) {
            HiAILog.e(TAG, "requestModelBuffer modelList is null");
            return Optional.empty();
        }

        if (modelList.size() == 0) {
            HiAILog.e(TAG, "requestModelBuffer modeList size is zero");
            return Optional.empty();
        }
        AiModel model = modelList.get(0);
        if (model == null) {
            HiAILog.e(TAG, "requestModelBuffer The AI model in the list is null");
            return Optional.empty();
        }

        // A model with is_none equal to 1 is treated as absent before any load is tried.
        if (model.getIs_none() == 1) {
            HiAILog.e(TAG, "requestModelBuffer Model doesn't exist.");
            return Optional.empty();
        }
        AiModelByteBuffer aiModelByteBuffer = response.loadAiModel(model);

        if (aiModelByteBuffer == null) {
            HiAILog.e(TAG, "requestModelBuffer Failed to load AI model");
            return Optional.empty();
        }
        HiAILog.d(TAG, "requestModelBuffer end ");
        return Optional.ofNullable(aiModelByteBuffer.getByteBuffer());
    }

    @Override
    public byte[] requestModelBytes(long modelUid) {
        HiAILog.i(TAG, "requestModelBytes " + modelUid);
        ByteBuffer byteBuffer = this.requestModelBuffer(modelUid).orElse(null);

        if (byteBuffer == null) {
            HiAILog.i(TAG, "requestModelBytes byteBuffer is null");
            return new byte[0];
        }
        // Sized by the buffer's capacity and filled with a relative get; any failure upstream
        // gives a zero-length array instead of null.
        byte[] data = new byte[byteBuffer.capacity()];
        byteBuffer.get(data);
        return data;
    }

}
