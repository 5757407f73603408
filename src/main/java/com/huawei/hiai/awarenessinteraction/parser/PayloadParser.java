/*
 * Turns a JSON message string into a typed payload object in two passes. The first pass decodes
 * the envelope into ServiceMessage. The second decodes the first content entry's payload into the
 * class registered for the session's message name. Callers receive an Optional<Object> and must
 * check its runtime type, as FenceTriggerService does.
 */
package com.huawei.hiai.awarenessinteraction.parser;

import com.google.gson.JsonObject;
import com.huawei.hiai.awarenessinteraction.bean.ExecuteResultPayload;
import com.huawei.hiai.awarenessinteraction.bean.FenceInfoPayload;
import com.huawei.hiai.awarenessinteraction.bean.ServiceMessage;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.GsonUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * PayloadParser.
 *
 */
public class PayloadParser {
    private static final String LOG_TAG = "PayloadParser";

    /**
     * Maps message name to payload class; it is filled once in the static block and only read
     * afterward. Three of the four names share FenceInfoPayload.
     */
    private static final Map<String, Class> payloadTypes = new HashMap<>();

    static {
        payloadTypes.put("executeCommandResult", ExecuteResultPayload.class);
        payloadTypes.put("registerFencesResult", FenceInfoPayload.class);
        payloadTypes.put("unregisterFencesResult", FenceInfoPayload.class);
        payloadTypes.put("fenceTrigger", FenceInfoPayload.class);
    }

    /**
     * to parse msg.
     *
     * @param requestMessage msg
     * @return Optional<Object>
     */
    public static Optional<Object> parse(String requestMessage) {
        // Returns empty when GsonUtil2 yields no message, when the session or content data is
        // missing, when the name is unknown, or when payload decoding yields nothing.
        Optional<ServiceMessage> messageSrc = GsonUtil2.parseJson(requestMessage,
                ServiceMessage.class);
        if (!messageSrc.isPresent()) {
            HiAILog.w(LOG_TAG, "requestMessage is empty");
            return Optional.empty();
        }

        // An empty contentDatas list is rejected here so that get(0) below cannot throw.
        if (messageSrc.get().getSession() == null || messageSrc.get().getContent() == null
                || messageSrc.get().getContent().getContentDatas() == null
                || messageSrc.get().getContent().getContentDatas().isEmpty()) {
            HiAILog.w(LOG_TAG, "session or content is missing");
            return Optional.empty();
        }
        // A null name fails containsKey on the HashMap and falls through to the empty result.
        String messageName = messageSrc.get().getSession().getMessageName();
        // Only the first entry is decoded, and any further entries are ignored.
        JsonObject payload = messageSrc.get().getContent().getContentDatas()
                .get(0).getPayload();

        if (payloadTypes.containsKey(messageName)) {
            Class clazz = payloadTypes.get(messageName);
            // For example, the name fenceTrigger selects FenceInfoPayload and the payload object
            // is decoded into it; an empty result from GsonUtil2 becomes an empty Optional here.
            return Optional.ofNullable(GsonUtil2.fromJsonElement(payload, clazz).orElse(null));
        }
        return Optional.empty();
    }
}
