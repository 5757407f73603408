/*
 * Downloads a model archive, verifies it, installs it and reports the outcome to a dispatcher
 * listener. executeDownload checks the URL, builds download parameters, registers a connectivity
 * receiver, and hands a FileDownloader both a listener and this object as its stop check; needStop
 * halts the transfer when the task is stopped, offline, or on a Wi-Fi-only policy over another
 * network type. handleDownloadSuccess checks the finished file's SHA-256 checksum. It then either
 * unpacks a regular model into an alternate directory and updates its metadata, or, for
 * "Incidental" source types, unpacks into a staging area and moves per-chip operator files while
 * updating the resource aging table. Every outcome ends in notifyResult.
 */
package com.huawei.hiai.engine.plugin.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.download.IDownloadDispatcherListener;
import com.huawei.hiai.hiaia.crypto.CryptoFacade;
import com.huawei.hiai.hiaid.hiaid.hiaic.IncidentalResInfo;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.bean.OperatorInfo;
import com.huawei.hiai.plugin.update.model.ModelDataManager;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.update.silent.ResourceAgingManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileDownloader;
import com.huawei.hiai.utils.FileLabelUtil2;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.ProductPathConstants;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UrlUtil2;
import com.huawei.hiai.utils.ZipUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class ModelDownloadTask implements FileDownloader.StopChecker {
    private static final String TAG = "o";

    /**
     * Built once at class load from the application files directory, e.g. "<filesDir>/aimodel/",
     * so AppContextHolder must already return a context when the class is first used;
     * buildDownloadConfig appends "path1/" or "path2/" plus the model name.
     */
    private static final String MODEL_DIR = new StringBuilder().append(AppContextHolder.getAppContext().getFilesDir())
            .append(File.separator).append("aimodel").append(File.separator).toString();

    private ModelDownloadInfo modelInfo;

    private IDownloadDispatcherListener listener;

    private boolean stopped = false;

    // result callback
    private void notifyResult(int code, int msg) {
        // Code 0 means success, 1 means error with msg as the error value, and any other code
        // means progress with msg as the progress value. Before onSuccess, pending update messages
        // for this resource ID are removed. The priority is "Incidental" for any source type
        // containing that word and the raw source type otherwise. With no listener nothing runs,
        // including that cleanup.
        if (this.listener == null) {
            HiAILog.i(TAG, "dispatcherListener is null,no need to callback.");
            return;
        }
        if (code == 0) {
            HiAILog.d(TAG, "download is successfully.");

            String sourceType = modelInfo.getSourceType();

            // delete old ouc info
            if (sourceType != null && sourceType.contains("Incidental")) {
                PluginSilentUpdater.getInstance().deleteOucMessageWithPriority(
                        Arrays.asList(this.modelInfo.getResId()), "Incidental");
            } else {
                PluginSilentUpdater.getInstance().deleteOucMessageWithPriority(
                        Arrays.asList(this.modelInfo.getResId()), modelInfo.getSourceType());
            }
            this.listener.onSuccess();
        } else if (code == 1) {
            HiAILog.d(TAG, "download is error.");
            this.listener.onError(msg);
        } else {
            this.listener.onProgress(msg);
        }
    }

    /**
     * True only when some entry has the same operator name and a version at least as high as the
     * incoming one. For example, a stored version 3 against incoming 2 or 3 gives true, so
     * moveIncidentalFiles skips that file, while incoming 4 gives false and the file is installed.
     * A null or empty list gives false.
     */
    private boolean hasAgingInfo(List<OperatorInfo> agingInfoList, IncidentalResInfo incidentalResInfo) {
        if (agingInfoList == null || agingInfoList.isEmpty()) {
            HiAILog.d(TAG, "resourceAgingInfoList is empty");
            return false;
        }
        for (OperatorInfo operatorInfo : agingInfoList) {
            if (operatorInfo.getOperatorName().equals(incidentalResInfo.getOperatorName())) {
                if (operatorInfo.getOperatorVersion() >= incidentalResInfo.getOperatorVersion()) {
                    return true;
                }
            }
        }
        HiAILog.d(TAG, "resourceAgingInfoList unContain operatorName: " + incidentalResInfo.getOperatorName());
        return false;
    }

    /**
     * Shared failure path for incidental installs: it removes the given directory tree, stores the
     * value 1 in preferences under "<resId>_<version>" (e.g. "abc_7"), and reports error -2601.
     * Callers return right after it.
     */
    private void handleIncidentalFileError(String unzipFilePath) {
        FileUtil2.deleteRecursively(unzipFilePath);
        PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(),
                this.modelInfo.getResId() + "_" + this.modelInfo.getVersion(),
                1);
        HiAILog.e(TAG, this.modelInfo.getResId() + "_" + this.modelInfo.getVersion() +
                " PLUGIN_INCIDENTAL_FILE_ERROR");
        notifyResult(1, -2601);
    }

    /**
     * Null or empty paths are ignored, which covers an old path of "" when no metadata record
     * existed.
     */
    private void deleteModelFile(String modelPath) {
        HiAILog.d(TAG, "deleteUnusedModelFile, modelPath:" + modelPath);
        if (TextUtils.isEmpty(modelPath)) {
            HiAILog.d(TAG, "deleteOldModelFile, invalid modelPath");
            return;
        }
        FileUtil2.deleteRecursively(modelPath);
    }

    /**
     * Gives an empty result when the model name holds "../", because the name becomes part of the
     * destination directory. The size cap is double the expected size: 500 bytes gives 1000. The
     * 1073741823 limit keeps the doubled value within int range (at most 2147483646), and larger
     * sizes get Integer.MAX_VALUE.
     */
    private Optional<FileDownloader.DownloadParams> buildDownloadConfig() {
        FileDownloader.DownloadParams config = new FileDownloader.DownloadParams();
        String modelName = modelInfo.getModelName();
        if (modelName.contains("../")) {
            return Optional.empty();
        }
        config.setFileName(modelName + ".zip");
        config.setUrl(modelInfo.getUrl());
        long size = modelInfo.getSize();
        if (size <= 1073741823L) {
            config.setMaxSize(size * 2L);
        } else {
            config.setMaxSize(Integer.MAX_VALUE);
        }

        // 增加双path路径支持
        String modelPath = "";
        List<ModelResource> modelMetaDataList = ModelDataManager.getInstance().queryModelMetaData(modelName);
        if (modelMetaDataList != null && modelMetaDataList.size() > 0) {
            modelPath = modelMetaDataList.get(0).getModelPath();
        }
        // Picks the directory the current metadata path does not use. A stored
        // ".../aimodel/path1/foo" sends the download to ".../aimodel/path2/foo", while no record
        // (empty path) or any other path sends it to path1. The old copy thus stays in place until
        // handleDownloadSuccess has switched the metadata and deletes it.
        if (modelPath.contains("path1/")) {
            config.setDirPath(MODEL_DIR + "path2/" + modelName);
        } else {
            config.setDirPath(MODEL_DIR + "path1/" + modelName);
        }

        return Optional.of(config);
    }

    /**
     * Runs from the downloader's success callback and reads downloadConfig, which executeDownload
     * sets before creating the downloader. A checksum mismatch reports -1900 before anything is
     * unpacked.
     */
    private void handleDownloadSuccess(File zipFile) {
        boolean verifyFileResult = FileUtil2.verifyFile(zipFile.getPath(), modelInfo.checksum,
                CryptoFacade.CryptoMode.SHA256);
        if (!verifyFileResult) {
            HiAILog.e(TAG, "handleDownloadSuccess, checkSum is failed");
            notifyResult(1, -1900);
            return;
        }

        String destFileDir = downloadConfig.getDirPath();
        String sourceType = modelInfo.getSourceType();
        // incidental package
        if (sourceType != null && sourceType.contains("Incidental")) {
            // Incidental archives are unpacked under the system data directory, e.g.
            // "/data/hiai/", not into the per-model directory from the download parameters.
            String unZipFilePath = Environment.getDataDirectory() + File.separator + "hiai" + File.separator;
            unzipIncidentalFile(zipFile, unZipFilePath, sourceType);
            return;
        }
        HiAILog.d(TAG, "handleDownloadSuccess destFileDir: " + destFileDir);
        // The directory is labelled and the zip deleted whether or not extraction succeeded. Only
        // then is the unzip result checked, with failure reported as -2600.
        boolean unZipResult = ZipUtil2.unZipFile(zipFile.getPath(), destFileDir, sourceType);
        FileLabelUtil2.labelFile(AppContextHolder.getAppContext(), new File(destFileDir));
        boolean deleteResult = zipFile.delete();
        HiAILog.i(TAG,
                "handleDownloadSuccess, delete zip file:" + deleteResult + ", unZip file:" + unZipResult);
        if (!unZipResult) {
            HiAILog.e(TAG, "handleDownloadSuccess, unzipFile is failed");
            notifyResult(1, -2600);
            return;
        }
        // The old path must be read before updateModelMetaData, which overwrites the stored path
        // with destFileDir.
        String oldModelPath = "";
        List<ModelResource> modelMetaDataList = ModelDataManager.getInstance()
                .queryModelMetaData(this.modelInfo.modelName);
        if (null != modelMetaDataList && !modelMetaDataList.isEmpty()) {
            oldModelPath = modelMetaDataList.get(0).getModelPath();
        }
        // If the metadata write fails, the newly unpacked directory is removed so the stored
        // record still points at the old copy, and error 1 is reported.
        if (!updateModelMetaData(modelInfo, destFileDir)) {
            HiAILog.e(TAG, "handleDownloadSuccess, update model failed");
            deleteModelFile(destFileDir);
            notifyResult(1, 1);
            return;
        }
        // Paths under the product root directory are kept; only a previously downloaded copy is
        // removed.
        if (!oldModelPath.contains(ProductPathConstants.productRootPath)) {
            deleteModelFile(oldModelPath);
        }
        // The broadcast goes out before success is reported. Its own failures are only logged and
        // do not change the result.
        sendVoiceWakeupBroadcast(modelInfo.modelName, destFileDir, modelInfo.version);
        HiAILog.i(TAG, "handleDownloadSuccess, update model successfully");
        notifyResult(0, 0);
    }

    /**
     * Called once after the move loop. A false flag means no entry reached the move step, and it
     * is reported as the incidental file error. In both branches the aging table is saved
     * afterwards, so entries added during the loop are persisted.
     */
    private void handleIncidentalMove(boolean hasIncidentalMove, String unzipFilePath) {
        if (hasIncidentalMove) {
            HiAILog.i(TAG, "handleDownloadSuccess, move Incidental successfully");

            FileUtil2.deleteRecursively(unzipFilePath);
            notifyResult(0, 0);
        } else {
            int modelVersion = this.modelInfo.getVersion();
            handleIncidentalFileError(unzipFilePath);
        }
        ResourceAgingManager.getInstance().saveResourceAgingInfo();
    }

    /**
     * With unZipFilePath "/data/hiai/", the contents go to "/data/hiai/hiai/", and the archive
     * must hold a directory named after the model, e.g. "/data/hiai/hiai/foo". If it is missing,
     * the staging directory "/data/hiai/hiai" is deleted and -2601 reported. Labelling applies to
     * the parent "/data/hiai/".
     */
    private void unzipIncidentalFile(File zipFile, String unZipFilePath, String sourceType) {
        HiAILog.d(TAG, "handleDownloadSuccess destFileDir: " + unZipFilePath);

        String unZipFileDir= unZipFilePath + "hiai";
        String unZipFilePathTmp = unZipFileDir + File.separator;
        HiAILog.d(TAG, "unZipFile: " + unZipFileDir + " unZipFilePath: " + unZipFilePathTmp);
        boolean unZipResult = ZipUtil2.unZipFile(zipFile.getPath(), unZipFilePathTmp, sourceType);
        FileLabelUtil2.labelFile(AppContextHolder.getAppContext(), new File(unZipFilePath));
        boolean deleteResult = zipFile.delete();
        HiAILog.i(TAG,
                "handleDownloadSuccess, delete zip file:" + deleteResult + ", unZip file:" + unZipResult);

        if (!unZipResult) {
            HiAILog.e(TAG, "handleDownloadSuccess, unzipFile is failed");
            notifyResult(1, -2600);
            return;
        }

        // getResIdPath
        List<IncidentalResInfo> resInfoList = this.modelInfo.getResourceInfos();
        String resIdFile = this.modelInfo.getModelName();
        String resIdPath = unZipFilePathTmp + resIdFile;
        HiAILog.d(TAG, "resIdPath: " + resIdPath);
        if (!new File(resIdPath).exists()) {
            HiAILog.e(TAG, "resIdFile ie error");

            handleIncidentalFileError(unZipFileDir);
            return;
        }
        moveIncidentalFiles(unZipFileDir, unZipFilePath, resIdPath);
    }

    /**
     * Walks the resource entries, skipping those whose chip differs from the current platform type
     * and those the aging table already holds at an equal or higher version. Each remaining file
     * is renamed from "<resIdPath>/<name>" to "<unZipFilePath><name>" and recorded as a non-aging
     * entry. A missing source file or a failed rename ends the walk through
     * handleIncidentalFileError. If every entry was skipped, handleIncidentalMove also reports an
     * error.
     */
    private void moveIncidentalFiles(String unZipFileDir, String unZipFilePath, String resIdPath) {
        List<IncidentalResInfo> resInfoList = this.modelInfo.getResourceInfos();
        boolean hasIncidentalMove = false;
        String currentChipName = ProductTypeUtil.getPlatformType();
        List<OperatorInfo> resourceAgingInfoList = ResourceAgingManager.getInstance().getAgingInfoList();
        for (IncidentalResInfo resInfo : resInfoList) {
            if (!currentChipName.equals(resInfo.getOperatorChips())) {
                continue;
            }
            // move
            String incidentalOldFile = resInfo.getOperatorName();
            // The operator name is joined into both the staging and target paths, so names with
            // ".." steps are refused.
            if (incidentalOldFile != null && Arrays.asList(incidentalOldFile.split("/")).contains("..")) {
                HiAILog.e(TAG, "incidentalOldFile name is invalid");
                handleIncidentalFileError(unZipFileDir);
                return;
            }
            String incidentalOldFilePath = resIdPath + File.separator + incidentalOldFile;
            HiAILog.d(TAG, "set incidentalOldFilePath: " + incidentalOldFile);

            File oldFile = new File(incidentalOldFilePath);
            if (!oldFile.exists()) {
                HiAILog.e(TAG, "incidentalOldFile ie error");

                handleIncidentalFileError(unZipFileDir);
                return;
            }

            // 判断老化表中文件是否是低版本
            boolean hasAgeingInfoVersion = hasAgingInfo(resourceAgingInfoList, resInfo);
            if (hasAgeingInfoVersion) {
                HiAILog
                        .i(TAG, incidentalOldFile + " version:" +
                                resInfo.getOperatorVersion() + " is low version");
                continue;
            }

            String incidentalNewFilePath = unZipFilePath + incidentalOldFile;
            File newFile = new File(incidentalNewFilePath);

            // Any existing target is removed first so the rename starts from an empty destination.
            if (newFile.exists()) {
                HiAILog.d(TAG, "incidentalNewFile is exist needed delete");
                FileUtil2.deleteRecursively(incidentalNewFilePath);
            }
            boolean isSuccess = oldFile.renameTo(newFile);
            hasIncidentalMove = true;
            if (!isSuccess) {
                HiAILog.e(TAG, "copy new file fail");
                handleIncidentalFileError(unZipFileDir);
                return;
            }
            // The aging record carries the name and version of the entry just moved, with aging
            // off; handleIncidentalMove saves the table afterwards.
            OperatorInfo operatorInfo = new OperatorInfo();
            operatorInfo.setOperatorName(incidentalOldFile);
            operatorInfo.setOperatorVersion(resInfo.getOperatorVersion());
            operatorInfo.setAging(false);

            ResourceAgingManager.getInstance().addOrUpdateAgingInfo(operatorInfo);
        }
        handleIncidentalMove(hasIncidentalMove, unZipFileDir);
    }

    /**
     * Keeps networkType current while the download runs, so needStop checks the Wi-Fi-only policy
     * against the latest type rather than the one read at start.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                networkChanged = true;
                networkType = NetworkUtil.getNetworkType(context);
                HiAILog.d(TAG, "NetworkChangeReceiver network changed." + networkType);
            }
        }
    }

    /**
     * Registers on the application context at the start of each executeDownload. executeDownload
     * unregisters it once download() returns.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter conFilter = new IntentFilter();
        conFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, conFilter);
        HiAILog.i(TAG, "registerNetworkChangeReceiver Successfully.");
    }

// send broadcast to voice-wake-up
    private void sendVoiceWakeupBroadcast(String resourceName, String destFileDir, int versionCode) {
        // Only resources whose name starts with "voicewakeup" and have a non-empty directory are
        // announced. RegionUtil.isAvailable() picks the target package, which both receives the
        // granted file URIs and is set on the intent. The intent carries the URI list, resource ID
        // and version, and receivers need the VOICE_WAKEUP_MODEL_UPDATE permission. With
        // multi-display enabled, the broadcast goes through MultiUserUtil2 instead of the app
        // context.
        if (!resourceName.startsWith("voicewakeup") || TextUtils.isEmpty(destFileDir)) {
            HiAILog.e(TAG, "sendVoiceWakeupBroadcast, invalid resourceName or destFileDir");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.huawei.hiai.ACTION_VOICE_WAKEUP_MODEL_UPDATE");;
        Optional<ArrayList<String>> uriListOptional;
        if (!RegionUtil.isAvailable()) {
            uriListOptional = FileUtil2.grantFileUris(destFileDir, "com.huawei.vassistant");
        } else {
            uriListOptional = FileUtil2.grantFileUris(destFileDir, "com.huawei.hiassistantoversea");
        }
        if (!uriListOptional.isPresent()) {
            HiAILog.e(TAG, "sendVoiceWakeupBroadcast, uriListOptional is not present");
            return;
        }
        intent.putStringArrayListExtra("uri", uriListOptional.get());
        intent.putExtra("resid", resourceName);
        intent.putExtra("version", versionCode);

        if (!RegionUtil.isAvailable()) {
            intent.setPackage("com.huawei.vassistant");
        } else {
            intent.setPackage("com.huawei.hiassistantoversea");
        }
        HiAILog.i(TAG, "send voice wakeup broadcast, versionCode:" + versionCode);
        if (MultiUserUtil2.isMultiDisplayEnabled()) {
            MultiUserUtil2.sendBroadcastAsUser(intent, "com.huawei.hiai.permission.VOICE_WAKEUP_MODEL_UPDATE");
        } else {
            AppContextHolder.getAppContext().sendBroadcast(
                    intent, "com.huawei.hiai.permission.VOICE_WAKEUP_MODEL_UPDATE");
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, and the catch keeps that from leaving executeDownload.
     */
    private void unregisterNetworkReceiver() {
        try {
            this.context.unregisterReceiver(networkReceiver);
            HiAILog.d(TAG, "unRegisterNetworkChangeReceiver successfully");
        } catch (RuntimeException e) {
            HiAILog.e(TAG, "unRegisterNetworkChangeReceiver exception");
        }
    }

    /**
     * Updates the first stored record for the model name, or creates a non-preset one when none
     * exists. Either way the record is marked subscribed and gets the new version and path.
     * Returns what ModelDataManager reports for the write.
     */
    private boolean updateModelMetaData(ModelDownloadInfo modelDownloadInfo, String modelFilePath) {
        if (modelDownloadInfo == null || TextUtils.isEmpty(modelFilePath)) {
            HiAILog.e(TAG, "updateModelMetaData, invalid innerModelDownloadInfo or modelFilePath");
            return false;
        }

        ModelResource modelMetaData;
        List<ModelResource> modelMetaDataList = ModelDataManager.getInstance().queryModelMetaData(
                modelDownloadInfo.modelName);
        if (null == modelMetaDataList || modelMetaDataList.isEmpty()) {
            modelMetaData = new ModelResource(modelDownloadInfo.modelName);
            modelMetaData.setPreset(false);
            modelMetaData.setSubscribe(true);
            modelMetaData.setVersionCode(modelDownloadInfo.version);
            modelMetaData.setModelPath(modelFilePath);
        } else {
            modelMetaData = modelMetaDataList.get(0);
            modelMetaData.setSubscribe(true);
            modelMetaData.setVersionCode(modelDownloadInfo.version);
            modelMetaData.setModelPath(modelFilePath);
        }
        return ModelDataManager.getInstance().updateModelMetaData(modelMetaData);
    }

    /**
     * Set in executeDownload before the downloader starts; handleDownloadSuccess reads its
     * directory path as the unpack target.
     */
    private FileDownloader.DownloadParams downloadConfig;

    /**
     * Created anew by each registerNetworkReceiver call and released by unregisterNetworkReceiver.
     */
    private NetworkChangeReceiver networkReceiver;

    private boolean networkChanged;

    private Context context;

    /**
     * Stays at -1 until executeDownload reads the current type, then is refreshed by the receiver
     * on each connectivity change.
     */
    private int networkType = -1;

    /**
     * Keeps the application context for registering the receiver and for the network checks in
     * needStop.
     */
    public ModelDownloadTask(ModelDownloadInfo info, IDownloadDispatcherListener listener) {
        this.modelInfo = info;
        this.listener = listener;
        this.context = AppContextHolder.getAppContext();
        HiAILog.d(TAG, "expected size is " + this.modelInfo.getSize());
    }

    /**
     * A URL that fails validation reports -8 before any receiver is registered, and a rejected
     * model name reports -9. Incidental source types request the high quota; without a source type
     * the quota is left unchanged. The downloader gets the callbacks below, which map to success
     * handling, error with the downloader's code, and progress as code 2. It also gets this object
     * as its stop check, and the receiver is unregistered once download() returns.
     */
    public void executeDownload() {
        HiAILog.d(TAG, "executeDownload called");
        if (!UrlUtil2.isValidUrl(this.modelInfo.getUrl())) {
            notifyResult(1, -8);
            HiAILog.i(TAG, "Url is invalid.");
            return;
        }
        this.networkType = NetworkUtil.getNetworkType(this.context);
        registerNetworkReceiver();

        Optional<FileDownloader.DownloadParams> configOptional = buildDownloadConfig();
        if (!configOptional.isPresent()) {
            HiAILog.i(TAG, "model file path is invalid.");
            notifyResult(1, -9);
            return;
        }
        this.downloadConfig = configOptional.get();
        if (modelInfo.sourceType != null) {
            this.downloadConfig.setHighQuota(modelInfo.sourceType.contains("Incidental"));
        }

        FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {

            @Override
            public void onDownloadSuccess(File file) {
                handleDownloadSuccess(file);
            }

            @Override
            public void onDownloadFailed(int code) {
                notifyResult(1, code);
            }

            @Override
            public void onDownloading(int progress) {
                notifyResult(2, progress);
            }
        };
        FileDownloader downloader = new FileDownloader(this.downloadConfig, downloadListener, this);
        downloader.download();
        unregisterNetworkReceiver();
    }

    /**
     * Supplied to FileDownloader as its stop check. Returns true when the task is flagged stopped,
     * when no network is connected, or when networkPolicy is 1 and the latest networkType is not
     * 1. For example, policy 1 with type -1 stops, while policy 0 on any connected network
     * continues.
     */
    @Override
    public boolean needStop() {
        if (this.stopped) {
            HiAILog.i(TAG, "need stop.");
            return true;
        }
        if (!NetworkUtil.isNetworkConnected(this.context)) {
            HiAILog.i(TAG, "network is not connected.");
            return true;
        }
        // only WiFi
        if (this.modelInfo.networkPolicy == 1
                && this.networkType != 1) {
            HiAILog.i(TAG, "network is not supported.");
            return true;
        }
        return false;
    }

    /**
     * Input for one task. The outer class reads the checksum, modelName, version, networkPolicy
     * and sourceType fields directly. resourceInfos is used only for incidental sources, where
     * each entry gives an operator file name, its chip and its version.
     */
    public static class ModelDownloadInfo {
        private String url;

        private String checksum;

        private String modelName;

        private long size;

        private int version;

        private int networkPolicy;

        private String resId;

        private String sourceType;

        // ouc incidental info
        private List<IncidentalResInfo> resourceInfos;

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public void setResourceInfos(List<IncidentalResInfo> resourceInfos) {
            this.resourceInfos = resourceInfos;
        }

        public List<IncidentalResInfo> getResourceInfos() {
            return resourceInfos;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setNetworkPolicy(int networkPolicy) {
            this.networkPolicy = networkPolicy;
        }

        public String getResId() {
            return resId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
