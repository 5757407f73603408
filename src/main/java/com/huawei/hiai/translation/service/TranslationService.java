/*
 * Serves translation clients one interface per engine name, backed by a plugin service that is
 * fetched when the service stub is built. onCreate builds that stub and the binder pool, and
 * onBind hands out the stub. getInterface creates or reuses a TranslationInterfaceStub per engine
 * in the pool, and releaseInterface destroys one and releases that engine in the plugin service.
 * release or onDestroy empty the whole pool. onUnbind returns true, so Android calls onRebind when
 * clients bind again later.
 */
package com.huawei.hiai.translation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginInterface;
import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginService;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.translation.ITranslationInterface;
import com.huawei.hiai.translation.ITranslationService;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class TranslationService extends Service
{
    private static final String TAG = "TranslationService";

    /**
     * Created in onCreate and nulled in onDestroy; the stub's methods check it for null before
     * use.
     */
    private BinderPool mBinderPool;
    private IBinder mService;

    /**
     * Assigned by the ITranslationServiceStub constructor and read by BinderPool; null when the
     * plugin binder lookup finds none.
     */
    private ITranslationPluginService mTranslationPluginService;

    /**
     * Caches one interface per engine name; every method is synchronized on the pool, so creation,
     * clearing and release never interleave.
     */
    private class BinderPool {
        private Map<String, ITranslationInterface> mPool = new HashMap<>();

        /**
         * The entry is removed only after destroy returns; if destroy throws RemoteException, the
         * entry stays in the pool.
         */
        private synchronized void clearBinder(String engineName) {
            HiAILog.d(TAG, "clear binder: " + engineName);
            ITranslationInterface translationInterface = this.mPool.get(engineName);
            if (translationInterface != null) {
                HiAILog.d(TAG, engineName);
                try {
                    translationInterface.destroy();
                    this.mPool.remove(engineName);
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "clearBinder: " + e.getMessage());
                }
            }
        }

        private synchronized ITranslationInterface getBinder(String engineName) {
            ITranslationInterface translationInterface;
            HiAILog.d(TAG, "getBinder: " + engineName);
            translationInterface = this.mPool.get(engineName);
            // A miss creates and caches a stub around whatever the plugin service returns for that
            // name, which may be null; such a stub answers every request with an error and stays
            // cached until cleared. Null is returned, with nothing cached, when the plugin service
            // is missing or getInterface throws.
            if (translationInterface == null) {
                ITranslationPluginInterface pluginInterface;
                try {
                    if (TranslationService.this.mTranslationPluginService == null) {
                        HiAILog.e(TAG, "getBinder, mTranslationPluginService is null.");
                        return translationInterface;
                    }
                    pluginInterface = TranslationService.this.mTranslationPluginService.getInterface(engineName);
                    TranslationInterfaceStub translationInterfaceStub = new TranslationInterfaceStub(pluginInterface);
                    this.mPool.put(engineName, translationInterfaceStub);
                    translationInterface = translationInterfaceStub;
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "getBinder, RemoteException: " + e.getMessage());
                    return translationInterface;
                }
            }
            HiAILog.d(TAG, "return binder: " + engineName + "obj " + translationInterface.toString());
            return translationInterface;
        }

        /**
         * For each engine, the plugin-side interface is released first and the stub destroyed
         * second; errors from either are logged and the loop goes on, and the map is emptied even
         * for entries whose destroy failed.
         */
        private synchronized void release() {
            HiAILog.d(TAG, "release");
            if (this.mPool != null) {
                for (Map.Entry<String, ITranslationInterface> entry : this.mPool.entrySet()) {
                    ITranslationInterface translationInterface = entry.getValue();
                    String engineName = entry.getKey();
                    if (TranslationService.this.mTranslationPluginService != null) {
                        try {
                            TranslationService.this.mTranslationPluginService.releaseInterface(engineName);
                        } catch (RemoteException e) {
                            HiAILog.d(TAG, "RemoteException: " + e.getMessage());
                        }
                    }
                    if (translationInterface != null) {
                        try {
                            translationInterface.destroy();
                        } catch (RemoteException e2) {
                            HiAILog.e(TAG, "release: " + e2.getMessage());
                        }
                    }
                }
                this.mPool.clear();
            }
        }
    }

    private class ITranslationServiceStub extends ITranslationService.Stub
    {
        private ITranslationServiceStub() {
            // Fetches the plugin service binder from PluginManager2 with a fixed id and the core
            // service binder, once per stub; asInterface yields null for a null binder.
            TranslationService.this.mTranslationPluginService = ITranslationPluginService.Stub.asInterface(PluginManager2.getInstance().getBinder(393216, CoreService.getInstance(AppContextHolder.getAppContext()).asBinder()));
        }

        @Override
        public ITranslationInterface getInterface(String engineName) throws RemoteException {
            HiAILog.d(TranslationService.TAG, "getInterface: " + engineName);
            // Returns null to the client after onDestroy has cleared the pool; getBinder can also
            // return null.
            if (TranslationService.this.mBinderPool == null) {
                HiAILog.d(TranslationService.TAG, "mBinderPool is null");
                return null;
            }
            return TranslationService.this.mBinderPool.getBinder(engineName);
        }

        public void release() throws RemoteException {
            HiAILog.d(TranslationService.TAG, "release");
            if (TranslationService.this.mBinderPool == null) {
                HiAILog.d(TranslationService.TAG, "mBinderPools is null");
            } else {
                TranslationService.this.mBinderPool.release();
            }
        }

        @Override
        public void releaseInterface(String name) throws RemoteException {
            HiAILog.d(TranslationService.TAG, "releaseInterface: " + name);
            if (TranslationService.this.mBinderPool == null) {
                HiAILog.d(TranslationService.TAG, "mBinderPool is null");
                return;
            }
            // The local stub is destroyed and dropped before the plugin service releases its
            // interface for the name, the reverse of the order in BinderPool.release.
            TranslationService.this.mBinderPool.clearBinder(name);
            if (TranslationService.this.mTranslationPluginService != null) {
                TranslationService.this.mTranslationPluginService.releaseInterface(name);
            } else {
                HiAILog.w(TranslationService.TAG, "mTranslationPluginService is null");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        HiAILog.d(TAG, "onBind");
        // Every bind gets the same stub instance built in onCreate.
        return this.mService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HiAILog.d(TAG, "onCreate");
        // Building the stub also fetches the plugin service that the pool reads when it creates
        // interfaces.
        this.mService = new ITranslationServiceStub();
        this.mBinderPool = new BinderPool();
    }

    @Override
    public void onDestroy() {
        HiAILog.d(TAG, "onDestroy");
        super.onDestroy();
        // Releasing the pool destroys each cached stub and releases its engine in the plugin
        // service before the references are dropped.
        if (this.mBinderPool != null) {
            this.mBinderPool.release();
            this.mBinderPool = null;
        }
        this.mService = null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        HiAILog.d(TAG, "onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HiAILog.d(TAG, "onUnbind");
        return true;
    }
}
