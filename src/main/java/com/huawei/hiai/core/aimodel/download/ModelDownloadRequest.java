/*
 * Downloads one model resource through ResourceAgentImpl and passes each event to the listener
 * given at construction. Errors are also broadcast through ModelRequestCallbackManager, keyed by
 * the resource id. On error or success the inherited mTimeOutRunnable is removed from mHandler.
 * The success broadcast is sent only when CapabilityChecker.isSelectOucSupported() is true, and it
 * carries the model path read from ModelDataManager. The timeout path works only when that check
 * is false: it reports -1 and force-stops the download.
 */
package com.huawei.hiai.core.aimodel.download;

import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.ResourceAgentImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelRequestCallbackManager;
import com.huawei.hiai.core.aimodel.resourcedownload.modeldownload.ModelResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.model.ModelDataManager;

import java.util.Collections;
import java.util.List;

public class ModelDownloadRequest extends DownloadRequest {

    private static final String TAG = ModelDownloadRequest.class.getSimpleName();
    /**
     * Passed to the listener's onError when the timeout fires.
     */
    private static final int TIME_OUT_ERROR_CODE = -1;

    private static final int FIRST_INDEX = 0;
    private ModelResourceInfo mModelResourceInfo;
    private IDownloadDispatcherListener mDownloadListener;

    public ModelDownloadRequest(ModelResourceInfo modelResourceInfo, IDownloadDispatcherListener downloadListener) {
        mModelResourceInfo = modelResourceInfo;
        mDownloadListener = downloadListener;
    }

    /**
     * Model requests cover a single resource, so batch download only logs.
     */
    @Override
    void batchDownload() {
        HiAILog.d(TAG, "plugin resource batch download use");
    }

    @Override
    void download() {
        ResourceAgentImpl agent = new ResourceAgentImpl();
        // A new agent is made per call. The anonymous listener forwards each event to
        // mDownloadListener first, then does this request's own bookkeeping.
        agent.downloadModelResource(mModelResourceInfo, new IDownloadDispatcherListener() {
            @Override
            public void onError(int errorCode) {
                mDownloadListener.onError(errorCode);
                // Once a result arrives, the timeout runnable is dropped from mHandler so a
                // request that already ended does not also go through timeoutCallback.
                mHandler.removeCallbacks(mTimeOutRunnable);
                // Errors are broadcast whatever isSelectOucSupported returns, with a null path.
                ModelRequestCallbackManager.getInstance().broadcastResult(mModelResourceInfo.getResourceId(),
                        errorCode, null);
            }

            @Override
            public void onProgress(int progress) {
                mDownloadListener.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                mDownloadListener.onSuccess();
                mHandler.removeCallbacks(mTimeOutRunnable);
                // Success is broadcast only where this check passes; otherwise only
                // mDownloadListener hears of it.
                if (CapabilityChecker.isSelectOucSupported()) {
                    String resourceId = mModelResourceInfo.getResourceId();
                    List<ModelResource> modelResourceList = ModelDataManager.getInstance().queryModelMetaData(resourceId);
                    String modelPath = "";
                    // Only the first metadata entry is read; a null or empty list leaves modelPath
                    // as the empty string.
                    if (modelResourceList != null && modelResourceList.isEmpty()==false){
                        modelPath = modelResourceList.get(FIRST_INDEX).getModelPath();
                    }
                    HiAILog.d(TAG, "onSuccess, modelPath:" + modelPath);
                    // An empty path turns the success into a -1910 broadcast; a non-empty one is
                    // broadcast with code 1 and the path.
                    if (TextUtils.isEmpty(modelPath)) {
                        ModelRequestCallbackManager.getInstance().broadcastResult(
                                mModelResourceInfo.getResourceId(),
                                -1910,
                                null);
                    } else {
                        ModelRequestCallbackManager.getInstance().broadcastResult(
                                mModelResourceInfo.getResourceId(),
                                1,
                                modelPath);
                    }
                }
            }
        });
    }

    public IDownloadDispatcherListener getDownloadListener() {
        return mDownloadListener;
    }

    @Override
    ResourceInfo getResourceInfo() {
        return mModelResourceInfo;
    }

    @Override
    List<PluginResourceInfo> getResourceInfos() {
        // Never null: a model request has no plugin list.
        return Collections.emptyList();
    }

    @Override
    void timeoutCallback() {
        // When the check passes, the timeout is ignored entirely: no error is reported and the
        // download is not stopped.
        if (CapabilityChecker.isSelectOucSupported()){
            HiAILog.d(TAG, "timeoutCallback, not support for overseas and 11.x or later");
            return;
        }
        if (mDownloadListener != null) {
            mDownloadListener.onError(TIME_OUT_ERROR_CODE);
        }
        ResourceAgentImpl agent = new ResourceAgentImpl();
        agent.forceStopDownloading(getResourceInfo());
    }

    @Override
    int getDownloadType() {
        return 2;
    }
}
