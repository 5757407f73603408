/*
 * Callable that asks the cloud which resource id serves each requested ability id. call builds a
 * JSON body with one item per ability, each tagged with plugin labels from CloudStrategyHelper,
 * plus device info. It then resolves the endpoint URL, posts with device headers and parses the
 * reply. The result holds either resource ids or a single status code string, and most outcomes
 * are also reported through CloudResourceReporter.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.os.BuildEx;
import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * 用于封装向云端请求资源的http任务
 */
public class CloudResourceTask implements Callable<List<String>> {
    private static final String TAG = "h";
    /**
     * Order matters: when several ids are requested, the reply is paired with these ids by
     * position.
     */
    private List<String> abilityIds;

    public CloudResourceTask(List<String> abilityIds) {
        this.abilityIds = abilityIds;
    }

    /**
     * 构造要向云端发送的请求信息
     *
     * @param abilityIds 算子ID
     * @return 云端请求的请求体
     */
    private String buildRequestBody(List<String> abilityIds) {
        // Items keep the order of abilityIds, which collectResourceIds depends on when pairing the
        // reply.
        List<ResourceItem> resources = new ArrayList<>(10);
        for (String abilityId : abilityIds) {
            ResourceItem resource = new ResourceItem();
            resource.setAbilityId(abilityId);
            List<ResourceTag> tags = CloudStrategyHelper.getPluginLabels(abilityId);
            resource.setTags(tags);
            resources.add(resource);
        }
        return buildDeviceInfo(resources);
    }

    private String buildDeviceInfo(List<ResourceItem> resources) {
        CloudRequestBody body = new CloudRequestBody();
        String emuiVersion = DeviceUtil2.getEmuiVersion();
        String osVersion = DeviceUtil2.getPlatformVersion();
        String apiLevel = String.valueOf(BuildEx.VERSION.EMUI_SDK_INT);
        // apiLevel comes from String.valueOf of an int, so it is never empty; in practice the emui
        // and os versions decide whether all three fields are sent.
        if (!"".equals(emuiVersion) && !"".equals(osVersion) && !"".equals(apiLevel)) {
            body.setApiLevel(apiLevel);
            body.setEmuiVersion(emuiVersion);
            body.setOsVersion(osVersion);
        }
        // Sends the app's version code, not its version name.
        body.setHiaiVersion(String.valueOf(AppUtil.getVersionCode(AppContextHolder.getAppContext())));
        String deviceType = DeviceUtil2.getOsDeviceType();
        String deviceName = DeviceUtil2.getProductModel();
        body.setDeviceType(deviceType);
        body.setDeviceName(deviceName);
        body.setResources(resources);
        return GsonUtil.getGson().toJson(body);
    }

    /**
     * 解析云端返回回来的数据
     *
     * @param respBody 返回的消息体
     * @return 请求结果
     */
    private List<String> parseResponse(String respBody) {
        HiAILog.d(TAG, "Response message is " + respBody);

        // An empty or null body is reported and returned as the single-element list ["300001"].
        // The same code is used when no URL is found or the post throws.
        if (TextUtils.isEmpty(respBody)) {
            HiAILog.i(TAG, "The cloud did not return any response.");
            CloudResourceReporter.report("300001");
            return Arrays.asList("300001");
        }

        // for empty body, means cloud return no ai resource id.
        if (respBody.equals("[]")) {
            HiAILog.i(TAG, "There is no resource id for this plugin on the cloud side.");
            CloudResourceReporter.report("300002");
            return Arrays.asList("300002");
        }

        try {
            List<ResourceInfo2> resourceInfos = GsonUtil.getGson()
                    .fromJson(respBody, new TypeToken<List<ResourceInfo2>>() {
                    }.getType());
            if (resourceInfos == null || resourceInfos.size() == 0) {
                CloudResourceReporter.report("300002");
                return Arrays.asList("300002");
            } else {
                ArrayList<String> resourceIds = new ArrayList<>(10);
                // Success is reported as "0" even when some or all collected ids are empty
                // strings.
                collectResourceIds(resourceInfos, resourceIds);
                CloudResourceReporter.report("0");
                return resourceIds;
            }
        } catch (JsonSyntaxException e) {
            // for err response body, means cloud return network or cloud error code.
            ResponseStatus errorReason = null;
            // A body that is not a list is parsed again as a ResponseStatus to report the cloud's
            // own code. The caller still gets ["300002"], and nothing is reported if that parse
            // also fails or yields null.
            try {
                errorReason = GsonUtil.getGson()
                        .fromJson(respBody, new TypeToken<ResponseStatus>() {
                        }.getType());
            } catch (JsonSyntaxException ex) {
                HiAILog.i(TAG, "The cloud response body could not be parsed.");
            }
            if (errorReason != null) {
                CloudResourceReporter.report(errorReason.getCode());
            }
            return Arrays.asList("300002");
        }
    }

