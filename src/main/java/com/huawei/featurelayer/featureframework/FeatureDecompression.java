/*
 * Copies the .fpk files found under assets/feature into a cache directory, giving each one a
 * subdirectory that holds base.fpk and an oat directory. A single shared instance keeps a list of
 * asset names still to copy. A background AsyncTask works through that list from the front, while
 * copyOneFeatureByPkg lets another thread copy one package's files on demand. Each name is removed
 * from the list once it has been handled, whichever thread handled it. The list and the singleton
 * reference are both guarded by sLock. When the background pass finishes, the singleton is
 * cleared, so getInstance returns null from then on.
 */
package com.huawei.featurelayer.featureframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * decompression class for fpk files under assets/feature/
 */
final class FeatureDecompression {
    private static final String TAG = FeatureLoader.TAG;
    private static final String SUFFIX = ".fpk";
    private static final String FEATURE_FPK_NAME = "base" + SUFFIX;
    private static final String OAT_PATH = "oat";
    private static final String FEATURE_PATH = "feature";
    private static final String FEATURE_SPLIT = "@";

    /**
     * The static reference keeps the context passed to the first newInstance call for as long as
     * the instance lives.
     */
    @SuppressLint("StaticFieldLeak")
    private static FeatureDecompression sInstance;
    private static final Object sLock = new Object();

    private final Context mContext;
    private File mCachePath;
    private ArrayList<String> mFeatureNames;

