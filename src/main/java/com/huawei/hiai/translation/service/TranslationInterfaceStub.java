/*
 * Stands between translation clients and one plugin engine interface, passing every request
 * through and wrapping each client callback so that plugin events reach the client. When the
 * plugin interface is null, from the start or after destroy, requests with a result callback
 * answer it at once with error 107. In that state init answers onUnInit(103), checkServerVersion
 * returns false and cancel only logs. When the stored init callback dies, binderDied unlinks and
 * clears it, then tells the plugin.
 */
package com.huawei.hiai.translation.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback;
import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginInterface;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.translation.IDetectRequest;
import com.huawei.hiai.translation.IDetectResponse;
import com.huawei.hiai.translation.ISupportResponse;
import com.huawei.hiai.translation.ITTSRequest;
import com.huawei.hiai.translation.ITTSResponse;
import com.huawei.hiai.translation.ITranslationCallback;
import com.huawei.hiai.translation.ITranslationInterface;
import com.huawei.hiai.translation.ITranslationRequest;
import com.huawei.hiai.translation.ITranslationResponse;

/**
 * Wraps one plugin interface for clients. Each call is forwarded with its callback wrapped in
 * TranslationPluginCallback, and the callback of the first init whose caller is alive is
 * watched for death.
 */
public class TranslationInterfaceStub extends ITranslationInterface.Stub implements IBinder.DeathRecipient
{
    private static final String TAG = "TranslationInterfaceStub";

    /**
     * The callback from the first init whose caller is alive. It stays until destroy() or
     * binderDied() clears it, and later init calls do not replace it.
     */
    private ITranslationCallback mCallback;
    /**
     * Set once by the constructor, possibly to null, and cleared only by destroy; every request
     * method checks it first.
     */
    private ITranslationPluginInterface mPluginInterface;

    public TranslationInterfaceStub(ITranslationPluginInterface iTranslationPluginInterface) {
        this.mPluginInterface = iTranslationPluginInterface;
    }