    private void collectResourceIds(List<ResourceInfo2> resourceInfos, List<String> resourceIds) {
        // With several ability ids there is one result per requested id, in request order, with ""
        // where the reply has no match. With a single id, every non-empty resource id in the reply
        // is returned.
        if (abilityIds.size() > 1) {
            HiAILog.d(TAG, "Request multi plugins from cloud. ");
            // resourceIndex advances only on a match and stops at the last reply entry. Example:
            // request [A,B,C] with reply [A→r1, C→r3]. A matches r1 and moves to index 1, B is
            // compared with C and adds "", and C matches r3, giving [r1, "", r3].
            for (int index = 0, resourceIndex = 0; index < abilityIds.size(); index++) {
                ResourceInfo2 resourceInfo = resourceInfos.get(resourceIndex);
                String abilityId = resourceInfo.getAbilityId();
                if (!TextUtils.isEmpty(abilityId) && abilityId.equals(abilityIds.get(index))) {
                    HiAILog.d(TAG, "Get matched ability id from cloud. ");
                    if (resourceIndex < resourceInfos.size() - 1) {
                        resourceIndex++;
                    }
                    resourceIds.add(resourceInfo.getResourceId());
                } else {
                    HiAILog.d(TAG, "Unable to get matched ability from cloud. Requested ability is "
                            + abilityIds.get(index));
                    resourceIds.add("");
                }
            }
        } else {
            for (ResourceInfo2 resourceInfo : resourceInfos) {
                String resourceId = resourceInfo.getResourceId();
                if (!TextUtils.isEmpty(resourceId)) {
                    resourceIds.add(resourceId);
                }
            }
        }
    }

    @Override
    public List<String> call() {
        String requestMsgStr = buildRequestBody(abilityIds);
        HiAILog.d(TAG, "request message is : " + requestMsgStr);

        // Splitting on "abilityId" only breaks the logged JSON into pieces for debug output; the
        // request that is sent is the unsplit string.
        String[] splitRequest = requestMsgStr.split("abilityId");
        HiAILog.d(TAG, "request size:" + splitRequest.length);
        for (int i = 0; i < splitRequest.length; i++) {
            HiAILog.d(TAG, "request" + i + ":" + splitRequest[i]);
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        // Headers carry only deviceId, and only when it is non-empty.
        Map<String, String> headers = deviceInfo.toMap();
        try {
            // getMarsUrl performs a fresh blocking GRS lookup on each call.
            Optional<String> cloudUrl = CloudStrategyHelper.getMarsUrl();
            if (cloudUrl.isPresent()) {
                String respBody = CloudStrategyManager.getInstance()
                        .postContainsMap(cloudUrl.get(), requestMsgStr, headers);
                return parseResponse(respBody);
            } else {
                HiAILog.i(TAG, "hiai cloud url failed to get");
                CloudResourceReporter.report("300001");
                return Arrays.asList("300001");
            }
        } catch (RemoteException e) {
            HiAILog.e(TAG, "method: sendPostRequest, RemoteException");
            CloudResourceReporter.report("300001");
            return Arrays.asList("300001");
        }
    }
}
