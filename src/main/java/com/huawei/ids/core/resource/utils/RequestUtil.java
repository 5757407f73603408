/*
 * Builds resource-query requests for a cloud service, posts them, and downloads, verifies, unpacks
 * and stores the resource packages the service returns. On the query side, a request object is
 * serialized to JSON and posted through RequestManager. The reply either goes raw to an
 * IQueryResPackageListener or is parsed into ResDetailCore items for an IQueryFinishedCallback. On
 * the download side, each ResDetailCore is fetched by its own IFileDownload instance into a cache
 * folder under the app files directory, checked against its SHA-256 digest, unzipped twice,
 * matched against the local device and written to the database before IDownloadListener hears the
 * result. executeResDownload runs this for a whole list, reports each outcome, and calls
 * IDownloadFinishedCallback once its ResDownloadRecord reports completion; all methods are static
 * and every field is a constant.
 */
package com.huawei.ids.core.resource.utils;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.ids.core.base.utils.FileUtil;
import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.base.utils.IDeviceUtil;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.base.utils.ZipUtil;
import com.huawei.ids.core.cloud.download.IFileDownload;
import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestMessage;
import com.huawei.ids.core.data.utils.VersionUtil;
import com.huawei.ids.core.local.common.IFileLabelUtil;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.resource.bean.ResPackageLoadRequestCore;
import com.huawei.ids.core.resource.bean.ResPackageRequestCore;
import com.huawei.ids.core.resource.bean.ResourceCore;
import com.huawei.ids.core.resource.report.ResReportUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

/**
 * 请求的工具类
 */
public class RequestUtil {
    private static final String TAG = "RequestUtil";

    /**
     * Extension searched for inside the extracted folder to find the inner archive in
     * unZipResFile.
     */
    private static final String ZIP_EXTENSION = "zip";

    /**
     * Extension of the package description file that convertJsonStrToResPackage reads.
     */
    private static final String JSON_EXTENSION = "json";

    /**
     * Marker that lets a package attribute match any device in checkResPackageInfoString.
     */
    private static final String COMMON = "common";

    /**
     * Most resources placed in one query request; getResPackageRequestBatchByResPackageList splits
     * longer lists into requests of this size.
     */
    private static final int RES_PACKAGE_REQUEST_BATCH_SIZE = 500;

    /**
     * Version sent for a load request whose own version is blank.
     */
    private static final String RES_MIN_VERSION = "0x01010000";

    /**
     * 资源下载后预期大小的倍数限制
     */
    private static final int EXPECT_DOWNLOAD_SIZE_MULTIPLE = 2;

    /**
     * 从服务器获取资源列表监听器
     */
    public interface IQueryResPackageListener {
        /**
         * 查询成功回调
         *
         * @param res 结果字符串
         */
        void onLoadSuccess(String res);

        /**
         * 查询失败回调
         *
         * @param errorCode 错误码
         */
        void onLoadFailed(int errorCode);
    }

    /**
     * 下载监听器
     */
    public interface IDownloadListener {
        /**
         * 下载过程中回调
         *
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载成功回调
         *
         * @param resId       资源id
         * @param resVersion  资源版本信息
         * @param resDirPath  资源文件解压路径
         */
        void onDownloadSuccess(String resId, String resVersion, String resDirPath);

        /**
         * 下载失败回调
         *
         * @param errorCode 错误码
         */
        void onDownloadFailed(int errorCode);
    }

    /**
     * 从服务器获取资源列表完成监听器
     */
    public interface IQueryFinishedCallback {
        /**
         * 查询完成回调
         *
         * @param resDetailList 资源详情列表
         */
        void onFinished(List<ResDetailCore> resDetailList);
    }

    /**
     * 下载完成监听器
     */
    public interface IDownloadFinishedCallback {
        /**
         * 下载完成回调
         *
         * @param downloadedIds 下载成功的资源列表
         */
        void onFinished(List<String> downloadedIds);
    }

    /**
     * Private so the utility class is never instantiated; every entry point is static.
     */
    private RequestUtil() {
    }

