package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;

/**
 * AsrServiceBinder definition class
 *
 */
public class AsrServiceBinder extends IAsrService.Stub {
    private static final String TAG = "AsrServiceBinder";
    private Context mContext = null;
    private IAsrService mAsrService = null;

    /**
     * Constructor
     *
     * @param context Context reference
     */
    public AsrServiceBinder(Context context) {
        mContext = context;
        // Precondition: CoreService.getInstance must return a non-null service, because asBinder is
        // called on it without a check.
        ICoreService coreService = CoreService.getInstance(mContext);
        // 65536 identifies the ASR plugin
        mAsrService = IAsrService.Stub.asInterface(
                PluginManager2.getInstance()
                        .getBinder(65536, coreService.asBinder()));
    }

    /**
     * initialize
     *
     * @param intent Intent
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void init(Intent intent, IAsrListener listener) throws RemoteException {
        HiAILog.d(TAG, "init");
        // The plugin is never reloaded, so a failed load lasts for the whole life of this binder.
        // Every method repeats this guard.
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        // Only init logs on entry; the other forwarding methods log only when the plugin is
        // missing.
        mAsrService.init(intent, listener);
    }

    /**
     * start Listening
     *
     * @param intent Intent
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void startListening(Intent intent, IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        mAsrService.startListening(intent, listener);
    }

    /**
     * write pcm
     *
     * @param buffer pcm data
     * @param length length
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void writePcm(final byte[] buffer, final int length, IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        // buffer and length are forwarded unchanged, together with the caller's listener.
        mAsrService.writePcm(buffer, length, listener);
    }

    /**
     * update user dictionary
     *
     * @param intent Intent
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void updateLexicon(Intent intent, IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        mAsrService.updateLexicon(intent, listener);
    }

    /**
     * stop audio recording
     *
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void stopListening(IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        mAsrService.stopListening(listener);
    }

    /**
     * cancel audio recording
     *
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void cancel(IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        mAsrService.cancel(listener);
    }

    /**
     * to destroy the current voice recognition service
     *
     * @param listener IAsrListener listener
     * @throws RemoteException remote exception
     */
    @Override
    public void destroy(IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        // mAsrService is kept after destroy, so later calls still reach the plugin.
        mAsrService.destroy(listener);
    }

    /**
     * final destroy, does nothing
     *
     * @throws RemoteException remote exception
     */
    @Override
    public void finalDestroy() throws RemoteException {
    }

    /**
     * check Service Version
     *
     * @param requestVersion version number.
     * @return true：available, otherwise：unavailable
     * @throws RemoteException remote exception
     */
    @Override
    public boolean checkServerVersion(int requestVersion) throws RemoteException {
        // A missing plugin reports false, so callers see it the same as an unsupported version.
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return false;
        }
        return mAsrService.checkServerVersion(requestVersion);
    }

    /**
     * Wake Start Voice Detect
     *
     * @param intent Intent
     * @param listener Callback callback
     * @throws RemoteException remote exception
     */
    @Override
    public void startVoiceDetect(Intent intent, IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        // Like every other void method here, returns without calling the listener when the plugin
        // is missing.
        mAsrService.startVoiceDetect(intent, listener);
    }

    /**
     * Wake Cancel Start Voice Detect
     *
     * @param listener Callback callback
     * @throws RemoteException remote exception
     */
    @Override
    public void cancelVoiceDetect(IAsrListener listener) throws RemoteException {
        if (mAsrService == null) {
            HiAILog.e(TAG, "Failed to load asr plugin binder");
            return;
        }
        mAsrService.cancelVoiceDetect(listener);
    }
}
