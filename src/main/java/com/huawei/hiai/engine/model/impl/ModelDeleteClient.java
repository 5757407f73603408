/*
 * Model client that extends the download client and adds a main-thread handler, which turns
 * message codes into delete and size-query callbacks. The constructor builds the handler after the
 * parent setup. Code 2 becomes a successful deletion, 3 a failed one, and 1 a model size read from
 * the message bundle.
 */
package com.huawei.hiai.engine.model.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiai.engine.model.ModelClient;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.lang.ref.WeakReference;

/**
 * 模型删除客户端.
 */
public class ModelDeleteClient extends ModelDownloadClient {
    private static final String TAG5 = ModelDownloadClient.class.getSimpleName();

    /**
     * ModelDeleteClient Constructor
     *
     * @param context 上下文
     */
    public ModelDeleteClient(Context context) {
        super(context);
        CallbackHandler callbackHandler = new CallbackHandler(context);
    }

    /**
     * 回调处理器，在主线程下处理回调
     */
    private static class CallbackHandler extends Handler {
        /**
         * Held weakly so the handler does not keep the context alive; once the context is
         * collected, messages are dropped.
         */
        private WeakReference<Context> contextRef;

        private CallbackHandler(Context context) {
            // Bound to the main looper, so callbacks run on the UI thread whatever thread posted
            // the message.
            super(Looper.getMainLooper());
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef == null || contextRef.get() == null) {
                return;
            }
            Object result = msg.obj;
            switch (msg.what) {
                case 2:
                    // A message whose obj is not the expected callback type is logged and skipped
                    // rather than cast.
                    if (!(result instanceof ModelClient.DeleteCallBack)) {
                        HiAILog.e(TAG5, "it's not instanceof DeleteCallBack");
                        break;
                    }
                    ((ModelClient.DeleteCallBack) result).onDeleted(true);
                    break;
                case 3:
                    if (!(result instanceof ModelClient.DeleteCallBack)) {
                        HiAILog.e(TAG5, "it's not instanceof DeleteCallBack");
                        break;
                    }
                    ((ModelClient.DeleteCallBack) result).onDeleted(false);
                    break;
                case 1:
                    if (!(result instanceof ModelClient.QueryCallBack)) {
                        HiAILog.e(TAG5, "it's not instanceof QueryCallBack");
                        break;
                    }
                    Bundle bundle = msg.getData();
                    // Read from the key model_size; a bundle without that key yields 0.
                    long sizeOfByte = bundle.getLong("model_size");
                    ((ModelClient.QueryCallBack) result).onSizeQueried(sizeOfByte);
                    break;
                default:
                    break;
            }
        }
    }
}
