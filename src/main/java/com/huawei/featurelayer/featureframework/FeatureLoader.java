package com.huawei.featurelayer.featureframework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;

import com.huawei.featurelayer.featureframework.view.FeatureFrameworkDownloaderActivity;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * feature loader
 */
public final class FeatureLoader {
    /**
     * init success
     */
    public static final int INIT_SUCCESS = 0;
    /**
     * init fail cause of app is null
     */
    public static final int INIT_FAIL = -1;
    static final String TAG = "FLTAG.FL";

    private static final Object sObject = new Object();
    private static FeatureLoader sInstance = null;

    /**
     * the entry class name that will be called by java reflection
     */
    private static final String FEATURE_FRAMEWORK_ENTRY_CLASS =
            "com.huawei.featurelayer.featureframework.FeatureEntry";
    /**
     * the entry method name that will be called by java reflection
     *
     * <code> public static IFeatureFramework connect(Context context) </code>
     */
    private static final String FEATURE_FRAMEWORK_ENTRY_METHOD = "connect";
    /**
     * the loader name in the system
     */
    private static final String SYS_FEATURE_LOADER = "com.huawei.featurelayer.HwFeatureLoader";

    private Context mContext = null;
    private IFeatureFramework mFeatureFramework = null;

    private FeatureLoader(Context context) {
        mContext = context;
    }

    /**
     * attach method
     * note that this method should be called immediately in {Application.attachBaseContext()},
     * it installs hooks for instrumentation and handler
     *
     * @param app the application instance
     */
    public static void attachBaseContext(Application app) {
        attachBaseContextAsync(app, -1);
    }

    /**
     * The asynchronous way for the decompression all features.
     *
     * @param app The application instance.
     * @param delayTime Decompression execution delay time.
     */
    public static void attachBaseContextAsync(Application app, long delayTime) {
        InstrumentationHooker.hookInstrumentationAndHandler(app);
        FeatureDecompression.newInstance(app).copyAllFeaturesToCache(delayTime);
    }

    /**
     * init method
     *
     * @param app application instance
     * @return {@link com.huawei.featurelayer.featureframework.FeatureLoader#INIT_SUCCESS}
     * or {@link com.huawei.featurelayer.featureframework.FeatureLoader#INIT_FAIL}
     */
    public static int init(Application app) {
        synchronized (sObject) {
            int ret = INIT_FAIL;
            if (app == null) {
                Log.w(TAG, "init app is null");
                return ret;
            }
            if (sInstance == null) {
                sInstance = new FeatureLoader(app);
            }
            if (sInstance.mFeatureFramework != null) {
                ret = INIT_SUCCESS;
            } else {
                ret = sInstance.createAsync();
            }
            return ret;
        }
    }

