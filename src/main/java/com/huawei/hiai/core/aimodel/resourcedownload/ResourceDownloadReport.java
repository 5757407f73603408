/*
 * Builds field maps describing a download call and sends them to ReportCoreManager under event id
 * "6005". Both public overloads start from setMapValue's shared fields: engine version, caller
 * package and version, caller state, interface name, run time and result. The model overload adds
 * operator resources matching the current platform chip, along with region, ROM, device and udid
 * details.
 */
package com.huawei.hiai.core.aimodel.resourcedownload;

import android.content.Context;

import com.huawei.hiai.engine.plugin.download.ModelDownloadTask.ModelDownloadInfo;
import com.huawei.hiai.hiaid.hiaid.hiaic.IncidentalResInfo;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * resource download report.
 *
 */
public class ResourceDownloadReport {
    private static final String TAG = ResourceDownloadReport.class.getSimpleName();

    private ResourceDownloadReport() {
    }

    /**
     * build the common report fields.
     *
     * @param retCode       returned code
     * @param callingPkg    api call package name
     * @param apiName       api name
     * @param downloadCount run time
     * @return map
     */
    private static LinkedHashMap<String, String> setMapValue(int retCode, String callingPkg, String apiName, long downloadCount) {
        Context context = AppContextHolder.getAppContext();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("aiengineVersion", AppUtil.getVersionName(context));
        map.put("childEngineType", "ai engine");
        map.put("callPkg", callingPkg);
        map.put("callVersion", AppUtil.getVersionName(context, callingPkg));
        // callState is "2" when the caller is this app itself. Otherwise it is "0" if the caller
        // is in the foreground and "1" if not.
        String callState = callingPkg.equals(context.getPackageName()) ? String.valueOf(2) : null;
        callState = Objects.isNull(callState) ? (AppUtil.isAppForeground(context, callingPkg) ? String.valueOf(0) : String.valueOf(1)) : callState;
        map.put("callState", callState);
        map.put("interface", apiName);
        map.put("runTime", String.valueOf(downloadCount));
        // Return codes 0 and 1 both map to result "0". Any other code maps to "101", with the raw
        // code kept in detailResult; for example, retCode 7 gives result "101" and detailResult
        // "7".
        if (retCode == 1 || retCode == 0) {
            map.put("result", String.valueOf(0));
        } else {
            map.put("result", String.valueOf(101));
            map.put("detailResult", String.valueOf(retCode));
        }
        return map;
    }

    /**
     * report an api download request.
     *
     * @param retCode       returned code
     * @param callingPkg    api call package name
     * @param apiName       api name
     * @param downloadCount run time
     */
    public static void downloadRequestReport(int retCode, String callingPkg, String apiName, long downloadCount) {
        // This overload reports API calls, using apiName as the interface field.
        HiAILog.d(TAG, "RequestReport, packageName:" + callingPkg + " interfaceName:" + apiName + " result: " + retCode + " runTime:" + downloadCount);
        LinkedHashMap<String, String> map = setMapValue(retCode, callingPkg, apiName, downloadCount);
        HiAILog.d(TAG, "eventid is: 6005,callPkg: " + map.get("callPkg") + ",callVersion: " + map.get("callVersion") + ",interface: " + map.get("interface") + ",result: " + map.get("result") + ",resultCode: " + retCode);
        DOriginInfo mapDataInfo = new DOriginInfo(map);
        ReportCoreManager.getInstance().onOriginDataReport("6005", mapDataInfo);
    }

    /**
     * report a model download request.
     *
     * @param retCode       Returned code
     * @param modelinfo     model information
     * @param callingPkg    api call package name
     * @param downloadCount run time
     */
    public static void downloadRequestReport(int retCode, ModelDownloadInfo modelinfo, String callingPkg, long downloadCount) {
        List<IncidentalResInfo> srcResInfo = modelinfo.getResourceInfos();
        String operChip = ProductTypeUtil.getPlatformType();
        List<String> resName = new ArrayList<>();
        Map<String, String> resVer = new HashMap<>();

        // Only resources whose operator chip equals the current platform type are reported. For
        // duplicate operator names, resName keeps every entry while resVer keeps the last version.
        for (IncidentalResInfo iter : srcResInfo) {
            if (operChip.equals(iter.getOperatorChips())) {
                resName.add(iter.getOperatorName());
                resVer.put(iter.getOperatorName(), String.valueOf(iter.getOperatorVersion()));
            }
        }
        // Here the model name fills the interface field.
        LinkedHashMap<String, String> map = setMapValue(retCode, callingPkg, modelinfo.getModelName(), downloadCount);
        // Both collections are sent as their toString forms, such as "[a, b]" and "{a=1}".
        map.put("operatorName", resName.toString());
        map.put("operatorVersion", resVer.toString());
        map.put("operatorChips", operChip);
        map.put("district", RegionUtil.getRegion());
        map.put("romVersion", DeviceUtil2.getDisplayId());
        map.put("udid", UdidUtil.getUdid());
        map.put("productName", SystemPropertiesUtil.getDeviceModel());
        map.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());

        HiAILog.d(TAG, "eventid is: 6005,callPkg: " + map.get("callPkg") + ",callVersion: " + map.get("callVersion") + ",interface: " + map.get("interface") + ",result: " + map.get("result") + ",operatorName: " + map.get("operatorName") + ",operatorVersion: " + map.get("operatorVersion") + ",district: " + map.get("district") + ",romVersion: " + map.get("romVersion") + ",productName: " + map.get("productName") + ",huaweiDeviceType: " + map.get("huaweiDeviceType") + ",aiengineVersion: " + map.get("aiengineVersion") + ",resultCode: " + retCode);

        DOriginInfo mapDataInfo = new DOriginInfo(map);
        ReportCoreManager.getInstance().onOriginDataReport("6005", mapDataInfo);
    }
}
