/*
 * Builds SDK responses from storage results. The addEntityResponse overloads append one
 * EntityResponse per CommonResponseData status code to a caller-owned list.
 * getUserProfileIdsResponse then wraps that list in an IdsResponse whose overall code and
 * description are taken from the first failing entry, or from SUCCEED when none fails.
 */
package com.huawei.ids.core.data.service.userprofile.util;

import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.IdsResponse.EntityResponse;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Construct response data
 */
public class ResponseUtil {
    private static final String TAG = "ResponseUtil";

    private ResponseUtil() {
    }

    /**
     * add entity response responseList
     *
     * @param commonResponseDataList commonResponseDataList
     * @param responseList           responseList
     */
    public static void addEntityResponse(List<EntityResponse<UserProfile>> responseList,
                                         List<CommonResponseData> commonResponseDataList) {
        // Null items and items with a null status code are skipped, so fewer entries than inputs
        // may be added; input order is kept and the passed responseList is modified.
        List<EntityResponse<UserProfile>> entityResponseList = commonResponseDataList.stream()
            .filter(Objects::nonNull)
            .filter(data -> data.getStatusCode() != null)
            .map(commonResponseData -> new EntityResponse<UserProfile>(commonResponseData.getStatusCode()))
            .collect(Collectors.toList());
        responseList.addAll(entityResponseList);
    }

    /**
     * Returns CommonResponseData list
     *
     * @param idsStatusCode idsStatusCode
     * @return List<CommonResponseData>
     */
    public static List<CommonResponseData> getCommonResponseData(IdsStatusCode idsStatusCode) {
        List<CommonResponseData> commonResponseDataList = new ArrayList<>();
        // Wraps one status in a mutable single-element list, the shape the list-based
        // addEntityResponse expects.
        commonResponseDataList.add(new CommonResponseData(idsStatusCode));
        return commonResponseDataList;
    }

    /**
     * Construct sdk response data list
     *
     * @param entityResponseList entityResponseList
     * @return IdsResponse<UserProfile>
     */
    public static IdsResponse<UserProfile> getUserProfileIdsResponse(
        List<EntityResponse<UserProfile>> entityResponseList) {
        // Starts as SUCCEED and is overwritten right after; the entity list is attached as given,
        // not copied here.
        IdsResponse<UserProfile> idsResponse = new IdsResponse<>(IdsStatusCode.SUCCEED);
        idsResponse.setResponseList(entityResponseList);
        // Determine whether the first error code is ok from the list
        setUserProfileIdsResponse(entityResponseList, idsResponse);
        return idsResponse;
    }

    private static void setUserProfileIdsResponse(List<EntityResponse<UserProfile>> entityResponseList,
                                                  IdsResponse<UserProfile> idsResponse) {
        // Example: codes [SUCCEED, A, B] give A. An empty list or one with only successes falls
        // back to a fresh SUCCEED entry, so the top-level description is SUCCEED's.
        EntityResponse<UserProfile> code = entityResponseList.stream()
                .filter(Objects::nonNull)
                .filter(entityResponse -> entityResponse.getRetCode() != IdsStatusCode.SUCCEED.getCode())
                .findFirst()
                .orElse(new EntityResponse<>(IdsStatusCode.SUCCEED));
        idsResponse.setRetCode(code.getRetCode());
        idsResponse.setDescription(code.getDescription());
    }

    /**
     * add entity response response list
     *
     * @param responseList       responseList
     * @param commonResponseData commonResponseData
     */
    public static void addEntityResponse(List<EntityResponse<UserProfile>> responseList,
                                          CommonResponseData commonResponseData) {
        // A null result is logged and the list left unchanged; unlike the list overload, a null
        // status code inside a non-null result is still added.
        if (commonResponseData == null) {
            Logger.error(TAG, "common response data is invalid");
            return;
        }

        responseList.add(new EntityResponse<>(commonResponseData.getStatusCode()));
    }
}