    @Override
    public void binderDied() {
        HiAILog.d(TAG, "binderDied");
        if (this.mCallback == null) {
            HiAILog.d(TAG, "mCallback is null");
            return;
        }
        this.mCallback.asBinder().unlinkToDeath(this, 0);
        this.mCallback = null;
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "mPluginInterface is null");
        } else {
            try {
                this.mPluginInterface.binderDied();
            } catch (RemoteException e) {
                HiAILog.d(TAG, "RemoteException: " + e.getMessage());
            }
        }
    }

    @Override
    public void cancel(int sessionId, ITranslationCallback iTranslationCallback) throws RemoteException {
        // Unlike the other requests, a null plugin gives the caller no error callback here; the
        // call is only logged.
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "cancel, mPluginInterface is null");
        } else {
            this.mPluginInterface.cancel(sessionId, new TranslationPluginCallback(iTranslationCallback));
        }
    }

    @Override
    public boolean checkServerVersion(int version) throws RemoteException {
        if (this.mPluginInterface != null) {
            return this.mPluginInterface.checkServerVersion(version);
        }
        HiAILog.d(TAG, "checkServerVersion, mPluginInterface is null");
        return false;
    }

    @Override
    public void destroy() throws RemoteException {
        // Destroying and dropping the plugin interface sends every later call down the null-plugin
        // path.
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "destroy, mPluginInterface is null");
        } else {
            this.mPluginInterface.destroy();
            this.mPluginInterface = null;
        }
        // The stored callback is unlinked and cleared so its later death no longer reaches
        // binderDied.
        if (this.mCallback != null) {
            this.mCallback.asBinder().unlinkToDeath(this, 0);
            this.mCallback = null;
        }
    }

    @Override
    public void detect(IDetectRequest data, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "detect, mPluginInterface is null");
            if (iTranslationCallback != null) {
                // The error is delivered synchronously on the calling thread through the same
                // callback method a real result would use, built by that response type's
                // createError; a null callback just returns.
                iTranslationCallback.onDetect(IDetectResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.detect(data, new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void init(ITranslationCallback callback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "init, mPluginInterface is null");
            // A missing plugin is reported through the caller's onUnInit with error 103, and
            // nothing is stored.
            callback.onUnInit(103);
            return;
        }
        // Only the first caller is stored and linked. On a later init, the plugin is initialized
        // with the stored callback, so the new caller gets no onInit from this call. Example:
        // client A inits, then client B inits; both plugin init calls report to A.
        if (this.mCallback == null) {
            this.mCallback = callback;
            try {
                // linkToDeath throws RemoteException when the caller has already died; the
                // callback is then dropped so a later init can store its own.
                callback.asBinder().linkToDeath(this, 0);
            } catch (RemoteException e) {
                HiAILog.e(TAG, "RemoteException: " + e.getMessage());
                this.mCallback = null;
                return;
            }
        }
        // A new wrapper is made on each call, even for the same stored callback.
        this.mPluginInterface.init(new TranslationPluginCallback(this.mCallback));
    }

    @Override
    public void startTranslation(String srcLang, String destLang, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "startTranslation, mPluginInterface is null");
            if (iTranslationCallback != null) {
                // Voice and text translation requests report their error through
                // onVoiceTranslationResult with ITranslationResponse.createError(107).
                iTranslationCallback.onVoiceTranslationResult(ITranslationResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.startTranslation(srcLang, destLang, new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void startVoiceTranslation(String srcLang, String destLang, boolean feedBackFlag, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "startVoiceTranslation, mPluginInterface is null");
            if (iTranslationCallback != null) {
                iTranslationCallback.onVoiceTranslationResult(ITranslationResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.startVoiceTranslation(srcLang, destLang, feedBackFlag, new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void stopTranslation(ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "stopTranslation, mPluginInterface is null");
            if (iTranslationCallback != null) {
                iTranslationCallback.onVoiceTranslationResult(ITranslationResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.stopTranslation(new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void support(int checkMode, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "support, mPluginInterface is null");
            if (iTranslationCallback != null) {
                iTranslationCallback.onSupport(ISupportResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.support(checkMode, new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void translationText(ITranslationRequest request, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "translationText, mPluginInterface is null");
            if (iTranslationCallback != null) {
                iTranslationCallback.onTextTranslationResult(ITranslationResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.translationText(request, new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void tts(ITTSRequest request, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "tts, mPluginInterface is null");
            if (iTranslationCallback != null) {
                iTranslationCallback.onVoiceGet(ITTSResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.tts(request, new TranslationPluginCallback(iTranslationCallback));
    }

    @Override
    public void writeAudio(byte[] data, ITranslationCallback iTranslationCallback) throws RemoteException {
        if (this.mPluginInterface == null) {
            HiAILog.d(TAG, "writeAudio, mPluginInterface is null");
            if (iTranslationCallback != null) {
                iTranslationCallback.onVoiceTranslationResult(ITranslationResponse.createError(107));
                return;
            }
            return;
        }
        this.mPluginInterface.writeAudio(data, new TranslationPluginCallback(iTranslationCallback));
    }

    /**
     * Forwards each plugin event unchanged to one client callback, on the thread of the plugin's
     * call; a RemoteException from the client propagates back to the plugin caller.
     */
    private class TranslationPluginCallback extends ITranslationPluginCallback.Stub {
        /**
         * The exact callback given to the request that made this wrapper, or the stored init
         * callback when the wrapper came from init.
         */
        private ITranslationCallback mCallback;

        TranslationPluginCallback(ITranslationCallback iTranslationCallback) {
            this.mCallback = iTranslationCallback;
        }

        @Override
        public void onResult(Bundle bundle) throws RemoteException {
        }

        @Override
        public void onDetect(IDetectResponse data) throws RemoteException {
            this.mCallback.onDetect(data);
        }

        @Override
        public void onInit() throws RemoteException {
            this.mCallback.onInit();
        }

        @Override
        public void onSupport(ISupportResponse supportResponse) throws RemoteException {
            this.mCallback.onSupport(supportResponse);
        }

        @Override
        public void onTTSEnd() throws RemoteException {
            this.mCallback.onTTSEnd();
        }

        @Override
        public void onTTSFrame(byte[] ttsData) throws RemoteException {
            this.mCallback.onTTSFrame(ttsData);
        }

        @Override
        public void onTTSStart(int err) throws RemoteException {
            this.mCallback.onTTSStart(err);
        }

        @Override
        public void onTextTranslationResult(ITranslationResponse translationResponse) throws RemoteException {
            this.mCallback.onTextTranslationResult(translationResponse);
        }

        @Override
        public void onTranslationState(int state) throws RemoteException {
            this.mCallback.onTranslationState(state);
        }

        @Override
        public void onUnInit(int err) throws RemoteException {
            this.mCallback.onUnInit(err);
        }

        @Override
        public void onVoiceGet(ITTSResponse iTTSResponse) throws RemoteException {
            this.mCallback.onVoiceGet(iTTSResponse);
        }

        @Override
        public void onVoiceTranslationResult(ITranslationResponse translationResponse) throws RemoteException {
            this.mCallback.onVoiceTranslationResult(translationResponse);
        }
    }
}
