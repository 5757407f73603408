/*
 * Binder stub that forwards NLU requests to a plugin loaded once through PluginManager2. Most text
 * methods take an optional client callback. They wrap it in a plugin-side stub that relays each
 * result string, then return whatever the plugin returns directly. When the plugin interface is
 * null, each method logs and returns a default: null for strings, -1 for systemInit and false for
 * checkServerVersion. The plugin reference is fixed at construction and shared by all calls.
 */
package com.huawei.hiai.nlu.service;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.interfaces.nlu.INLUPluginCallback;
import com.huawei.hiai.pdk.interfaces.nlu.INLUPluginService;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;

public class NLUPubServiceBinder extends INLUService.Stub {
    private static final String TAG = "NLUPubServiceBinder";
    private Context mContext;
    private INLUPluginService mNluService;

    public NLUPubServiceBinder(Context context) {
        mContext = context;
        ICoreService service = CoreService.getInstance(mContext);
        // asInterface yields null if the plugin binder is unavailable, and that null is the
        // condition every method tests. The value 131072 is passed to getBinder unchanged.
        mNluService = INLUPluginService.Stub.asInterface(
                PluginManager2.getInstance().getBinder(
                        131072, service.asBinder()));
    }

    @Override
    public String getWordSegment(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        // When the plugin is missing, the client callback is never invoked, so the null return is
        // the only signal the caller gets.
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            // The plugin accepts only its own callback type, so the client callback is adapted
            // rather than passed through.
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                // A fresh relay stub is created for each call and holds the client callback, so
                // results the plugin reports later still reach the same client.
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        // Each result string is passed on unchanged; the relay adds no filtering
                        // or threading of its own.
                        callback.onNluResult(result);
                    }
                };
            }

            // With a null client callback, the plugin receives null and no relay exists for this
            // call.
            result = mNluService.getWordSegment(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getWordPos(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // Same wrapping as getWordSegment; only the plugin method invoked differs.
            result = mNluService.getWordPos(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getEntity(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // Entity extraction follows the same relay pattern: one relay per call, built only
            // when the client supplied a callback.
            result = mNluService.getEntity(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getChatIntention(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // The return value and any relayed callback results both come from this single plugin
            // call.
            result = mNluService.getChatIntention(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getAssistantIntention(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // Null is returned both when the plugin is missing and when the plugin itself returns
            // null, so the return value alone cannot distinguish the two.
            result = mNluService.getAssistantIntention(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getChatNlpResult(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            result = mNluService.getChatNlpResult(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getAppNlpResult(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // getChatNlpResult and getAppNlpResult share this flow and differ only in the plugin
            // method they call.
            result = mNluService.getAppNlpResult(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getKeywords(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // Keywords use the same relay and default-null rule as the other callback-taking
            // methods.
            result = mNluService.getKeywords(query, innerCallback);
        }
        return result;
    }

    @Override
    public String getCategory(String query, INLUCallback callback) throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            INLUPluginCallback innerCallback = null;
            if (callback != null) {
                innerCallback = new INLUPluginCallback.Stub() {
                    @Override
                    public void onNluResult(String result) throws RemoteException {
                        callback.onNluResult(result);
                    }
                };
            }

            // Category is forwarded the same way; a null query reaches the plugin as is.
            result = mNluService.getCategory(query, innerCallback);
        }

        return result;
    }

    @Override
    public int systemInit() throws RemoteException {
        // -1 is returned when no plugin is loaded; any other value comes from the plugin's own
        // systemInit.
        int result = -1;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            result = mNluService.systemInit();
        }
        return result;
    }

    @Override
    public String getVersionInfo() throws RemoteException {
        String result = null;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            // Version info takes no callback and is returned exactly as the plugin gives it, or
            // null when the plugin is missing.
            result = mNluService.getVersionInfo();
        }
        return result;
    }

    @Override
    public boolean checkServerVersion(int serverVersion) throws RemoteException {
        boolean result = false;
        if (mNluService == null) {
            HiAILog.e(TAG, "Failed to load nlu plugin binder");
        } else {
            // Same default-false rule as the other checks; the version comparison itself is done
            // inside the plugin.
            result = mNluService.checkServerVersion(serverVersion);
        }
        return result;
    }
}
