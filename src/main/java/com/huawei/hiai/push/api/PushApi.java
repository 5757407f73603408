/*
 * Obtains a push token from the HMS instance-ID client, stores it through PushChannelInfo and
 * uploads it to IDS. fetchPushToken saves the token, clears the CLOUDTOKENDELETED preference, then
 * calls subscribePushTokenToIdsIfChanged. That method reads the stored token info back rather than
 * using the fetched string, so the save has to come first. Both subscribe methods end in
 * sendTokenToIds, a blocking IdsRequest call whose response is only logged. The class is a lazily
 * created singleton.
 */
package com.huawei.hiai.push.api;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.hiaif.push.PushChannelInfo;
import com.huawei.hiai.hiaif.push.PushInfo;
import com.huawei.hiai.push.ids.IdsRequest;
import com.huawei.hiai.push.ids.IdsUploadRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.util.Optional;

/**
 * 推送接口实现类
 *
 */
public class PushApi {
    /**
     * Volatile so that the unlocked read in getInstance never sees a partly built object.
     */
    private static volatile PushApi instance;

    private static final Object lock = new Object();

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static PushApi getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PushApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取pushToken，保存后清除云侧删除标记，并在需要时订阅到IDS
     *
     * @return 调用该接口时获取推送token成功与否状态，true表示成功，false表示失败
     */
    public boolean fetchPushToken() {
        Context context = AppContextHolder.getAppContext();
        String token;
        try {
            token =
                    HmsInstanceId.getInstance(context).getToken("YOUR_HMS_APP_ID", "HCM");
            // Only whether the token is empty is logged, never its value.
            HiAILog.d("PushApi", "get pushToken, empty: " + TextUtils.isEmpty(token));
        } catch (ApiException exception) {
            HiAILog.e("PushApi", "getToken is ApiException:" + exception.getMessage());
            // On failure nothing is saved and the deletion preference is kept.
            return false;
        }

        // A null or empty token is treated as a failure, so it never replaces the stored one.
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        // save the pushToken
        PushChannelInfo.INSTANCE.savePushToken2(token);

        // the pushToken get by getToken is OK. so remove the cloud delete mark.
        PreferencesUtil.removePref(context, "com.huawei.hiai.base.CLOUDTOKENDELETED");
        // The upload result is not reported back, so the method returns true once the token is
        // saved even if the IDS call fails.
        subscribePushTokenToIdsIfChanged();
        return true;
    }

    /**
     * 通过pushapi发送内容给ids
     *
     * @param body ids所需要的body
     */
    private void sendTokenToIds(String body) {
        IdsUploadRequest idsUploadRequest = new IdsUploadRequest(body);
        // Runs synchronously on the caller's thread; the body is the bare token string and the
        // response is used only for logging.
        String response = new IdsRequest().sendIdsSync(AppContextHolder.getAppContext(), idsUploadRequest);
        HiAILog.i("PushApi", "sending token to IDS. response:" + response);
    }

    /**
     * 订阅pushToken到IDS。
     */
    public void subscribePushTokenToIds() {
        Context context = AppContextHolder.getAppContext();
        // Unlike subscribePushTokenToIdsIfChanged, this path ignores the Enabled flag and uploads
        // any non-empty stored token.
        Optional<PushInfo> pushInfoOptional = PushChannelInfo.INSTANCE.getPushTokenInfo(context);
        if (!pushInfoOptional.isPresent()) {
            HiAILog.e("PushApi", "subscribePushTokenToIds() get pushToken from SP fail.");
            return;
        }
        String token = pushInfoOptional.get().getName();
        if (TextUtils.isEmpty(token)) {
            HiAILog.e("PushApi", "subscribePushTokenToIds() get pushToken from SP fail.");
            return;
        }
        sendTokenToIds(token);
    }

    /**
     * 检测pushInfo的Enabled字段，只要不为false，就把pushToken订阅到IDS。
     */
    public void subscribePushTokenToIdsIfChanged() {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e("PushApi", "context is null");
            return;
        }
        Optional<PushInfo> pushInfoOptional = PushChannelInfo.INSTANCE.getPushTokenInfo(context);
        if (!pushInfoOptional.isPresent()) {
            HiAILog.e("PushApi", "subscribePushTokenToIdsIfChanaged() get pushToken from SP fail.");
            return;
        }
        PushInfo pushInfo = pushInfoOptional.get();
        String pushToken = pushInfo.getName();
        if (TextUtils.isEmpty(pushToken)) {
            HiAILog.e("PushApi", "subscribePushTokenToIdsIfChanaged() get pushToken from SP fail.");
            return;
        }

        // Boxed Boolean with three states; the test below checks for null first because unboxing
        // null would throw NullPointerException.
        Boolean enabled = pushInfo.getEnabled();

        // Enabled为false表示token没有变化，不需要订阅；为null或true时订阅到IDS
        if (enabled != null && !enabled) {
            HiAILog.e(
                    "PushApi",
                    "subscribePushTokenToIdsIfChanaged() the pushToken has not been changed, "
                            + "do not need subscribe to IDS.");
            return;
        }
        sendTokenToIds(pushToken);
    }
}
