/*
 * Receives fence-trigger messages from a bound client over a Messenger and passes matching fence
 * events to the vehicle silent-update logic. Binding returns the binder of a Messenger whose
 * handler runs on the SharedLooper thread, so incoming Messages are handled there one at a time,
 * off the main thread. The handler reads a JSON string from the message bundle and has
 * PayloadParser turn it into a typed payload. Only a FenceInfoPayload whose fence identifier
 * equals FENCE_NAME is forwarded to VehicleSilentUpdateUtil.
 */
package com.huawei.hiai.awarenessinteraction;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hiai.awarenessinteraction.parser.PayloadParser;
import com.huawei.hiai.awarenessinteraction.bean.FenceInfoPayload;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.VehicleSilentUpdateUtil;

import java.util.Optional;

/**
 * 围栏触发回调服务.
 *
 */
public class FenceTriggerService extends Service {
    private static final String LOG_TAG = "FenceTriggerService";

    /**
     * Bundle key under which the client puts the JSON message string.
     */
    private static final String RESPONSE_MESSAGE = "responseMessage";

    /**
     * Fence events with any other identifier are ignored.
     */
    private static final String FENCE_NAME = "carPowerStatusFence1";

    /**
     * One Messenger per service instance, and its handler shares the SharedLooper thread with any
     * other handler built on that looper.
     */
    private final Messenger messenger = new Messenger(new TriggerEventHandler(SharedLooper.getLooper()));

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        HiAILog.i(LOG_TAG, "onBind");
        return messenger.getBinder();
    }

    private static final class TriggerEventHandler extends Handler {
        TriggerEventHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            HiAILog.i(LOG_TAG, "TriggerEventHandler handleMessage");

            // A missing key gives null, which fails the instanceof check below and ends handling
            // with a warning.
            Object message = msg.getData().get(RESPONSE_MESSAGE);
            if (!(message instanceof String)) {
                HiAILog.w(LOG_TAG, "message is not the type of String");
                return;
            }
            String requestMessage = (String) message;
            HiAILog.i(LOG_TAG, "message is " + requestMessage);

            // Empty when the JSON is unusable or its message name has no known payload type, and
            // then nothing more happens.
            Optional<Object> payloadOptional = PayloadParser.parse(requestMessage);
            payloadOptional.ifPresent(payload -> {
                if (!(payload instanceof FenceInfoPayload)) {
                    HiAILog.w(LOG_TAG, "the type of FenceInfoPayload is not satisfied");
                    return;
                }
                FenceInfoPayload fenceInfoPayload = (FenceInfoPayload) payload;
                // Any FenceInfoPayload whose identifier matches is forwarded, whatever message
                // name produced it; other identifiers, or no fence info at all, are dropped
                // without a log.
                if (fenceInfoPayload.getFenceInfo() != null
                        && FENCE_NAME.equals(fenceInfoPayload.getFenceInfo().getIdentifier())) {
                    VehicleSilentUpdateUtil.getInstance().onFenceTrigger(fenceInfoPayload);
                }
            });
        }
    }
}
