/*
 * Sends sync negotiate and upload requests to a cloud service as JSON and parses the JSON replies.
 * Both public methods serialize the request with Gson and pass it to executePost with a logical
 * message name. executePost maps that name to the server's message name, builds a fixed
 * RequestMessage and runs the post on a shared static thread pool, waiting up to eight seconds.
 * Any post failure becomes an IdsException, which the public method reports through
 * KvSyncReportUtil before rethrowing with its own status code.
 */
package com.huawei.ids.core.data.sync.cloud;

import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestMessage;
import com.huawei.ids.core.data.report.KvSyncReportUtil;
import com.huawei.ids.core.data.sync.cloud.dto.NegotiateRequest;
import com.huawei.ids.core.data.sync.cloud.dto.NegotiateResponse;
import com.huawei.ids.core.data.sync.cloud.dto.UploadRequest;
import com.huawei.ids.core.data.sync.cloud.dto.UploadResponse;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncCloudHelper {
    private static final String TAG = "SyncCloudHelper";

    private static final int NET_WORK_THREAD_POOL_SIZE = 8;

    private static final int NET_WORK_TIME_OUT_SECOND = 8;

    private static final int POOL_WORK_QUEUE_DEFAULT_SIZE = 128;

    /**
     * Maps the logical names used by negotiate and upload to server message names, so "upload" is
     * sent as "singleWriteUpload". A name missing from the map would set a null message name.
     */
    private static final Map<String, String> AS_MESSAGE_NAME_MAP = new HashMap<>();

    private static final String AS_MESSAGE_NAME_SYNC_NEGOTIATE = "negotiate";

    private static final String AS_MESSAGE_NAME_SYNC_UPLOAD = "singleWriteUpload";

    /**
     * One pool is shared by every instance, with eight fixed threads and a queue bounded at 128.
     * When all threads are busy and the queue is full, the default handler rejects the submission
     * with RejectedExecutionException, which reaches the caller as is.
     */
    private static ExecutorService netWorkExecutorService = new ThreadPoolExecutor(8, 8, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(128));

    static {
        AS_MESSAGE_NAME_MAP.put("negotiate", "negotiate");
        AS_MESSAGE_NAME_MAP.put("upload", "singleWriteUpload");
    }

    private String executePost(String parameter, String messageName) {
        Logger.debug("SyncCloudHelper", "executePost");
        RequestMessage requestMessage = getRequestMessage();
        requestMessage.setMessageName(AS_MESSAGE_NAME_MAP.get(messageName));
        // The RequestManager is looked up on the calling thread before submission, so the pool
        // thread only uses the captured reference.
        RequestManager requestManager = Container.getCurrent().getComponent(RequestManager.class);
        Future<String> result = netWorkExecutorService.submit(() -> requestManager.postJsonResult(requestMessage, parameter));
        try {
            // Waits at most eight seconds. A timeout does not cancel the future, so the post may
            // keep running on the pool after this method has thrown.
            return result.get(8L, TimeUnit.SECONDS);
        } catch (ExecutionException|InterruptedException|TimeoutException e) {
            // Only the exception class is logged. All three failure kinds become the same
            // IO_EXCEPTION.
            Logger.error("SyncCloudHelper", "executePost exception:%s", new Object[] { e.getClass() });
            throw new IdsException(IdsStatusCode.IO_EXCEPTION, "executePost exception");
        }
    }

    /**
     * A new message is built on every call, so the setMessageName in executePost never affects a
     * concurrent request.
     */
    private RequestMessage getRequestMessage() {
        return RequestMessage.builder()
                .asUrl("/hiai/v3/ids")
                .sender("NativeIDS").serverName("IDS")
                .environment("master")
                .build();
    }

    public NegotiateResponse negotiate(NegotiateRequest request, String caller) throws IdsException {
        String requestStr = GsonUtil.getGson().toJson(request);
        Logger.info("SyncCloudHelper", "negotiate request id:%s", new Object[] { request.getRequestId() });
        String responseStr = "";
        try {
            // The empty initial value is never parsed, because any failure here leaves the method
            // by throwing.
            responseStr = executePost(requestStr, "negotiate");
        } catch (IdsException result) {
            KvSyncReportUtil kvSyncReportUtil = Container.getCurrent().getComponent(KvSyncReportUtil.class);
            // Negotiate failures are reported with direction "read", while upload reports "write".
            // Both use the reason "responseEmpty" whatever status code the failure carried.
            kvSyncReportUtil.kvSyncError(caller, "read", "responseEmpty");
            // The original status code is kept only as a message argument, and the thrown code
            // becomes SYNC_NEGOTIATE_ERROR.
            throw new IdsException(IdsStatusCode.SYNC_NEGOTIATE_ERROR, "negotiate error:%s", new Object[] { result.getStatusCode() });
        }
        // Only IdsException from the post is caught, so a Gson parse failure on the reply leaves
        // the method unwrapped.
        return GsonUtil.getGson().fromJson(responseStr, NegotiateResponse.class);
    }

    /**
     * Mirrors negotiate but uses the "upload" message name, the "write" report direction and
     * SYNC_UPLOAD_ERROR, and parses the reply as UploadResponse.
     */
    public UploadResponse upload(UploadRequest request, String caller) throws IdsException {
        String requestStr = GsonUtil.getGson().toJson(request);
        Logger.info("SyncCloudHelper", "upload request id:%s", new Object[] { request.getRequestId() });
        String responseStr = "";
        try {
            responseStr = executePost(requestStr, "upload");
        } catch (IdsException result) {
            KvSyncReportUtil kvSyncReportUtil = Container.getCurrent().getComponent(KvSyncReportUtil.class);
            kvSyncReportUtil.kvSyncError(caller, "write", "responseEmpty");
            throw new IdsException(IdsStatusCode.SYNC_UPLOAD_ERROR, "upload error:%s", new Object[] { result.getStatusCode() });
        }
        return GsonUtil.getGson().fromJson(responseStr, UploadResponse.class);
    }
}
