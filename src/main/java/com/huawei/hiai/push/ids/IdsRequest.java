/*
 * Sends a push-token subscription to IDS. The ServerMessage is addressed to "/hiai/v3/ids" as a
 * tokenSubscribe message from NativeIDS to IDS. The upload request's JSON is posted through
 * AccessServerManager, and the result string is returned.
 */
package com.huawei.hiai.push.ids;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.hiai.core.cloud.message.access.AccessServerManager;
import com.huawei.hiai.core.cloud.message.access.ServerMessage;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * ids request
 *
 */
public class IdsRequest {
    /**
     * IDS API for synchronously implementing .
     */
    public String sendIdsSync(Context context, @NonNull IdsUploadRequest uploadRequest) {
        HiAILog.i("IdsRequest", "sendIdsSync start");
        // The context is only checked for null here and is not passed on. A null context returns
        // "" without any server call.
        if (context == null) {
            HiAILog.e("IdsRequest", "sendIdsSync: context is null");
            return "";
        }
        ServerMessage message = new ServerMessage();
        message.setUrl("/hiai/v3/ids");
        message.setMessageName("tokenSubscribe");
        message.setSender("NativeIDS");
        message.setReceiver("IDS");
        // An empty Optional result also becomes "". The cast expects the posted result to be a
        // String.
        return (String) AccessServerManager.getInstance()
                .postJsonResult(message, uploadRequest.toJson2())
                .orElse("");
    }
}
