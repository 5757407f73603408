/*
 * Downloads one resource package when run. It first tells the dispatcher listener that work has
 * started, then records the current network type and works out the stop flag. It registers a
 * connectivity receiver, then calls RequestUtil.downloadByResDetail with a listener that forwards
 * progress, success and failure both to the dispatcher listener and to
 * ResPackageRequestCallbackManager. The receiver is unregistered once that call returns. As a
 * FileDownloader.StopChecker, it reports through needStop whether a download that requires network
 * type 1 now sees a different network.
 */
package com.huawei.hiai.core.aimodel.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageRequestCallbackManager;
import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileDownloader;
import com.huawei.hiai.utils.FileLabelUtil2;
import com.huawei.ids.adapter.BeanConverter;
import com.huawei.ids.core.resource.utils.RequestUtil;

import java.io.File;

public class ResPackageDownloadRequest implements Runnable, FileDownloader.StopChecker {
    private static final String TAG = "ResPackageDownloadRequest";

    private ResDetail mResDetail;

    private Context mContext;

    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Set from the dispatcher's download type; only the value 1 can make setNeedStop raise the
     * stop flag.
     */
    private int mNeedNetworkType;

    private int mCurrentNetworkType;

    /**
     * Recomputed by setNeedStop at start and on each connectivity broadcast, and read through
     * needStop.
     */
    private boolean isNeedStop = false;

    private ResPackageDownloadDispatcher.IResDispatcherListener mDispatcherListener;

    public ResPackageDownloadRequest(ResPackageDownloadDispatcher.IResDispatcherListener pluginDownloadListener,
            ResDetail resDetail, int needNetworkType) {
        mDispatcherListener = pluginDownloadListener;
        mResDetail = resDetail;
        // When this is null, both receiver registration and unregistration are skipped.
        mContext = AppContextHolder.getAppContext();
        mNeedNetworkType = needNetworkType;
    }

    /**
     * On each connectivity broadcast, re-reads the network type and recomputes the stop flag, so a
     * download that needs type 1 is flagged when the network switches away from it.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mCurrentNetworkType = NetworkUtil.getNetworkType(context);
                setNeedStop();
                HiAILog.i(TAG, "NetworkChangeReceiver network changed." + mCurrentNetworkType);
            }
        }
    }

    private void registerNetworkChangeReceiver() {
        if (mContext == null) {
            return;
        }
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkChangeReceiver, intentFilter);
        HiAILog.i(TAG, "registerNetworkChangeReceiver Successfully.");
    }

    private void startDownload() {
        if (mDispatcherListener != null) {
            // Called first so the dispatcher counts this request as started before any progress
            // arrives.
            mDispatcherListener.onDoNext();
        }
        // The flag is evaluated before the receiver is registered, so it reflects the network at
        // start even if no broadcast ever arrives.
        mCurrentNetworkType = NetworkUtil.getNetworkType(mContext);
        setNeedStop();
        registerNetworkChangeReceiver();
        RequestUtil.downloadByResDetail(BeanConverter.convertResDetail(mResDetail),
                new RequestUtil.IDownloadListener() {
                    @Override
                    public void onDownloadFailed(int result) {
                        if (mDispatcherListener != null) {
                            mDispatcherListener.onError(result);
                        }
                        // Failure broadcasts the failure code with a null path; success broadcasts
                        // code 1 with the file path.
                        ResPackageRequestCallbackManager.getInstance().broadcastResult(mResDetail, result, null);
                    }

                    @Override
                    public void onDownloadSuccess(String resId, String resVersion, String filePath) {
                        if (mDispatcherListener != null) {
                            mDispatcherListener.onSuccess();
                        }
                        // The downloaded file is labelled before the result is broadcast.
                        FileLabelUtil2.labelFile(AppContextHolder.getAppContext(), new File(filePath));
                        ResPackageRequestCallbackManager.getInstance()
                                .broadcastResult(mResDetail, 1, filePath);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        if (mDispatcherListener != null) {
                            mDispatcherListener.onProgress(progress);
                            // Progress reaches the callback manager only inside the listener
                            // check, so a request with a null dispatcher listener broadcasts
                            // results but not progress.
                            ResPackageRequestCallbackManager.getInstance().broadcastProgress(mResDetail, progress);
                        }
                    }
                });
        // The receiver is active only while downloadByResDetail is running.
        unRegisterNetworkChangeReceiver();
    }

    private void unRegisterNetworkChangeReceiver() {
        if (mContext == null) {
            return;
        }
        mContext.unregisterReceiver(mNetworkChangeReceiver);
        HiAILog.i(TAG, "unRegisterNetworkChangeReceiver successfully");
    }

    @Override
    public boolean needStop() {
        return isNeedStop;
    }

    @Override
    public void run() {
        HiAILog.i(TAG, "ResPackageDownloadRequest start run");
        startDownload();
    }

    public void setNeedStop() {
        HiAILog.i(TAG, "needNetworkType:" + mNeedNetworkType + "currentNetworkType" + mCurrentNetworkType);
        // Examples: with needed type 1 and current type 1 the flag is false; with needed 1 and
        // current 2 it is true; any needed type other than 1 always leaves it false.
        if (mNeedNetworkType == 1
                && mCurrentNetworkType != mNeedNetworkType) {
            isNeedStop = true;
            HiAILog.i(TAG, "network change must stop");
        } else {
            isNeedStop = false;
        }
    }
}
