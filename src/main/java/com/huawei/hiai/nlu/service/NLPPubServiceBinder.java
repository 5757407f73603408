/*
 * Binder stub that exposes NLP text analysis by forwarding each call to a plugin service obtained
 * once from PluginManager2. The plugin interface is resolved in the constructor and never
 * refreshed. If it is null, every method logs an error and returns null, false or nothing instead
 * of forwarding. A RemoteException from the plugin passes straight through to the caller.
 */
package com.huawei.hiai.nlu.service;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.interfaces.nlu.INLPPluginService;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;

public class NLPPubServiceBinder extends INLPService.Stub {
    private static final String TAG = "NLPPubServiceBinder";
    private Context mContext;
    private INLPPluginService mNlpService;

    public NLPPubServiceBinder(Context context) {
        mContext = context;
        ICoreService service = CoreService.getInstance(mContext);
        // asInterface returns null when the plugin binder is null, and that null is the state
        // every method checks. The value 262144 is passed to getBinder unchanged.
        mNlpService = INLPPluginService.Stub.asInterface(
                PluginManager2.getInstance().getBinder(
                        262144, service.asBinder()));
    }

    @Override
    public String analyzeShortText(String query) throws RemoteException {
        String result = null;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            // The plugin's result is returned unchanged, and a null query is forwarded as is.
            result = mNlpService.analyzeShortText(query);
        }
        return result;
    }

    @Override
    public String analyzeLongText(String query) throws RemoteException {
        String result = null;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            result = mNlpService.analyzeLongText(query);
        }
        return result;
    }

    @Override
    public String analyzeSceneCardText(String query) throws RemoteException {
        String result = null;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            result = mNlpService.analyzeSceneCardText(query);
        }
        return result;
    }

    @Override
    public String analyzeAssistantText(String query) throws RemoteException {
        String result = null;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            result = mNlpService.analyzeAssistantText(query);
        }
        return result;
    }

    @Override
    public void importUserData(String query) throws RemoteException {
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            // Import calls have no result, so a missing plugin shows up only in the log.
            mNlpService.importUserData(query);
        }
    }

    @Override
    public String analyzeGalleryIntention(String query) throws RemoteException {
        String result = null;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            // Gallery intention uses the same forwarding pattern as the text analyses and returns
            // null when the plugin is missing.
            result = mNlpService.analyzeGalleryIntention(query);
        }
        return result;
    }

    @Override
    public void importGalleryCustomData(String query) throws RemoteException {
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            mNlpService.importGalleryCustomData(query);
        }
    }

    @Override
    public boolean checkGalleryCustomData() throws RemoteException {
        // Checks default to false when the plugin is missing, and callers cannot tell that apart
        // from the plugin answering false.
        boolean result = false;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            result = mNlpService.checkGalleryCustomData();
        }
        return result;
    }

    @Override
    public boolean checkServerVersion(int serverVersion) throws RemoteException {
        boolean result = false;
        if (mNlpService == null) {
            HiAILog.e(TAG, "Failed to load nlp plugin binder");
        } else {
            // The server version is passed through untouched; any comparison happens inside the
            // plugin.
            result = mNlpService.checkServerVersion(serverVersion);
        }
        return result;
    }
}
