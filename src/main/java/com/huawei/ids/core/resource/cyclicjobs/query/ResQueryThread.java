/*
 * Queries the details of the stored resource packages that the current network allows, then
 * reports and dispatches them. run chooses the packages with getAllowDownloadResList and turns
 * them into request objects. It then makes one RequestUtil.getResDetailsList call per request,
 * each with a callback. Each callback adds its partial list to a shared fullResult and counts down
 * a BatchControl. The callback that brings the count to zero reports the undispatched resources,
 * dispatches the whole list and calls jobFinish. The early exits also call jobFinish, which
 * releases the status of ResQueryTask.
 */
package com.huawei.ids.core.resource.cyclicjobs.query;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.local.job.Job;
import com.huawei.ids.core.local.job.JobParams;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.resource.bean.ResPackageRequestCore;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJob;
import com.huawei.ids.core.resource.dispatch.ResDispatcher;
import com.huawei.ids.core.resource.report.ResReportUtil;
import com.huawei.ids.core.resource.utils.JobRequirementsCheckUtil;
import com.huawei.ids.core.resource.utils.RequestUtil;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ResQueryThread extends Thread {
    private static final String TAG = "ResQueryThread";
    private Job job;
    private JobParams jobParams;

    public ResQueryThread(Job job, JobParams jobParams) {
        super.setName(TAG);
        this.job = job;
        this.jobParams = jobParams;
    }

    /**
     * A resource counts as undispatched when queryResDetail returns no data values, or when none
     * of the returned entries equals it by valueEquals.
     */
    private void addUndispatchedRes(List<ResDetailCore> undispatchedRes, ResDetailCore res) {
        CommonResponseData response = ResDispatcher.getInstance().queryResDetail(res);
        if (response.getDataValues() != null && !response.getDataValues().isEmpty()) {
            if (!isDispatched(res, response.getDataValues())) {
                undispatchedRes.add(res);
            }
        } else {
            undispatchedRes.add(res);
        }
    }

    /**
     * The count-down, the merge and the finished check share one synchronized block. So only the
     * callback that brings the count to zero sees finished. With 3 requests, the counts go 2, 1
     * and 0, and only the third callback dispatches. fullResult is a plain ArrayList, so addAll
     * needs the lock too.
     */
    private void onBatchResultReceived(
            BatchControl batch, List<ResDetailCore> fullResult, List<ResDetailCore> partResult) {
        boolean finished;
        synchronized (batch) {
            batch.subTotal();
            fullResult.addAll(partResult);
            finished = batch.hasFinished();
        }
        // Reporting, dispatching and finishing run outside the lock, using the merged list.
        if (finished) {
            reportQueriedRes(fullResult);
            ResDispatcher.getInstance().dispatchRes(fullResult);
            jobFinish();
            Logger.info(TAG, "job %d finished", jobParams.getJobId());
        }
    }

    /**
     * On Wi-Fi the method returns every stored package; otherwise it returns only those that
     * support mobile-data download. When nothing can be queried, it finishes the job, reports the
     * reason and throws IdsException with PARAM_INVALID, which run catches.
     */
    private List<ResPackage> getAllowDownloadResList() {
        List<ResPackage> baseResPackageList = ResDatabaseUtil.getAllRespackage();
        if (baseResPackageList == null || baseResPackageList.isEmpty()) {
            Logger.info(TAG, "no resource to query");
            jobFinish();
            ResReportUtil.silentUpdateNotQuery("noResourceNeedQuery");
            throw new IdsException(
                    IdsStatusCode.PARAM_INVALID, "noResourceNeedQuery");
        }
        // 取到支持移动网络下载的资源包
        List<ResPackage> mobileDataResPackageList = ResDatabaseUtil.getSupportMobileDownloadRespackage();
        // 判断当前是否连接WIFI
        INetworkUtil netUtil = Container.getCurrent().getComponent(INetworkUtil.class);
        boolean isWifi = netUtil.isWifiConnected(ContextHolder.getAppContext());
        List<ResPackage> sourceList;
        // When Wi-Fi is off and no package supports mobile data, nothing may be queried.
        if (!isWifi && (mobileDataResPackageList == null || mobileDataResPackageList.isEmpty())) {
            Logger.info(TAG, "no resource support mobile query");
            jobFinish();
            ResReportUtil.silentUpdateNotQuery("networkNotSatisfy");
            throw new IdsException(
                    IdsStatusCode.PARAM_INVALID, "networkNotSatisfy");
        }
        if (isWifi) {
            sourceList = baseResPackageList;
        } else {
            sourceList = mobileDataResPackageList;
        }
        return sourceList;
    }

    /**
     * Each returned map is written to JSON with Gson and parsed back into a ResDetailCore, so that
     * valueEquals can compare it. The first match returns true.
     */
    private boolean isDispatched(ResDetailCore res, List<Map<String, Object>> dispatchedResList) {
        for (Map<String, Object> resInfoMap : dispatchedResList) {
            String resInfo = GsonUtil.parseObjectToStr(resInfoMap);
            ResDetailCore resDetail = GsonUtil.parseStrToObject(resInfo, ResDetailCore.class);
            if (resDetail.valueEquals(res)) {
                return true;
            }
        }
        return false;
    }

    private void jobFinish() {
        Assert.isTrue(job instanceof CyclicJob, "should be cyclic job");
        ((CyclicJob) job).getMethod().jobFinished(jobParams, false);
        ResQueryTask.getInstance().setJobStatus(jobParams.getJobId(), true);
    }

    /**
     * An empty result, or a result with nothing undispatched, sends no report.
     */
    private void reportQueriedRes(List<ResDetailCore> fullResult) {
        if (fullResult.isEmpty()) {
            return;
        }
        List<ResDetailCore> undispatchedRes = new ArrayList<>();
        fullResult.forEach(res -> addUndispatchedRes(undispatchedRes, res));
        if (undispatchedRes.isEmpty()) {
            return;
        }

        // Each entry joins the resource id and the version info with no separator. For example, id
        // a and version 1 give a1.
        List<String> infoList =
                undispatchedRes.stream()
                        .map(value -> value.getResId() + value.getResVersionInfo())
                        .collect(Collectors.toList());
        ResReportUtil.silentUpdateQueriedResult(infoList);
    }

    @Override
    public void run() {
        // Requirements are checked again because this thread runs after the check made in
        // startTask.
        if (JobRequirementsCheckUtil.checkJobRequirements() != JobRequirementsCheckUtil.Status.OK) {
            jobFinish();
            return;
        }
        try {
            Logger.info(TAG, "ResQueryThread run()");
            List<ResPackage> sourceList = getAllowDownloadResList();
            // 转为请求资源包列表
            Optional<List<ResPackageRequestCore>> respackageRequestList =
                    RequestUtil.getResPackageRequestByResPackageList(sourceList);
            // Ending the job here also matters because a BatchControl of size zero would get no
            // callbacks, so jobFinish would never run.
            if (!respackageRequestList.isPresent() || respackageRequestList.get().size() == 0) {
                Logger.error(TAG, "respackageRequestList is null or empty");
                jobFinish();
                return;
            }

            // The counter starts at the number of requests, and one callback is expected for each
            // request.
            BatchControl batch = new BatchControl(respackageRequestList.get().size());
            List<ResDetailCore> fullResult = new ArrayList<>();
            for (ResPackageRequestCore requestCore : respackageRequestList.get()) {
                // 分批获取每个资源包的返回结果
                RequestUtil.getResDetailsList(
                        requestCore, null, (List<ResDetailCore> partResult) -> onBatchResultReceived(
                                batch, fullResult, partResult));
            }
        } catch (IdsException exception) {
            // Every IdsException ends the job, including those thrown by getAllowDownloadResList.
            Logger.error(TAG, "ids exception:%s", exception.toString());
            jobFinish();
        }
    }

    /**
     * Counts the request batches that have not yet returned. It guards the counter with its own
     * lock, while onBatchResultReceived also synchronizes on the instance so the merge and the
     * check happen together.
     */
    private static class BatchControl {
        private final Object lock = new Object();
        private int batchSize;

        public BatchControl(int size) {
            batchSize = size;
        }

        public boolean hasFinished() {
            synchronized (lock) {
                return batchSize <= 0;
            }
        }

        public void subTotal() {
            synchronized (lock) {
                batchSize--;
            }
        }
    }
}
