/*
 * Collects per-entity status codes from DAO results into a list, then folds that list into one
 * IdsResponse<FileInfo>. addEntityResponse is called once per operation result.
 * getFileInfoIdsResponse then attaches the list and takes the overall code and description from
 * the first non-success entry, or reports success when none fails.
 */
package com.huawei.ids.core.data.service.fileinfo.util;

import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.entity.FileInfo;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;
import java.util.Objects;

/**
 * ResponseUtil
 *
 */
public class ResponseUtil {
    private static final String TAG = "ResponseUtil";

    private ResponseUtil() {
    }

    /**
     * 把DB信息转换成IDSResponse.EntityResponse<FileInfo>对象然後添加到list中
     *
     * @param responseList   标准相应返回数据
     * @param commonResponse 通用相应对象
     */
    public static void addEntityResponse(List<IdsResponse.EntityResponse<FileInfo>> responseList,
                                         CommonResponseData commonResponse) {
        // A null result is logged and skipped, not added, so the list can hold fewer entries than
        // operations performed.
        if (commonResponse == null) {
            Logger.error(TAG, "common response data is invalid");
            return;
        }
        // Only the status code is carried over; no FileInfo data is copied into the entry.
        IdsResponse.EntityResponse<FileInfo> entityResponse = new IdsResponse.EntityResponse<>(
                commonResponse.getStatusCode());
        responseList.add(entityResponse);
    }

    /**
     * 构建IdsResponse对象
     *
     * @param responseList 标准相应返回数据
     * @return IdsResponse对象
     */
    public static IdsResponse<FileInfo> getFileInfoIdsResponse(
            List<IdsResponse.EntityResponse<FileInfo>> responseList) {
        IdsResponse<FileInfo> resp = new IdsResponse<>(IdsStatusCode.SUCCEED);
        // The full list is attached before the summary code is derived, so callers still see each
        // entry's own result.
        resp.setResponseList(responseList);
        setFileInfoIdsResponse(responseList, resp);
        return resp;
    }

    private static void setFileInfoIdsResponse(List<IdsResponse.EntityResponse<FileInfo>> responseList,
                                               IdsResponse<FileInfo> resp) {
        // Null entries are ignored and the first failure wins. For example, codes [SUCCEED, X, Y]
        // give X. An empty list, or one with no failure, yields a fresh SUCCEED entry whose code
        // and description become the overall ones.
        IdsResponse.EntityResponse<FileInfo> response = responseList.stream().filter(Objects::nonNull)
                .filter(item -> item.getRetCode() != IdsStatusCode.SUCCEED.getCode()).findFirst()
                .orElseGet(() -> new IdsResponse.EntityResponse<>(IdsStatusCode.SUCCEED));
        resp.setRetCode(response.getRetCode());
        resp.setDescription(response.getDescription());
    }
}
