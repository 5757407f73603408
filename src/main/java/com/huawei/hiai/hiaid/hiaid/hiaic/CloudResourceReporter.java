/*
 * Sends one big-data event per cloud resource request outcome. report builds an insertion-ordered
 * map of the engine version, the fixed engine type and interface name, the result code and a
 * timestamp. It wraps the map in DOriginInfo and hands it to ReportCoreManager under
 * REPORT_EVENT_ID.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import android.text.TextUtils;

import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * 大数据类
 */
public class CloudResourceReporter {
    private static final String TAG = "d";
    private static final String REPORT_EVENT_ID = "6002";
    private static final String CLOUD_INTERFACE = "hiaiCloudResourceRequest";
    private static final String CHILD_ENGINE_TYPE = "ai engine";

    /**
     * 大数据上报接口
     *
     * @param errorCode 上报码
     */
    public static void report(String errorCode) {
        // Empty or null codes are dropped without reporting, so callers pass a code for every
        // outcome, e.g. "0" on success.
        if (TextUtils.isEmpty(errorCode)) {
            return;
        }
        // LinkedHashMap keeps put order, so the fields reach DOriginInfo in the order written
        // here.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("aiengineVersion", AppUtil.getVersionName(AppContextHolder.getAppContext()));
        map.put("childEngineType", CHILD_ENGINE_TYPE);
        map.put("interface", CLOUD_INTERFACE);
        map.put("result", errorCode);
        // The time is formatted as yyyy-MM-dd HH:mm:ss in the fixed GMT+8 zone, whatever the
        // device's own time zone is.
        String operationTime = DateFormatUtil.formatDate(new Date(Calendar.getInstance().getTimeInMillis()),
                "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
        map.put("operationTime", operationTime);

        DOriginInfo originInfo = new DOriginInfo(map);
        ReportCoreManager.getInstance().onOriginDataReport(REPORT_EVENT_ID, originInfo);
        HiAILog.d(TAG, "cloudResourceRequestReport, result:" + errorCode);
    }
}
