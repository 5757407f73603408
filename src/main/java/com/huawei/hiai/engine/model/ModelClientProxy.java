/*
 * Single process-wide ModelClient that forwards each call to the implementation picked by
 * ModelClientFactory. The instance is built eagerly when the class is initialised, and it reads
 * the application context from AppContextHolder at that moment. The delegate is set only in the
 * constructor, so if there was no context or no supported client then, every later call logs an
 * error and returns a neutral default. Callers therefore cannot tell a missing client from a real
 * empty or false answer.
 */
package com.huawei.hiai.engine.model;

import android.content.Context;

import com.huawei.hiai.core.aimodel.AlgorithmVersion;
import com.huawei.hiai.pdk.aimodel.AiModelBean;
import com.huawei.hiai.pdk.aimodel.IRecordObserverCallback;
import com.huawei.hiai.pdk.aimodel.ModelUpInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 模型管理访问代理, 实际访问由 ModelClient 处理
 * 单例模式
 */
public class ModelClientProxy implements ModelClient {
    private static final String TAG = "b";

    /**
     * Null when construction found no context or the factory returned empty. It is never
     * reassigned afterwards, so the fallback state lasts for the life of the process.
     */
    private ModelClient clientImpl;

    /**
     * Created during class initialisation, so the application context must already be stored in
     * AppContextHolder before this class is first touched.
     */
    private static ModelClientProxy INSTANCE = new ModelClientProxy();

    private ModelClientProxy() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }
        // The factory's empty Optional becomes null here, which puts every method on its logging
        // fallback path.
        clientImpl = (ModelClient) ModelClientFactory.createModelClient(context).orElse(null);
    }

    /**
     * get the proxy
     *
     * @return the singleton instance.
     */
    public static ModelClientProxy getInstance() {
        return INSTANCE;
    }

    @Override
    public void insertPluginResources() {
        if (clientImpl == null) {
            HiAILog.e(TAG, "insertPluginResources mModelClientImpl is null");
            return;
        }
        clientImpl.insertPluginResources();
    }

    @Override
    public void subscribeModel(ModelUpInfo modelUpInfo, IRecordObserverCallback callback) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "subscribeModel mModelClientImpl is null");
            return;
        }
        // The callback is passed to the delegate unchanged; without a client it is never invoked.
        clientImpl.subscribeModel(modelUpInfo, callback);
    }

    @Override
    public void unSubscribeModel(ModelUpInfo modelUpInfo) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "unSubscribeModel mModelClientImpl is null");
            return;
        }
        clientImpl.unSubscribeModel(modelUpInfo);
    }

    @Override
    public List<String> getSupportedAppVersion(String resId) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "getSupportedAppVersion mModelClientImpl is null");
            // Returns a fresh empty list, so callers may iterate the result without a null check.
            return new ArrayList<>(0);
        }
        return clientImpl.getSupportedAppVersion(resId);
    }

    @Override
    public void connect() {
        if (clientImpl == null) {
            HiAILog.e(TAG, "connect mModelClientImpl is null");
            return;
        }
        clientImpl.connect();
    }

    @Override
    public String requestModelPath(long modelFlag, boolean isFileMode) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "requestModelPath mModelClientImpl is null");
            // An empty string rather than null stands for no model path.
            return "";
        }
        return clientImpl.requestModelPath(modelFlag, isFileMode);
    }

    @Override
    public void disConnect() {
        if (clientImpl == null) {
            HiAILog.e(TAG, "disConnect mModelClientImpl is null");
            return;
        }
        clientImpl.disConnect();
    }

    @Override
    public List<AiModelBean> requestModelsByBusiDomain(String busiDomain, boolean isFileModeQuery) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "requestModelsByBusiDomain mModelClientImpl is null");
            return new ArrayList<>(0);
        }
        return clientImpl.requestModelsByBusiDomain(busiDomain, isFileModeQuery);
    }

    @Override
    public boolean setAutoUpdateModelState(boolean allowed) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "setAutoUpdateModelState mModelClientImpl is null");
            // AbstractModelClient also returns false, so a missing client and an unsupported
            // operation look the same to the caller.
            return false;
        }
        return clientImpl.setAutoUpdateModelState(allowed);
    }

    @Override
    public byte[] requestModelBytes(long modelFlag) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "requestModelBytes mModelClientImpl is null");
            // Returns a zero-length array rather than null when no client exists.
            return new byte[0];
        }
        return clientImpl.requestModelBytes(modelFlag);
    }

    @Override
    public long getResourceVersionCode(String resId) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "getResourceVersionCode mModelClientImpl is null");
            // -1 marks an unknown resource version; getAppVersion below uses 0 instead.
            return -1;
        }
        return clientImpl.getResourceVersionCode(resId);
    }

    @Override
    public int getAppVersion(String resId) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "getAppVersion mModelClientImpl is null");
            return 0;
        }
        return clientImpl.getAppVersion(resId);
    }

    @Override
    public boolean syncAlgorithmVersion(Map<String, AlgorithmVersion.ModelInfo> modelInfoMap) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "syncAlgorithmVersion mModelClientImpl is null");
            return false;
        }
        return clientImpl.syncAlgorithmVersion(modelInfoMap);
    }

    @Override
    public boolean insertResourceInformation(String resId) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "insertResourceInformation mModelClientImpl is null");
            return false;
        }
        return clientImpl.insertResourceInformation(resId);
    }

    @Override
    public boolean isConnect() {
        if (clientImpl == null) {
            HiAILog.e(TAG, "isConnect mModelClientImpl is null");
            // Reports not connected when no client exists, so callers that gate work on isConnect
            // skip it.
            return false;
        }
        return clientImpl.isConnect();
    }

    @Override
    public void updateResourceInformation(String resId, int appVersion) {
        if (clientImpl == null) {
            HiAILog.e(TAG, "updateResourceInformation mModelClientImpl is null");
            return;
        }
        // Silently dropped when no client exists; only the log records that the update was
        // skipped.
        clientImpl.updateResourceInformation(resId, appVersion);
    }
}