    private int createAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                create(true);
            }
        }, "FeatureLoader").start();
        return INIT_SUCCESS;
    }

    private IFeatureFramework create(Boolean show) {
        synchronized (sObject) {
            if (mFeatureFramework != null) {
                return mFeatureFramework;
            }
            FeatureException exception = null;
            try {
                mFeatureFramework = createByBoot();
            } catch (FeatureException e) {
                Log.i(TAG, "CreateByBoot FeatureException" + e);
            }
            if (mFeatureFramework == null) {
                try {
                    mFeatureFramework = createByPms();
                } catch (FeatureException e) {
                    Log.i(TAG, "CreateByPms FeatureException" + e);
                    exception = e;
                }
            }
            boolean success = mFeatureFramework != null;
            Log.i(TAG, "init for " + mContext.getPackageName() + " success ? " + success);
            if (exception != null && show) {
                boolean isNeedReboot = (exception.mCause & 2) != 0;
                FeatureFrameworkDownloaderActivity.startDownloadedDialog(mContext,
                        isNeedReboot);
            }
            return mFeatureFramework;
        }
    }

    private IFeatureFramework createByBoot() {
        // first try get it boot loader
        try {
            ClassLoader classLoader = FeatureLoader.class.getClassLoader();
            if (classLoader == null) {
                Log.w(TAG, "createByBoot classLoader is null");
                return null;
            }
            Class<?> featureLoaderCls;
            try {
                featureLoaderCls = classLoader.loadClass(SYS_FEATURE_LOADER);
            } catch (ClassNotFoundException e) {
                throw new FeatureException(1, "createByBoot not exist", e);
            }
            Method method = featureLoaderCls.getDeclaredMethod("loadFeatureFramework",
                    Context.class);
            return (IFeatureFramework) method.invoke(null, mContext);
        } catch (InvocationTargetException e) {
            Throwable targetEx = e.getTargetException();
            Log.w(TAG, "createByBoot targetEx" + targetEx);
            if (targetEx instanceof FeatureException) {
                throw (FeatureException) targetEx;
            }
        } catch (Exception e) {
            Log.w(TAG, "createByBoot Exception:" + e);
        } catch (Throwable e) {
            Log.w(TAG, "createByBoot Throwable:" + e);
        }
        return null;
    }

    private IFeatureFramework createByPms() {
        Log.i(TAG, "createByPms");
        // try to get it using package manager
        // to get the class loader and build the real object
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo("com.huawei.featurelayer.featureframework", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "feature framework not fount");
            throw new FeatureException(1, "createByPms not exist", e);
        }
        // Its code runs in this process: only a system app or one signed as this app is loaded.
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && pm.checkSignatures(mContext.getPackageName(),
                appInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
            Log.w(TAG, "feature framework not trusted");
            return null;
        }
        ClassLoader loader = FeatureLoader.class.getClassLoader();
        String path = appInfo.publicSourceDir;
        PathClassLoader frameworkLoader =
                new PathClassLoader(path, appInfo.nativeLibraryDir, loader);
        try {
            Class<?> frameworkCls = frameworkLoader.loadClass(FEATURE_FRAMEWORK_ENTRY_CLASS);
            Method method = frameworkCls
                    .getDeclaredMethod(FEATURE_FRAMEWORK_ENTRY_METHOD, Context.class);
            return (IFeatureFramework) method.invoke(null, mContext);
        } catch (InvocationTargetException e) {
            Throwable targetEx = e.getTargetException();
            if (targetEx instanceof FeatureException) {
                throw (FeatureException) targetEx;
            }
        } catch (Exception e) {
            Log.e(TAG, "createByPms Exception:" , e);
        } catch (Throwable e) {
            Log.w(TAG, "createByPms Throwable:" + e);
        }
        Log.w(TAG, "createByPms IFeatureFramework is null");
        return null;
    }

    private static void decompressFeatureIfNeeded(String featureName) {
        FeatureDecompression decompression = FeatureDecompression.getInstance();
        if (decompression != null && featureName != null) {
            decompression.copyOneFeatureByPkg(featureName);
        }
    }

    /**
     * release method
     * release features, framework's contexts and other instances
     *
     * @return {@link com.huawei.featurelayer.featureframework.FeatureLoader#INIT_SUCCESS}
     * or {@link com.huawei.featurelayer.featureframework.FeatureLoader#INIT_FAIL}
     */
    public static int release() {
        synchronized (sObject) {
            int ret;
            if (sInstance == null || sInstance.mFeatureFramework == null) {
                Log.i(TAG, "release instance is already null");
                ret = INIT_SUCCESS;
                return ret;
            }
            if (sInstance.mFeatureFramework == null) {
                Log.i(TAG, "release mFeatureFramework is already null");
                sInstance = null;
                ret = INIT_SUCCESS;
                return ret;
            }
            ret = sInstance.mFeatureFramework.releaseFeature(sInstance.mFeatureFramework);
            if (ret == INIT_SUCCESS) {
                sInstance.mFeatureFramework = null;
                sInstance.mContext = null;
                sInstance = null;
            }
            return ret;
        }
    }

    /**
     * is feature exist
     *
     * @param featureName base package name, not full package name
     * @return the result
     */
    public static boolean isFeatureExist(String featureName) {
        synchronized (sObject) {
            boolean ret = false;
            if (sInstance == null || sInstance.create(false) == null) {
                Log.i(TAG, "isFeatureExist instance or feature framework is null");
                return ret;
            }
            decompressFeatureIfNeeded(featureName);
            ret = sInstance.mFeatureFramework.isFeatureExist(featureName);
            return ret;
        }
    }

    /**
     * load feature
     *
     * @param featureName base package name, not full package name
     * @param className class need to be loaded
     * @return the result
     */
    public static IFeature loadFeature(String featureName, String className) {
        synchronized (sObject) {
            IFeature ret = null;
            if (sInstance == null || sInstance.create(false) == null) {
                Log.i(TAG, "loadFeature instance or feature framework is null");
                return ret;
            }
            decompressFeatureIfNeeded(featureName);
            ret = sInstance.mFeatureFramework.loadFeature(featureName, className);
            return ret;
        }
    }

    /**
     * release a feature
     *
     * @param feature type of {@link com.huawei.featurelayer.featureframework.IFeature}
     * @return the framework's result, or INIT_SUCCESS if the framework is not available
     */
    public static int releaseFeature(IFeature feature) {
        synchronized ((sObject)) {
            int ret = INIT_SUCCESS;
            if (sInstance == null || sInstance.create(false) == null) {
                Log.i(TAG, "releaseFeature instance or feature framework is null");
                return ret;
            }
            ret = sInstance.mFeatureFramework.releaseFeature(feature);
            return ret;
        }
    }

    @SuppressWarnings("unused")
    /**
     * release memory and something to help VM to perform GC
     */
    public static void gc() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (count < 2) {
                    Runtime.getRuntime().gc();
                    System.runFinalization();
                    Runtime.getRuntime().gc();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.i(TAG, "gc InterruptedException");
                    }
                    count = count + 1;
                }
            }
        }).start();
    }

    /**
     * get the controller for ui flow in the framework
     * @return IUiController or null
     */
    static IUiController getUiController() {
        synchronized (sObject) {
            IUiController ret = null;
            if (sInstance == null || sInstance.mFeatureFramework == null) {
                return ret;
            }
            ret = (IUiController) sInstance.mFeatureFramework
                    .loadFeature("com.huawei.featurelayer.featureframework",
                            IUiController.class.getCanonicalName());
            return ret;
        }
    }

    /**
     * create resources by FPK
     *
     * @param featureBaseName base package name, not full package name
     * @return Resources
     */
    @Deprecated
    public static Resources getFeatureResources(String featureBaseName) {
        IUiController uiController = getUiController();
        return uiController == null ? null : uiController.getFeatureResources(featureBaseName);
    }

    /**
     * create a LayoutInflater by FPK
     *
     * @param featureBaseName base package name, not full package name
     * @return LayoutInflater
     */
    @Deprecated
    public static LayoutInflater getFeatureLayoutInflater(String featureBaseName) {
        IUiController uiController = getUiController();
        return uiController == null ? null : uiController.getFeatureLayoutInflater(featureBaseName);
    }
}