    /**
     * get and create instance
     */
    static FeatureDecompression newInstance(Context context) {
        // The first caller's context is kept; later calls return the existing instance and ignore
        // their argument until resetInstance clears it.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new FeatureDecompression(context);
            }
            return sInstance;
        }
    }

    static FeatureDecompression getInstance() {
        synchronized (sLock) {
            return sInstance;
        }
    }

    private static void resetInstance() {
        synchronized (sLock) {
            sInstance = null;
        }
    }

    private FeatureDecompression(Context context) {
        mContext = context;
    }

    /**
     * A non-positive delay starts the background copy at once (attachBaseContext passes -1).
     * Otherwise the start is posted through a Handler bound to the calling thread's Looper, so the
     * delayed path needs a thread that has one.
     */
    void copyAllFeaturesToCache(long delayTime) {
        if (delayTime <= 0) {
            decompressionAsync();
        } else {
            new Handler().postDelayed(new DecompressionRunnable(), delayTime);
        }
    }

    /**
     * doInBackground runs on an AsyncTask worker thread, so the whole copy loop stays off the
     * thread that called copyAllFeaturesToCache.
     */
    private class DecompressionTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            copyAllFeaturesToCache(mContext);
            return null;
        }
    }

    private void decompressionAsync() {
        new DecompressionTask().execute();
    }

    /**
     * The list and cache path are set up only once, under sLock. If listing fails or finds
     * nothing, the list stays empty and the copy loop ends at once; if getCachePath returns null,
     * each name is skipped but still removed.
     */
    private void prepare(Context context) {
        synchronized (sLock) {
            if (mFeatureNames == null) {
                mCachePath = getCachePath(context);
                mFeatureNames = new ArrayList<>();
                String[] array = null;
                try {
                    array = context.getAssets().list(FEATURE_PATH);
                } catch (IOException e) {
                    Log.e(TAG, "list file error");
                }
                if (array == null || array.length == 0) {
                    Log.w(TAG, "features is empty");
                } else {
                    mFeatureNames.addAll(Arrays.asList(array));
                }
            }
        }
    }

    private void copyAllFeaturesToCache(Context context) {
        long start = System.currentTimeMillis();
        prepare(context);
        String name = next();
        while (name != null) {
            copyOneFeatureToCache(context, name);
            name = next();
        }
        // Clearing the singleton after the pass makes later on-demand lookups through getInstance
        // find nothing.
        resetInstance();
        Log.i(TAG,
                "copyAllFeaturesToCache cost millis:" + (System.currentTimeMillis() - start));
    }

    private String next() {
        synchronized (sLock) {
            if (mFeatureNames != null && mFeatureNames.size() > 0) {
                return mFeatureNames.get(0);
            }
            return null;
        }
    }

    /**
     * Removes by value; if another thread already removed the name, this does nothing.
     */
    private void remove(String name) {
        synchronized (sLock) {
            if (mFeatureNames != null && mFeatureNames.size() > 0) {
                mFeatureNames.remove(name);
            }
        }
    }

    private ArrayList<String> getPathByPkg(String pkg) {
        synchronized (sLock) {
            ArrayList<String> ret = new ArrayList<>();
            if (mFeatureNames != null && mFeatureNames.size() > 0) {
                int size = mFeatureNames.size();
                for (int i = 0; i < size; i++) {
                    String s = mFeatureNames.get(i);
                    boolean matched = s.startsWith(pkg + FEATURE_SPLIT);
                    if (matched) {
                        ret.add(s);
                    }
                }
            }
            return ret;
        }
    }

    void copyOneFeatureByPkg(String pkg) {
        ArrayList<String> paths = getPathByPkg(pkg);
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            copyOneFeatureToCache(mContext, paths.get(i));
        }
    }

    private void copyOneFeatureToCache(Context context, String name) {
        // The background loop and on-demand callers both take these String objects from
        // mFeatureNames, so they lock the same instance for the same feature. The second thread to
        // arrive then finds base.fpk already present and skips the copy.
        synchronized (name) {
            try {
                int pos = name.indexOf(".fpk");
                // it is not a fpk
                if (pos < 0 || !name.endsWith(SUFFIX)) {
                    return;
                }
                if (mCachePath == null) {
                    return;
                }
                String newName = name.substring(0, pos);
                File featureDir = new File(mCachePath, newName);
                if (!featureDir.exists()) {
                    // mkdir rather than mkdirs, because getCachePath has already created the
                    // parent directory.
                    if (!featureDir.mkdir()) {
                        Log.w(TAG, "mkdir fail and return:" + newName);
                        return;
                    }
                    Log.i(TAG, "mkdir success:" + newName);
                }
                createOatFile(featureDir);
                copyFpkToCache(context, featureDir, name);
            } finally {
                remove(name);
            }
        }
    }

    /**
     * creates the oat dir inside the feature dir and,
     * if it was newly made, sets it unwritable
     */
    private void createOatFile(File featureDir) {
        // mkdirs returns false when the directory already exists, so the write permission is
        // removed only from a directory created here.
        File oatFile = new File(featureDir, OAT_PATH);
        boolean result = oatFile.mkdirs();
        if (result) {
            oatFile.setWritable(false);
            Log.i(TAG, "createOatFile success for " + featureDir.getName());
        }
    }

    private void copyFpkToCache(Context context, File featureDir, String name) {
        File featureFile = new File(featureDir, FEATURE_FPK_NAME);
        // An existing base.fpk is kept as it is, whatever its content, which is why a failed copy
        // must not leave a partial file behind.
        if (!featureFile.exists()) {
            InputStream input = null;
            OutputStream output = null;
            try {
                boolean result = featureFile.createNewFile();
                Log.i(TAG, "create fpk result:" + result + ", for " + name);
                input = context.getAssets().open("feature/" + name);
                output = new FileOutputStream(featureFile);
                // The asset is streamed in 64 KiB chunks (1024 * 64 bytes) until read returns -1
                // at end of stream.
                byte[] buffer = new byte[1024 * 64];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                Log.e(TAG, "copy error:" + name);
                // The output is closed before the delete so the partial file is no longer held
                // open. The second close in finally then does nothing, because closing an already
                // closed FileOutputStream has no effect.
                closeQuietly(output);
                if (!featureFile.delete()) {
                    Log.w(TAG, "delete incomplete fpk fail:" + name);
                }
            } finally {
                closeQuietly(input);
                closeQuietly(output);
            }
        } else {
            Log.i(TAG, "feature exist:" + name);
        }
    }

    private File getCachePath(Context context) {
        File file;
        // Direct-boot-aware apps use device-protected storage, which is available before the user
        // unlocks the device; other apps use the normal cache directory.
        if (isDirectBootAware(context)) {
            Context deContext = context.createDeviceProtectedStorageContext();
            file = new File(deContext.getCacheDir() + "/" + FEATURE_PATH);
        } else {
            file = new File(context.getCacheDir() + "/" + FEATURE_PATH);
        }
        Log.i(TAG, "getCachePath:" + file.getAbsolutePath());
        // mkdirs returns false for an existing directory, so the exists check accepts that case.
        // Null is returned only when the directory is truly missing, and that disables every copy.
        if (!file.mkdirs() && !file.exists()) {
            Log.e(TAG, "feature path mkdirs false and not exists:" + file.getAbsolutePath());
            return null;
        }
        return file;
    }

    private boolean isDirectBootAware(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            boolean isAware = false;
            try {
                Log.i(TAG, "Use the ApplicationInfoEx to reflect isDirectBootAware");
                // The static ApplicationInfoEx.isDirectBootAware is tried first. Any failure falls
                // back to calling ApplicationInfo's own isDirectBootAware by reflection, and if
                // that fails too the result is false, so normal storage is used.
                Class<?> applicationInfoExclass = Class.forName(
                        "com.huawei.android.content.pm.ApplicationInfoEx");
                isAware = ((Boolean) InstrumentationHooker
                        .invoke(applicationInfoExclass, null,
                                "isDirectBootAware", new Class[]{ApplicationInfo.class},
                                applicationInfo)).booleanValue();
            } catch (Exception e) {
                Log.i(TAG, "This version is less than the P Version, "
                        + "can not use the ApplicationInfoEx");

                Method method = ApplicationInfo.class
                        .getDeclaredMethod("isDirectBootAware");
                method.setAccessible(true);
                isAware = ((Boolean) method.invoke(applicationInfo)).booleanValue();
            }
            return isAware;
        } catch (Exception e) {
            Log.e(TAG, "isDirectBootAware Exception:" , e);
        }
        return false;
    }

    private void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w(TAG, "closeQuietly Exception");
            }
        }
    }

    /**
     * Posted for the delayed start; it only launches the AsyncTask, so the copy itself still runs
     * off the handler's thread.
     */
    private class DecompressionRunnable implements Runnable {

        @Override
        public void run() {
            decompressionAsync();
        }
    }
}
