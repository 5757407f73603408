/*
 * Binder-side implementation of the IModelCore remote interface. Each call checks its arguments
 * and then forwards to one of two places. ModelClientProxy handles connection, resource versions,
 * model paths and bytes, and busi-domain subscriptions. ModelManager handles loading, querying,
 * syncing and package-name subscriptions. Invalid arguments are answered with false, an empty list
 * or a -1 callback result rather than an exception.
 */
package com.huawei.hiai.core.aimodel;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.engine.model.ModelClientProxy;
import com.huawei.hiai.pdk.aimodel.AiModelBean;
import com.huawei.hiai.pdk.aimodel.IModelCore;
import com.huawei.hiai.pdk.aimodel.IRecordObserverCallback;
import com.huawei.hiai.pdk.aimodel.ModelUpInfo;
import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelQueryResult;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.LockConditionUtil;

import java.util.ArrayList;
import java.util.List;

public class ModelCoreBinder extends IModelCore.Stub implements IModelCore {
    private static final String TAG = "ModelCoreBinder";

    /**
     * Delay passed to LockConditionUtil.waitMillis before a reconnect attempt.
     */
    private static final int CONNECT_WAITING_TIME = 500;

    /**
     * Upper bound on the resource-id list size in loadModel and queryModel; a list of 100 ids is
     * accepted, 101 is rejected.
     */
    private static final int MAX_SIZE = 100;

    /**
     * Initial capacity of the empty lists queryModel returns for rejected input.
     */
    private static final int EMPTY_LIST_SIZE = 0;

    /**
     * Used as the maximum package-name length in subscribeModel(String) and unSubscribeModel: 256
     * characters pass, 257 are rejected.
     */
    private static final int RESOURCEID_MAX_SIZE = 256;

    @Override
    public void connect() throws RemoteException {
        if (!ModelClientProxy.getInstance().isConnect()) {
            HiAILog.d(TAG, "not connected yet");
            // give the service some time before reconnecting
            LockConditionUtil.waitMillis(CONNECT_WAITING_TIME);
            ModelClientProxy.getInstance().connect();
        }
    }

    @Override
    public long getResourceVersionCode(String resId) throws RemoteException {
        HiAILog.i(TAG, "getResourceVersionCode " + resId);
        return ModelClientProxy.getInstance().getResourceVersionCode(resId);
    }

    @Override
    public boolean insertResourceInformation(String resourceId) throws RemoteException {
        HiAILog.i(TAG, "insertResourceInformation " + resourceId);
        return ModelClientProxy.getInstance().insertResourceInformation(resourceId);
    }

    @Override
    public boolean isConnect() throws RemoteException {
        return ModelClientProxy.getInstance().isConnect();
    }

    @Override
    public boolean isSupportModelManagement() throws RemoteException {
        return CapabilityChecker.isOdmfUpdateSupported();
    }

    @Override
    public void loadModel(List<String> resourceId, String packageNme, ILoadModelCallback callback)
        throws RemoteException {
        // Without a callback there is no way to report a result, so the request is dropped
        // silently.
        if (callback == null) {
            return;
        }

        // A null or empty list, more than MAX_SIZE ids, or an empty package name all produce
        // onResult(-1, null), and nothing reaches ModelManager.
        if (resourceId == null || resourceId.isEmpty() || TextUtils.isEmpty(packageNme) || resourceId.size() > MAX_SIZE) {
            HiAILog.e(TAG, "queryModel params is invalid.");
            callback.onResult(-1, null);
            return;
        }

        // One empty id fails the whole request; none of the other ids are loaded.
        for (String f : resourceId) {
            if (TextUtils.isEmpty(f)) {
                callback.onResult(-1, null);
                return;
            }
        }

        HiAILog.i(TAG, "loadModel " + resourceId.size());
        // The callback is passed on, so ModelManager is what reports the result for valid
        // requests.
        ModelManager.getInstance().loadModel(resourceId, packageNme, callback);
    }

