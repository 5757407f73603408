/*
 * Merges a plugin APK into the app's own class loader so that plugin classes are found through the
 * normal loader. It builds a DexClassLoader for the plugin file, reads the dex element arrays of
 * that loader and of the app's PathClassLoader by reflection, and writes a joined array back into
 * the app loader's path list. The method is synchronized and guarded by a flag, so the merge is
 * applied at most once per process. Any reflection or I/O failure is logged and leaves the app
 * loader unchanged.
 */
package com.huawei.ids.util;

import android.content.Context;

import com.huawei.intelligence.utils.log.Logger;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ClassLoaderUtil {
    private static final String TAG = "ClassLoaderUtil";
    private static final String IDS_PLUGIN_APK = "/split_ids.apk";
    private static final String BASE_DEX_CLASS_LOADER = "dalvik.system.BaseDexClassLoader";
    private static final String PATH_LIST = "pathList";
    private static final String DEX_ELEMENTS = "dexElements";
    /**
     * Set only after a merge succeeds, so an attempt that failed or was skipped is retried on the
     * next call.
     */
    private static boolean isInitialised = false;

    /**
     * 隔绝插件和AI应用的classloader，使用自定义的classloader加载插件apk，通过与AI应用classloader合并的方式
     *
     * @param context 上下文
     */
    public static synchronized void reloadPluginDexClass(Context context) {
        if (isInitialised) {
            return;
        }

        try {
            // The cache directory serves as the output directory for the plugin's optimized dex.
            String dexPath = context.getCacheDir().getCanonicalPath();
            // The plugin APK is expected beside the app's installed package file, for example
            // "<dir>/base.apk" gives "<dir>/split_ids.apk".
            String pluginPath = new File(context.getApplicationContext().getPackageResourcePath()).getParentFile()
                    .getCanonicalPath() + IDS_PLUGIN_APK;
            // The app's loader is the parent, and no native library path is passed.
            DexClassLoader dexClassLoader = new DexClassLoader(pluginPath, dexPath, null, context.getClassLoader());

            // 通过DexClassLoader取plugin中的dexElements
            Object[] pluginElements = getPluginElementArray(dexClassLoader);

            // 通过PathClassLoader取base中的dexElements
            if (!(context.getClassLoader() instanceof PathClassLoader)) {
                Logger.error(TAG, "invalid PathClassLoader");
                return;
            }
            PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
            Field basePathListField = getBasePathListField();
            Object basePathListObject = basePathListField.get(pathClassLoader);
            Field baseDexElementField = getBaseDexElementField(basePathListObject.getClass());
            // Reads pathList again through the same field, so the array comes from the same path
            // list object used for the write.
            Object[] baseElements = getBaseElementArray(basePathListField, pathClassLoader, baseDexElementField);

            // The flag is set only when the write-back returns normally.
            combineDexElements(pluginElements, baseElements, baseDexElementField, basePathListObject);
            isInitialised = true;
        } catch (IOException | ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            Logger.error(TAG, "reloadPluginDexClass exception:%s" + e.getClass());
            return;
        }

        Logger.info(TAG, "reloadPluginDexClass succeed");
    }

    private static Object[] getPluginElementArray(DexClassLoader dexClassLoader)
            throws NoSuchMethodError, NoSuchFieldException,
            ClassNotFoundException, IllegalAccessException {
        // pathList is declared on BaseDexClassLoader, and getDeclaredField does not search
        // superclasses, so the lookup targets that class rather than DexClassLoader.
        Class cls = Class.forName(BASE_DEX_CLASS_LOADER);
        Field pluginPathListField = cls.getDeclaredField(PATH_LIST);
        pluginPathListField.setAccessible(true);
        Object pluginPathListObject = pluginPathListField.get(dexClassLoader);
        // dexElements is looked up on the runtime class of the path list object because it is
        // declared there.
        Field pluginElementsField = pluginPathListObject.getClass().getDeclaredField(DEX_ELEMENTS);
        pluginElementsField.setAccessible(true);
        return (Object[]) pluginElementsField.get(pluginPathListObject);
    }

    private static Field getBaseDexElementField(Class cls)
            throws NoSuchFieldException {
        Field baseDexElementField = cls.getDeclaredField(DEX_ELEMENTS);
        baseDexElementField.setAccessible(true);
        return baseDexElementField;
    }

    private static Object[] getBaseElementArray(Field basePathListField, PathClassLoader pathClassLoader,
            Field baseDexElementField)
            throws NoSuchMethodError, IllegalAccessException {
        Object basePathListObject = basePathListField.get(pathClassLoader);
        return (Object[]) baseDexElementField.get(basePathListObject);
    }

    private static Field getBasePathListField()
            throws ClassNotFoundException, NoSuchFieldException {
        Class cls = Class.forName(BASE_DEX_CLASS_LOADER);
        Field fd = cls.getDeclaredField(PATH_LIST);
        fd.setAccessible(true);
        return fd;
    }

    /**
     * Plugin elements are placed first, so a class present in both files is loaded from the
     * plugin. For 2 plugin and 3 base elements the new array has 5 entries: indices 0 and 1 come
     * from the plugin and indices 2 to 4 from base[0] to base[2].
     */
    private static void combineDexElements(Object[] pluginElements, Object[] baseElements, Field
            baseDexElementField, Object basePathListObject) throws IllegalAccessException {
        int pluginLength = Array.getLength(pluginElements);
        int baseLength = Array.getLength(baseElements);
        int mergeLength = pluginLength + baseLength;

        // The new array takes the base array's element type, so the reflective write into
        // dexElements gets an array of the type that field declares.
        Class ele = baseElements.getClass().getComponentType();
        Object dexElements = Array.newInstance(ele, mergeLength);
        for (int i = 0; i < mergeLength; i++) {
            if (i < pluginLength) {
                Array.set(dexElements, i, Array.get(pluginElements, i));
            } else {
                Array.set(dexElements, i, Array.get(baseElements, i - pluginLength));
            }
        }

        // Replaces the array inside the app loader's existing path list; later lookups through
        // that loader search the merged list.
        baseDexElementField.set(basePathListObject, dexElements);
    }
}
