/*
 * Parses a cloud operation's JSON response for its integer "retCode" and forwards it, tagged with
 * the operation type, as an origin-data event to the container's BigDataReport component. An empty
 * response, or JSON without a numeric retCode, is dropped with only a log line.
 */
package com.huawei.ids.core.data.dao.kv.cloud.report;

import android.text.TextUtils;

import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据云操作响应码上报
 */
public class DataReport {
    private static final String TAG = "DataReport";

    /**
     * 云操作上报流程响应码
     *
     * @param response 删除或更新回调响应数据
     * @param type     上报操作类型
     */
    public static void report(String response, String type) {
        Logger.debug(TAG, "report");
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            // A parse failure, or a missing or non-integer retCode, throws JSONException here, so
            // nothing is reported in that case.
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.getInt("retCode");
            // Insertion order is kept, so operation_type comes before retCode in the reported map.
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("operation_type", type);
            map.put("retCode", String.valueOf(resCode));
            DOriginInfo dOriginInfo = new DOriginInfo(map);
            BigDataReport dataReport = Container.getCurrent().getComponent(BigDataReport.class);
            dataReport.onOriginDataReport("6002", dOriginInfo);
            Logger.debug(TAG, "type:%s,response:%s", type, response);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
    }
}