    @Override
    public List<ModelQueryResult> queryModel(List<String> resourceId) throws RemoteException {
        // Applies the same list limits as loadModel, but rejection is a new empty list instead of
        // a callback.
        if (resourceId == null || resourceId.isEmpty() || resourceId.size() > MAX_SIZE) {
            return new ArrayList<>(EMPTY_LIST_SIZE);
        }

        HiAILog.i(TAG, "query model" + resourceId.size());
        for (String f : resourceId) {
            if (TextUtils.isEmpty(f)) {
                return new ArrayList<>(EMPTY_LIST_SIZE);
            }
        }

        return ModelManager.getInstance().queryModel(resourceId);
    }

    @Override
    public String requestEncryptedModelPath(long resourceId) throws RemoteException {
        HiAILog.i(TAG, "requestEncryptedModelPath " + resourceId);
        return ModelClientProxy.getInstance().requestModelPath(resourceId, true);
    }

    @Override
    public List<AiModelBean> requestEncryptedModelsByBusiDomain(String busiDomain) throws RemoteException {
        HiAILog.i(TAG, "requestEncryptedModelsByBusiDomain " + busiDomain);
        return ModelClientProxy.getInstance().requestModelsByBusiDomain(busiDomain, true);
    }

    @Override
    public byte[] requestModelBytes(long resourceId) throws RemoteException {
        HiAILog.i(TAG, "requestModelBytes " + resourceId);
        return ModelClientProxy.getInstance().requestModelBytes(resourceId);
    }

    @Override
    public String requestModelPath(long resourceId) throws RemoteException {
        HiAILog.i(TAG, "requestModelPath " + resourceId);
        return ModelClientProxy.getInstance().requestModelPath(resourceId, false);
    }

    @Override
    public List<AiModelBean> requestModelsByBusiDomain(String busiDomain) throws RemoteException {
        HiAILog.i(TAG, "requestModelsByBusiDomain " + busiDomain);
        return ModelClientProxy.getInstance().requestModelsByBusiDomain(busiDomain, false);
    }

    @Override
    public void subscribeModel(ModelUpInfo info, IRecordObserverCallback observerCallback) throws RemoteException {
        // Only info is checked; observerCallback is forwarded as given, null included.
        if (info == null) {
            HiAILog.d(TAG, "client info is null");
            return;
        }
        HiAILog.i(TAG, "subscribeModel " + info.getBusiDomain() + info.getEngineType());
        ModelClientProxy.getInstance().subscribeModel(info, observerCallback);
    }

    @Override
    public boolean syncModel(String packageName, long resourceId) throws RemoteException {
        HiAILog.i(TAG, "syncModel " + packageName + " " + resourceId);
        return ModelManager.getInstance().syncModel(packageName, resourceId);
    }

    @Override
    public boolean unSubscribeModel(String packageNme) throws RemoteException {
        // Accepts names of 1 to RESOURCEID_MAX_SIZE characters before ModelManager removes the
        // package subscription.
        if (TextUtils.isEmpty(packageNme) || packageNme.length() > RESOURCEID_MAX_SIZE) {
            HiAILog.d(TAG, "info is null");
            return false;
        }
        HiAILog.i(TAG, "unSubscribeModel " + packageNme);
        return ModelManager.getInstance().unSubscribeModel(packageNme);
    }

    @Override
    public void unsubscribeModel(ModelUpInfo info) throws RemoteException {
        if (info == null) {
            HiAILog.d(TAG, "client info is null");
            return;
        }
        HiAILog.i(TAG, "unSubscribeModel " + info.getBusiDomain() + " " + info.getEngineType());
        ModelClientProxy.getInstance().unSubscribeModel(info);
    }

    @Override
    public boolean subscribeModel(String packageNme) throws RemoteException {
        if (TextUtils.isEmpty(packageNme) || packageNme.length() > RESOURCEID_MAX_SIZE) {
            HiAILog.d(TAG, "info is null");
            return false;
        }
        HiAILog.i(TAG, "subscribeModel " + packageNme);
        return ModelManager.getInstance().subscribeModel(packageNme);
    }
}