    /**
     * Final guard before the network call. A null request or null JSON body reports
     * DOWNLOAD_INIT_ERROR to the optional listener and gives the callback an empty list, so every
     * path still ends with one onFinished call.
     */
    private static void checkParamsValid(ResPackageRequestCore resPackageRequest, String body,
            IQueryResPackageListener queryResPackageListener, IQueryFinishedCallback queryFinishedCallback) {
        Logger.info(TAG, "checkParamsValid");
        if (resPackageRequest == null) {
            Logger.error(TAG, "resPackageRequest is null");
            setQueryFailedCallBack(queryResPackageListener, IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            queryFinishedCallback.onFinished(Collections.emptyList());
            return;
        }
        if (body == null) {
            Logger.error(TAG, "bodyStr is null");
            setQueryFailedCallBack(queryResPackageListener, IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            queryFinishedCallback.onFinished(Collections.emptyList());
            return;
        }
        queryResDetailList(body, queryResPackageListener, queryFinishedCallback);
    }

    /**
     * Accepts a package only when all four of its device attributes (type, product, ROM version,
     * OS version) match the running device; the && chain stops at the first mismatch.
     */
    private static boolean checkResPackageInfo(ResPackage resPackage) {
        return checkResPackageInfoString(resPackage.getDeviceType(), getDeviceUtil().getDeviceType())
                && checkResPackageInfoString(resPackage.getProductName(), getDeviceUtil().getProductName())
                && checkResPackageInfoString(resPackage.getRomVersion(), getDeviceUtil().getRomVersion())
                && checkResPackageInfoString(resPackage.getOsVersion(), getDeviceUtil().getOsVersion());
    }

    /**
     * An attribute matches when it is blank, contains the COMMON marker, or contains the local
     * value as a substring. Example: a package value "phone,tablet" matches local type "phone",
     * while a value of "tablet" alone does not.
     */
    private static boolean checkResPackageInfoString(String infoStr, String localInfoStr) {
        return StringUtils.isBlank(infoStr) || infoStr.contains(COMMON) || infoStr.contains(localInfoStr);
    }

    /**
     * Called after every skipped, succeeded or failed resource; only when the record reports
     * completion does it send the aggregate report and hand the downloaded ids to the callback.
     */
    private static void checkFinished(ResReportUtil.ResDownloadRecord resDownloadRecord,
            IDownloadFinishedCallback finishedCallback) {
        if (resDownloadRecord.hasFinished()) {
            // 上报结果
            resDownloadRecord.report();
            // 执行回调
            finishedCallback.onFinished(resDownloadRecord.getDownloadedResIdList());
        }
    }

    /**
     * Null checks before unpacking. A missing listener is only logged because nobody can be told;
     * any other null input is reported as FILE_UNZIP_ERROR.
     */
    private static void checkUnpackResParamsValid(String unpackRootDir, File downloadFile, String resDigest,
            IDownloadListener downloadListener, boolean isLocalQuery) {
        if (downloadListener == null) {
            Logger.error(TAG, "listener is null");
            return;
        }
        if (unpackRootDir == null) {
            Logger.error(TAG, "rootPath is null");
            downloadListener.onDownloadFailed(IdsStatusCode.FILE_UNZIP_ERROR.getCode());
            return;
        }
        if (downloadFile == null) {
            Logger.error(TAG, "downloadFile is null");
            downloadListener.onDownloadFailed(IdsStatusCode.FILE_UNZIP_ERROR.getCode());
            return;
        }
        if (resDigest == null) {
            Logger.error(TAG, "resDigest is null");
            downloadListener.onDownloadFailed(IdsStatusCode.FILE_UNZIP_ERROR.getCode());
            return;
        }
        unpackResToDatabase(unpackRootDir, downloadFile, resDigest, downloadListener, isLocalQuery);
    }

    /**
     * Finds a JSON file in the extracted folder, reads it and maps it onto ResPackage with
     * GsonUtil; a missing file or unreadable content yields empty.
     */
    private static Optional<ResPackage> convertJsonStrToResPackage(String resPackageCurrentPath) {
        Logger.info(TAG, "convertJsonStrToResPackage called");
        Optional<String> jsonFilePathOptional = FileUtil.getSpecifiedExtensionFile(resPackageCurrentPath,
                JSON_EXTENSION);
        if (!jsonFilePathOptional.isPresent()) {
            Logger.error(TAG, "jsonFilePathOptional is null");
            return Optional.empty();
        }
        String jsonFilePath = jsonFilePathOptional.get();
        Optional<String> jsonFileContentOptional = FileUtil.getJsonFileContent(new File(jsonFilePath));
        if (!jsonFileContentOptional.isPresent()) {
            Logger.error(TAG, "jsonFileContentOptional is null");
            return Optional.empty();
        }
        return Optional.of(GsonUtil.parseStrToObject(jsonFileContentOptional.get(), ResPackage.class));
    }

    /**
     * 根据资源详情下载资源
     *
     * @param resDetail        资源详情
     * @param downloadListener 下载监听
     */
    public static void downloadByResDetail(ResDetailCore resDetail, IDownloadListener downloadListener) {
        // Validates the detail, builds the download target, then hands the transfer to a fresh
        // IFileDownload instance. The final outcome reaches downloadListener only through the
        // adapter below, after unpacking has finished or failed.
        Logger.info(TAG, "downloadByResDetail called");
        if (resDetail == null) {
            downloadListener.onDownloadFailed(IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            Logger.error(TAG, "resDetail is null");
            return;
        }
        String resUrl = resDetail.getResUrl();
        String resDigest = resDetail.getResDigest();
        if (resUrl == null) {
            downloadListener.onDownloadFailed(IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            Logger.error(TAG, "resUrl is null");
            return;
        }
        if (resDigest == null) {
            downloadListener.onDownloadFailed(IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            Logger.error(TAG, "resDigest is null");
            return;
        }
        Optional<IFileDownload.DownloadInfo> optionalDownloadInfo = getDownloadInfo(resDetail, downloadListener,
                resUrl);
        // getDownloadInfo returns empty only when the URL gives no file name; this case is still
        // reported as DOWNLOAD_INIT_ERROR.
        if (!optionalDownloadInfo.isPresent()) {
            Logger.error(TAG, "optionalDownloadInfo is null");
            downloadListener.onDownloadFailed(IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            return;
        }

        // Adapter from the downloader's callbacks to IDownloadListener. Progress passes straight
        // through, and failures keep only the code and drop the message. Success does not end the
        // job but continues into the digest check and unpacking.
        IFileDownload.IOnDownloadListener onDownloadListener = new IFileDownload.IOnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                downloadListener.onDownloading(progress);
            }

            @Override
            public void onDownloadSuccess(File downloadFile) {
                // The root is the same respackage folder used for the download target, so
                // extracted content lands in its path2 subfolder beside the path1 download cache;
                // isLocalQuery is false for network downloads.
                checkUnpackResParamsValid(
                        ContextHolder.getAppContext().getFilesDir() + "/respackage/",
                        downloadFile, resDigest, downloadListener, false);
            }

            @Override
            public void onDownloadFailed(int code, String msg) {
                downloadListener.onDownloadFailed(code);
            }
        };

        IFileDownload.DownloadInfo downloadInfo = optionalDownloadInfo.get();
        // Each resource gets its own downloader instance, initialised with its target info and
        // adapter before download starts.
        IFileDownload fileDownload = Container.getCurrent().getComponent(IFileDownload.class).newDownloadInstance();
        fileDownload.init(downloadInfo, onDownloadListener);
        fileDownload.download();
    }

    /**
     * 下载资源列表
     *
     * @param resDetails    资源详情列表
     * @param finishedCallback 下载后的回调
     */
    public static void executeResDownload(List<ResDetailCore> resDetails,
            IDownloadFinishedCallback finishedCallback) {
        // Downloads every resource the database marks as needed and collects all outcomes in one
        // ResDownloadRecord sized to the list.
        int listSize = resDetails.size();
        Logger.info(TAG, "getResDetailsAndDownload resPackageRequest.getResDetails().size():%d", listSize);

        // With an empty list the loop never runs, so nothing here calls checkFinished or the
        // callback.
        ResReportUtil.ResDownloadRecord resDownloadRecord = new ResReportUtil.ResDownloadRecord(listSize);
        // 从获取到软件包信息中进行处理
        for (ResDetailCore resDetail : resDetails) {
            // Every resource is registered in the record first, so skipped resources are listed
            // too.
            resDownloadRecord.addNewRes(resDetail.getResId(), resDetail.getResVersionInfo());
            // 是否需要下载
            if (!ResDatabaseUtil.isNeedToDownloadResource(resDetail)) {
                // An up-to-date resource lowers the expected total instead of counting as
                // finished. Checking straight away lets the callback fire when the skipped item
                // was the last one still outstanding.
                resDownloadRecord.subTotal();
                Logger.debug(TAG, String.format(Locale.ENGLISH, "The resource %s does not need to be downloaded.",
                        resDetail.getResId()));
                checkFinished(resDownloadRecord, finishedCallback);
                continue;
            }

            // Each needed resource reports back through this listener; progress updates are
            // ignored.
            downloadByResDetail(resDetail, new IDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadSuccess(String resId, String resVersion, String resDirPath) {
                    Logger.info(TAG, "The resource:%s %s is downloaded success", resId, resVersion);
                    // The resource is recorded before checkFinished runs, so the final callback's
                    // id list includes it. The callback can therefore run before this resource's
                    // folder is labelled and its result reported.
                    resDownloadRecord.addDownloadedRes(resId, resVersion);
                    resDownloadRecord.addHasFinished();
                    checkFinished(resDownloadRecord, finishedCallback);
                    // 标签设置成S2
                    Container.getCurrent().getComponent(IFileLabelUtil.class)
                            .setDirLabel(new File(resDirPath), IFileLabelUtil.FileLabel.S2);
                    // 上报
                    reportDownloadResult("1", null, resId, resDetail.getResVersion());
                }

                @Override
                public void onDownloadFailed(int errorCode) {
                    Logger.info(TAG, "The resource:%s, downloaded failed, errorCode:%d", resDetail.getResId(),
                            errorCode);
                    // The failure code is stored as text next to the resource id. The resource
                    // still counts as finished, so one failure cannot hold back the callback for
                    // the rest.
                    resDownloadRecord.addDownloadFailedRes(resDetail.getResId(), String.valueOf(errorCode));
                    resDownloadRecord.addHasFinished();
                    checkFinished(resDownloadRecord, finishedCallback);
                    // 上报
                    reportDownloadResult("0", String.valueOf(errorCode), resDetail.getResId(), resDetail.getResVersion());
                }
            });
        }
    }

    /**
     * 获取匿名的UDID
     *
     * @param deviceId 设备唯一ID
     * @return 匿名的UDID
     */
    public static Optional<String> getAnonymousUdid(String deviceId) {
        // Masks a device id before it is sent: keeps the first UDID_TOP_PART and last
        // UDID_LAST_PART characters with four asterisks between them.
        if (StringUtils.isBlank(deviceId)) {
            Logger.error(TAG, "udid is null or empty");
            return Optional.empty();
        }
        int udidSize = deviceId.length();
        // Ids no longer than the two kept parts together are rejected, so at least one character
        // is always hidden and both substrings stay in range.
        if (udidSize <= ResourceConstants.UDID_TOP_PART + ResourceConstants.UDID_LAST_PART) {
            Logger.error(TAG, "udid is illegal");
            return Optional.empty();
        }
        return Optional.of(deviceId.substring(0, ResourceConstants.UDID_TOP_PART)
                + "****"
                + deviceId.substring(udidSize - ResourceConstants.UDID_LAST_PART));
    }

    /**
     * Components are fetched from Container on every call instead of being cached in a field.
     */
    private static IAppUtil getAppUtil() {
        return Container.getCurrent().getComponent(IAppUtil.class);
    }

    private static IDeviceUtil getDeviceUtil() {
        return Container.getCurrent().getComponent(IDeviceUtil.class);
    }

    /**
     * Builds the downloader target: file name from the URL, a size limit, and the path1 cache
     * folder under respackage. Returns empty when the URL yields no file name.
     */
    private static Optional<IFileDownload.DownloadInfo> getDownloadInfo(ResDetailCore res,
            IDownloadListener downloadListener, String resUrl) {
        IFileDownload.DownloadInfo downloadInfo = new IFileDownload.DownloadInfo();
        Optional<String> fileNameOptional = FileUtil.getFileNameByUrl(resUrl);
        if (!fileNameOptional.isPresent()) {
            Logger.error(TAG, "fileNameOptional is null");
            return Optional.empty();
        }
        // 保证资源总大小最大为：Integer.MAX_VALUE
        long maxSize = res.getResSize().intValue();
        // The limit is twice the declared resource size, capped at Integer.MAX_VALUE. Example: a
        // size of 1000 gives 2000, while a size above Integer.MAX_VALUE / 2, which is 1073741823,
        // would overflow int when doubled, so the cap is used.
        if (maxSize <= Integer.MAX_VALUE / EXPECT_DOWNLOAD_SIZE_MULTIPLE) { // 无须担心溢出
            downloadInfo.setExpectMaxSize(maxSize * EXPECT_DOWNLOAD_SIZE_MULTIPLE);
        } else {
            downloadInfo.setExpectMaxSize(Integer.MAX_VALUE);
        }
        String fileName = fileNameOptional.get();
        String resPackagePath = ContextHolder.getAppContext().getFilesDir() + "/respackage/";
        // Download cache folder; unpackResToDatabase later uses the path2 folder under the same
        // root for extracted content.
        String cacheDir = resPackagePath + "path1" + File.separator;
        downloadInfo.setDestFileDir(cacheDir);
        downloadInfo.setDestFileName(fileName);
        downloadInfo.setUrl(resUrl);
        return Optional.of(downloadInfo);
    }

    /**
     * 查询资源列表
     *
     * @param resPackageRequest 请求对象
     * @param listener          从服务器获取资源列表监听器 参照IQueryResPackageListener
     * @param finishedCallback  完成后的回调
     */
    public static void getResDetailsList(ResPackageRequestCore resPackageRequest,
            IQueryResPackageListener listener, IQueryFinishedCallback finishedCallback) {
        // Entry point for a query: serializes the request with GsonUtil and passes it on.
        // finishedCallback is required, and without it the call only logs; listener may be null.
        Logger.info(TAG, "getResDetailsList");
        if (finishedCallback == null) {
            Logger.error(TAG, "callback is null");
            return;
        }
        // A null request fails here already, before serialization is attempted.
        if (resPackageRequest == null) {
            setQueryFailedCallBack(listener, IdsStatusCode.DOWNLOAD_INIT_ERROR.getCode());
            Logger.error(TAG, "resPackageRequest is null");
            finishedCallback.onFinished(Collections.emptyList());
            return;
        }
        String bodyStr = GsonUtil.objectToJsonStrWithoutExposeAnnotation(resPackageRequest);
        checkParamsValid(resPackageRequest, bodyStr, listener, finishedCallback);
    }

    /**
     * Builds the request for one slice of the list. batch is the slice size and offset the slice
     * index, so the slice covers indices offset*batch up to (offset+1)*batch, capped at the list
     * end. Null entries are skipped; a slice with no usable entries, or a device id that cannot be
     * masked, yields empty.
     */
    private static Optional<ResPackageRequestCore> getResPackageBatchRequest(List<ResPackage> resPackageList,
                                                                             int batch, int offset) {
        Logger.info(TAG, "getResPackageBatchRequest size %d batch %d", batch, offset);
        if (resPackageList == null || resPackageList.isEmpty()) {
            Logger.error(TAG, "resPackageList is %s", resPackageList == null ? "null" : "empty");
            return Optional.empty();
        }
        if (batch <= 0 || offset < 0) {
            Logger.error(TAG, "batch < 0 or batchSize <= 0");
            return Optional.empty();
        }

        ResPackageRequestCore resPackageBatchRequest = new ResPackageRequestCore();
        resPackageBatchRequest.setContentType("application/json");
        // Each batch looks up and masks the device id itself and gets its own random request id.
        Optional<String> optionalUdid = getAnonymousUdid(getSystemUtil().getDeviceId());
        if (!optionalUdid.isPresent()) {
            Logger.error(TAG, "getResPackageBatchRequest: udidOptional is null");
            return Optional.empty();
        }
        resPackageBatchRequest.setDevFakeId(optionalUdid.get());
        resPackageBatchRequest.setRequestId(UUID.randomUUID().toString());
        resPackageBatchRequest.setCallingUid("IDSCore");
        List<ResourceCore> resourceList = new ArrayList<>();
        // Example with 1201 packages and batch 500: offset 2 starts at 1000 and finalPos is
        // min(1201, 1500) = 1201, so the last request holds 201 resources.
        int finalPos = Math.min(resPackageList.size(), (offset + 1) * batch);
        for (int i = offset * batch; i < finalPos; i++) {
            ResPackage resPackage = resPackageList.get(i);
            if (resPackage == null) {
                Logger.error(TAG, "resPackage is null");
                continue;
            }
            ResourceCore currentResRequest = getResourceByResPackage(resPackage);
            resourceList.add(currentResRequest);
        }
        if (resourceList.isEmpty()) {
            Logger.error(TAG, "resourceList is empty");
            return Optional.empty();
        }

        resPackageBatchRequest.setResources(resourceList);
        return Optional.of(resPackageBatchRequest);
    }

    private static Optional<List<ResPackageRequestCore>> getResPackageRequestBatchByResPackageList(
            List<ResPackage> resPackageList, int batchSize) {
        Logger.info(TAG, "getResPackageRequestBatchByResPackageList called with batchSize %d", batchSize);
        if (batchSize <= 0) {
            Logger.error(TAG, "batchSize <= 0");
            return Optional.empty();
        }
        if (resPackageList == null || resPackageList.isEmpty()) {
            Logger.error(TAG, "resPackageList is %s", resPackageList == null ? "null" : "empty");
            return Optional.empty();
        }

        // The slice count is the ceiling of size / batchSize: 1000 packages give 2 slices, 1001
        // give 3.
        boolean isDivisible = resPackageList.size() % batchSize == 0;
        int total = resPackageList.size() / batchSize + (isDivisible ? 0 : 1);
        List<ResPackageRequestCore> resPackageRequestList = new ArrayList<>();

        for (int offset = 0; offset < total; ++offset) {
            Optional<ResPackageRequestCore> resPackageRequestOptional = getResPackageBatchRequest(resPackageList,
                    batchSize, offset);
            // A failed slice is dropped and the others are kept, so the returned list can hold
            // fewer requests than total, or none.
            if (!resPackageRequestOptional.isPresent()) {
                Logger.error(TAG, "resPackageRequest is null");
                continue;
            }
            resPackageRequestList.add(resPackageRequestOptional.get());
        }

        return Optional.of(resPackageRequestList);
    }

    /**
     * 根据资源信息列表获取资源请求列表
     *
     * @param resPackageList 资源信息列表
     * @return 资源请求列表, 超过500条时按照500条一次进行切分
     */
    public static Optional<List<ResPackageRequestCore>> getResPackageRequestByResPackageList(
            List<ResPackage> resPackageList) {
        return getResPackageRequestBatchByResPackageList(resPackageList, RES_PACKAGE_REQUEST_BATCH_SIZE);
    }

    /**
     * 根据资源信息列表获取资源请求对象
     *
     * @param resPackageLoadRequestList 资源信息列表
     * @return 资源请求列表
     */
    public static Optional<ResPackageRequestCore> getResPackageRequestByResRequest(
            List<ResPackageLoadRequestCore> resPackageLoadRequestList) {
        // Builds a single request from caller-supplied load requests without slicing. Unlike the
        // batch path, it takes device fields from each entry rather than the running device, and
        // still returns a request when every entry is null.
        Logger.info(TAG, "getResPackageRequestByResRequest");
        if (resPackageLoadRequestList == null || resPackageLoadRequestList.isEmpty()) {
            Logger.error(TAG, "resPackages is null or empty");
            return Optional.empty();
        }

        ResPackageRequestCore resPackageRequest = new ResPackageRequestCore();
        resPackageRequest.setContentType("application/json");
        Optional<String> udidOptional = getAnonymousUdid(getSystemUtil().getDeviceId());
        if (!udidOptional.isPresent()) {
            Logger.error(TAG, "udidOptional is null");
            return Optional.empty();
        }
        resPackageRequest.setRequestId(UUID.randomUUID().toString());
        resPackageRequest.setDevFakeId(udidOptional.get());

        List<ResourceCore> resourceList = new ArrayList<>();

        for (ResPackageLoadRequestCore resPackage : resPackageLoadRequestList) {
            if (resPackage == null) {
                continue;
            }
            ResourceCore currentResRequest = new ResourceCore();
            // callingUid is overwritten for each entry, so the request carries the domain of the
            // last non-null entry.
            resPackageRequest.setCallingUid(resPackage.getDomain());
            currentResRequest.setResId(resPackage.getResId());
            currentResRequest.setDomain(resPackage.getDomain());
            currentResRequest.setDeviceType(resPackage.getDeviceType());
            currentResRequest.setOsVersion(resPackage.getOsVersion());
            currentResRequest.setProductName(resPackage.getProductName());
            currentResRequest.setRomVersion(resPackage.getRomVersion());
            // A blank version falls back to RES_MIN_VERSION.
            currentResRequest.setResVersion(
                    StringUtils.isBlank(resPackage.getResVersion()) ? RES_MIN_VERSION : resPackage.getResVersion());
            currentResRequest.setAppVersion(getAppUtil().getVersionName());
            resourceList.add(currentResRequest);
        }
        resPackageRequest.setResources(resourceList);
        return Optional.of(resPackageRequest);
    }

    /**
     * Maps a stored package to a query entry. Id and domain come from the package; device fields
     * and app version come from the running device.
     */
    private static ResourceCore getResourceByResPackage(ResPackage resPackage) {
        ResourceCore resourceCore = new ResourceCore();
        resourceCore.setResId(resPackage.getResId());
        if (!StringUtils.isBlank(resPackage.getVersion())) {
            try {
                // A version already containing "0x" is sent unchanged. Otherwise the text is
                // parsed as a decimal long and converted by VersionUtil.decimalToHex with a "0x"
                // prefix. Text that is not a number leaves the version unset instead of dropping
                // the entry.
                resourceCore.setResVersion(resPackage.getVersion().contains("0x") ? resPackage.getVersion()
                        : ("0x" + VersionUtil.decimalToHex(Long.parseLong(resPackage.getVersion()))));
            } catch (NumberFormatException e) {
                Logger.error(TAG, "NumberFormatException for Long.parseLong");
            }
        }
        resourceCore.setDomain(resPackage.getDomain());
        resourceCore.setDeviceType(getDeviceUtil().getDeviceType());
        resourceCore.setProductName(getDeviceUtil().getProductName());
        resourceCore.setRomVersion(getDeviceUtil().getRomVersion());
        resourceCore.setOsVersion(getDeviceUtil().getOsVersion());
        resourceCore.setAppVersion(getAppUtil().getVersionName());
        return resourceCore;
    }

    private static ISystemUtil getSystemUtil() {
        return Container.getCurrent().getComponent(ISystemUtil.class);
    }

    /**
     * Turns the server reply into the callback's list. An unparseable reply and a reply with no
     * details both yield an empty list, but each is reported as a different silent-update event.
     */
    private static void parseResDetails(String result, IQueryFinishedCallback finishedCallback) {
        Logger.info(TAG, "parseResDetails called");
        ResPackageRequestCore resPackageRequest;
        try {
            resPackageRequest = GsonUtil.parseStrToObject(result, ResPackageRequestCore.class);
        } catch (IdsException e) {
            ResReportUtil.silentUpdateCloudQueryError();
            Logger.error(TAG, "resPackageRequestOptional is null");
            finishedCallback.onFinished(Collections.emptyList());
            return;
        }
        if (resPackageRequest.getResDetails() == null || resPackageRequest.getResDetails().size() == 0) {
            ResReportUtil.silentUpdateCloudQueryNoNewRes();
            Logger.error(TAG, "getResDetails is null");
            finishedCallback.onFinished(Collections.emptyList());
            return;
        }
        finishedCallback.onFinished(resPackageRequest.getResDetails());
    }

    private static void queryResDetailList(String body, IQueryResPackageListener listener,
            IQueryFinishedCallback finishedCallback) {
        // Fixed routing for the resource query message.
        RequestMessage requestMessage = RequestMessage.builder()
                .asUrl("/hiai/v3/ids")
                .sender("NativeIDS")
                .messageName("resourceQuery")
                .serverName("IDS")
                .environment("master")
                .build();
        RequestManager requestManager = Container.getCurrent().getComponent(RequestManager.class);
        String response = "";
        try {
            // A thrown IdsException is logged and leaves response empty, so it takes the same
            // failure path as a blank reply.
            response = requestManager.postJsonResult(requestMessage, body);
        } catch (IdsException e) {
            Logger.error(TAG, "idsException:%s,%s", e.getStatusCode().toString(), e.getMessage());
        }
        if (StringUtils.isBlank(response)) {
            Logger.error(TAG, "responseOptional is null");
            setQueryFailedCallBack(listener, IdsStatusCode.RESOURCE_QUERY_ERROR.getCode());
            // The cloud query error is reported only on the path without a listener; with a
            // listener, the failure goes to onLoadFailed instead.
            if (listener == null) {
                ResReportUtil.silentUpdateCloudQueryError();
            }
            finishedCallback.onFinished(Collections.emptyList());
            return;
        }
        // With a listener, the caller gets the raw response text and nothing is parsed; the
        // finished callback still runs, with an empty list.
        if (listener != null) {
            listener.onLoadSuccess(response);
            finishedCallback.onFinished(Collections.emptyList());
            return;
        }
        parseResDetails(response, finishedCallback);
    }

    /**
     * Sends one download outcome as an event whose parameters keep insertion order in a
     * LinkedHashMap. Result "1" selects the success event id and any other value selects the
     * failure id.
     */
    private static void reportDownloadResult(String result, String detailResult, String resId, String resVersion) {
        // 组织上报消息
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appVersion", getAppUtil().getVersionName());
        params.put("result", result);
        // Optional parameters are left out when blank, so success reports, which pass null, carry
        // no detailResult.
        if (!StringUtils.isBlank(detailResult)) {
            params.put("detailResult", detailResult);
        }
        if (!StringUtils.isBlank(resId)) {
            params.put("resId", resId);
        }
        if (!StringUtils.isBlank(resVersion)) {
            params.put("resVersion", resVersion);
        }
        DOriginInfo info = new DOriginInfo(params);
        if ("1".equals(result)) {
            Container.getCurrent().getComponent(BigDataReport.class).onOriginDataReport(
                    "6007",
                    info);
        } else {
            Container.getCurrent().getComponent(BigDataReport.class).onOriginDataReport(
                    "6008",
                    info);
        }
        Logger.debug(TAG, "silent update report ok %s",
                result);
    }

    /**
     * Null-tolerant helper, because reporting failures to the query listener is optional.
     */
    private static void setQueryFailedCallBack(IQueryResPackageListener listener, int errorCode) {
        if (listener != null) {
            listener.onLoadFailed(errorCode);
        }
    }

    /**
     * Packages are nested archives. The downloaded zip is extracted into unZipDirName, which must
     * then contain a zip, and that inner zip is extracted into the same folder. Both archives are
     * deleted afterwards, and a failed delete is only logged. Returns the folder on success.
     */
    private static Optional<String> unZipResFile(File downloadFile, String unZipDirName) {
        Logger.info(TAG, "unZipResFile called");
        if (downloadFile == null) {
            Logger.error(TAG, "downloadFile is null");
            return Optional.empty();
        }
        if (unZipDirName == null) {
            Logger.error(TAG, "unZipDirName is null");
            return Optional.empty();
        }
        boolean unZipFileState = ZipUtil.unZipFile(downloadFile.getPath(), unZipDirName);
        if (!unZipFileState) {
            Logger.error(TAG, "Unzip failed");
            return Optional.empty();
        }
        boolean deleteResult = downloadFile.delete();
        if (!deleteResult) {
            Logger.error(TAG, "Failed to delete zip file");
        }
        Optional<String> resPackageSubZipFileOptional = FileUtil.getSpecifiedExtensionFile(unZipDirName, ZIP_EXTENSION);
        if (!resPackageSubZipFileOptional.isPresent()) {
            Logger.error(TAG, "resPackageSubZipFileOptional is null");
            return Optional.empty();
        }
        String resPackageSubZipFilePath = resPackageSubZipFileOptional.get();
        boolean resUnZipFileState = ZipUtil.unZipFile(resPackageSubZipFilePath, unZipDirName);
        if (!resUnZipFileState) {
            Logger.error(TAG, "Unzip res failed");
            return Optional.empty();
        }
        File resZipFile = new File(resPackageSubZipFilePath);
        // A missing inner archive after extraction fails the whole unpack rather than only
        // skipping the delete.
        if (!resZipFile.exists()) {
            Logger.error(TAG, "resZipFile is not existed");
            return Optional.empty();
        }
        boolean deleteResState = resZipFile.delete();
        if (!deleteResState) {
            Logger.error(TAG, "Failed to delete res zip file");
        }

        return Optional.of(unZipDirName);
    }

    private static void unpackResToDatabase(String outerCacheDir, File downloadFile, String resDigest,
            IDownloadListener downloadListener, boolean isLocalQuery) {
        Optional<String> downloadFileOptional = FileUtil.getFileName(downloadFile);
        if (!downloadFileOptional.isPresent()) {
            Logger.error(TAG, "downloadFileOptional is null");
            downloadListener.onDownloadFailed(IdsStatusCode.FILE_UNZIP_ERROR.getCode());
            return;
        }
        String innerCacheDir = outerCacheDir
                + "path2" + File.separator
                + downloadFileOptional.get()
                + File.separator;
        // The folder is created before the digest check, so it exists even when verification later
        // fails.
        File innerCacheDirFile = new File(innerCacheDir);
        if (!innerCacheDirFile.exists()) {
            Logger.info(TAG, "dir is not existed");
            innerCacheDirFile.mkdirs();
        }

        // The digest is checked on the downloaded archive before extraction, so a mismatching file
        // is never unpacked; the mismatch is reported as CHECK_SHA256_ERROR.
        boolean isMatch = FileUtil.checkFile(downloadFile.getPath(), resDigest,
                EncryptAndDecryptCalculator.EncryptMode.SHA256);
        if (!isMatch) {
            Logger.error(TAG, "unpackResToDatabase checkSum is failed.");
            downloadListener.onDownloadFailed(IdsStatusCode.CHECK_SHA256_ERROR.getCode());
            return;
        }

        Optional<String> unZipDirOptional = unZipResFile(downloadFile, innerCacheDir);
        if (!unZipDirOptional.isPresent()) {
            Logger.error(TAG, "resPackageSubZipFilePathOptional is null");
            downloadListener.onDownloadFailed(IdsStatusCode.FILE_UNZIP_ERROR.getCode());
            return;
        }
        Optional<ResPackage> resPackageOptional = convertJsonStrToResPackage(innerCacheDir);
        if (!resPackageOptional.isPresent()) {
            Logger.error(TAG, "resPackage.getResMetaData() is null");
            downloadListener.onDownloadFailed(IdsStatusCode.FILE_UNZIP_ERROR.getCode());
            return;
        }

        ResPackage resPackage = resPackageOptional.get();
        // A package built for other devices fails with RESOURCE_NOT_MATCH_ERROR and is not
        // inserted; its extracted files stay in the folder.
        if (!checkResPackageInfo(resPackage)) {
            downloadListener.onDownloadFailed(IdsStatusCode.RESOURCE_NOT_MATCH_ERROR.getCode());
            return;
        }
        String unZipDir = unZipDirOptional.get();
        try {
            // The database helper receives the Optional itself. A false result and an IdsException
            // both count as DATABASE_DATA_ERROR; only success passes the id, version info and
            // folder on.
            boolean insertDatabaseState = ResDatabaseUtil.insertDownloadDataToDatabase(unZipDir, resPackageOptional);
            if (insertDatabaseState) {
                downloadListener.onDownloadSuccess(resPackage.getResId(), resPackage.getResVersionInfo(), unZipDir);
            } else {
                downloadListener.onDownloadFailed(IdsStatusCode.DATABASE_DATA_ERROR.getCode());
            }
        } catch (IdsException e) {
            downloadListener.onDownloadFailed(IdsStatusCode.DATABASE_DATA_ERROR.getCode());
        }
    }
}
