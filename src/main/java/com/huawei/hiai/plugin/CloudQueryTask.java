/*
 * Callable that asks the cloud service for resource information about a list of package names,
 * meant to be run on an executor. call builds one request item per package with its plugin labels,
 * fills in device and version fields, serializes the body to JSON and posts it with extra headers
 * from DeviceInfo. The JSON reply is parsed into a list of ResourceInfo2; every failure path
 * returns an empty Optional, and the network and parse failures also record a result code and
 * detail on the NetworkReportData report.
 */
package com.huawei.hiai.plugin;

import android.content.Context;
import android.os.RemoteException;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.os.BuildEx;
import com.huawei.hiai.statistics.bigdata.event.NetworkReportData;
import com.huawei.hiai.hiaid.hiaid.hiaic.CloudStrategyHelper;
import com.huawei.hiai.hiaid.hiaid.hiaic.CloudRequestBody;
import com.huawei.hiai.hiaid.hiaid.hiaic.DeviceInfo;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceItem;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Tasks for querying plugin information from service.
 */
public class CloudQueryTask implements Callable<Optional<List<ResourceInfo2>>> {
    private static final String TAG = "b0";

    /**
     * Holds the list reference passed to the constructor; call iterates it, so a null list makes
     * call throw.
     */
    private List<String> packageNames;

    /**
     * Constructor
     *
     * @param packageNames
     *            packageNames
     */
    public CloudQueryTask(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    private void populateRequest(CloudRequestBody body, List<ResourceItem> items) {
        final String emuiVersion = DeviceUtil2.getEmuiVersion();
        final String platformVersion = DeviceUtil2.getPlatformVersion();
        final String sdkInt = String.valueOf(BuildEx.VERSION.EMUI_SDK_INT);
        // The API level, EMUI version and OS version are set together or not at all: if any one of
        // them is an empty string, none is written and the body carries only the remaining fields.
        if (!("".equals(emuiVersion) || "".equals(platformVersion) || "".equals(sdkInt))) {
            body.setApiLevel(sdkInt);
            body.setEmuiVersion(emuiVersion);
            body.setOsVersion(platformVersion);
        }
        body.setDeviceName(DeviceUtil2.getProductModel());

        final Context context = AppContextHolder.getAppContext();
        final String versionCode = String.valueOf(AppUtil.getVersionCode(context));
        body.setHiaiVersion(versionCode);
        body.setDeviceType(DeviceUtil2.getOsDeviceType());
        body.setResources(items);
    }

    /**
     * 向云端查询插件信息
     *
     * @return {@link Optional<List<ResourceInfo2>>} 云端返回的资源信息
     * @throws Exception
     *             异常
     */
    @Override
    public Optional<List<ResourceInfo2>> call() throws Exception {
        final List<ResourceItem> items = new ArrayList<>(10);
        for (final String packageName : packageNames) {
            final ResourceItem resourceItem = new ResourceItem();
            resourceItem.setAbilityId(packageName);
            resourceItem.setTags(CloudStrategyHelper.getPluginLabels(packageName));
            items.add(resourceItem);
        }

        // 构造请求报文，设备信息
        final CloudRequestBody body = new CloudRequestBody();
        populateRequest(body, items);

        // 请求内容
        final String jsonInfo = GsonUtil.getGson().toJson(body);
        HiAILog.d(TAG, "Request message is " + jsonInfo);

        // 自定义request header字段的请求参数
        final DeviceInfo mDeviceInfo = new DeviceInfo();
        final Map<String, String> addHeaders = mDeviceInfo.toMap();

        try {
            // 请求云端数据
            final Optional<String> url = CloudStrategyHelper.getMarsUrl();
            if (!url.isPresent()) {
                HiAILog.i(TAG, "hiai cloud url failed to get");
                return Optional.empty();
            }
            final String response = CloudStrategyManager.getInstance().postContainsMap(url.get(), jsonInfo, addHeaders);
            HiAILog.d(TAG, "Response message is " + response);
            // An empty reply is treated as no connectivity: it records result code -5 with the
            // detail "no network" and returns empty.
            if ("".equals(response)) {
                NetworkReportData.getMarsInstance().setResultCode(String.valueOf(-5));
                NetworkReportData.getMarsInstance().setErrorDetails("no network");
                return Optional.empty();
            }
            // 解析返回json字符串
            final List<ResourceInfo2> cloudDataList = GsonUtil.getGson().fromJson(response,
                    new TypeToken<List<ResourceInfo2>>() {
            }.getType());
            // A reply that parses to null or to an empty list returns empty without touching the
            // report, unlike the error paths.
            if (cloudDataList == null || cloudDataList.size() == 0) {
                HiAILog.d(TAG, "Response messages are empty.");
                return Optional.empty();
            }

            return Optional.of(cloudDataList);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "Error, RemoteException occurs." + e.getMessage());
            NetworkReportData.getMarsInstance()
                    .setResultCode(String.valueOf(-1));
            NetworkReportData.getMarsInstance()
                    .setErrorDetails("RemoteException" + e.getMessage());
            return Optional.empty();
        } catch (JsonSyntaxException e) {
            HiAILog.d(TAG, "Parse json file failed." + e.getMessage());
            NetworkReportData.getMarsInstance().setResultCode(String.valueOf(-2));
            NetworkReportData.getMarsInstance()
                    .setErrorDetails("" + "JsonSyntaxException" + e.getMessage());
            return Optional.empty();
        }
    }
}
