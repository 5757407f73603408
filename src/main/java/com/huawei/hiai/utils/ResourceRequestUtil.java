/*
 * Computes summary values from resource and plugin download requests: the total size, whether any
 * resource reports a positive size, whether every plugin is marked updated, and whether a result
 * code falls outside a fixed set of three codes.
 */
package com.huawei.hiai.utils;

import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.stream.Collectors;

/**
 * 资源请求工具
 */
public class ResourceRequestUtil {
    private static final String TAG = "g0";

    /**
     * 获取请求中所有下载的资源总大小
     *
     * @param request 资源下载请求
     * @return 返回总大小
     */
    public static long getTotalResourceSize(ResourceDownloadRequest request) {
        if (request == null) {
            return 0;
        }
        // Sums getResourceSize over every entry, starting from 0L. For example, sizes 100, 0 and
        // 250 total 350. An empty list gives 0, as does a null request.
        return request.getResourceInfoList().stream()
            .map(ResourceInfo::getResourceSize)
            .collect(Collectors.toList())
            .stream()
            .reduce(0L, (size, next) -> size + next);
    }

    /**
     * 判断是否有已经下载的资源
     *
     * @param request 资源下载请求
     * @return 是否有已经下载的资源
     */
    public static boolean hasDownloadedResource(ResourceDownloadRequest request) {
        // Counts entries whose size is above 0, so zero or negative sizes count as not downloaded.
        // The request is used without a null check.
        long querySuccessCount = request.getResourceInfoList().stream()
                .filter(info -> info.getResourceSize() > 0).count();
        HiAILog.d(TAG, "querySuccessCount is " + querySuccessCount);
        return querySuccessCount > 0;
    }

    /**
     * 是否都是更新成功的得情况
     *
     * @param request 插件下载请求
     * @return 是否都是更新成功的
     */
    public static boolean allPluginsUpToDate(PluginResourceRequest request) {
        if (request == null) {
            return false;
        }
        // True for an empty plugin list, since no entry fails isUpdate. False as soon as any entry
        // returns false from isUpdate.
        return request.getPluginResourceInfoList().stream()
                .filter(info -> !info.isUpdate()).count() == 0;
    }

    /**
     * 结果码非空且不是 300001、300002、300003 之一
     *
     * @param resultCode 结果码
     * @return 是否不是特殊错误码
     */
    public static boolean isNotSpecialErrorCode(String resultCode) {
        // A null or empty code returns false, the same result as the three listed codes.
        if (TextUtils.isEmpty(resultCode)) {
            return false;
        }
        return !resultCode.equals("300001")
            && !resultCode.equals("300002")
            && !resultCode.equals("300003");
    }
}
