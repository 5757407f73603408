/*
 * Holds one process-wide cache of ORM metadata: bean class info keyed by simple class name,
 * converter instances keyed by converter class name, and a set of allowed SQL column names. Each
 * of the three collections sits behind a volatile WeakReference, so the garbage collector may drop
 * it. The private getters rebuild a dropped collection on next access, using double-checked
 * locking on the instance. Rebuilding the class-info map or the column set re-runs
 * cacheSupportBeans, which resolves each listed bean class through OrmUtil, stores its
 * IdsBeanClassInfo and copies its column names into the set. Converter entries come back only when
 * callers store them again through cacheFieldConverter.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform;

import android.text.TextUtils;

import com.huawei.ids.core.data.dao.orm.local.ormperform.bean.IdsBeanClassInfo;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.IOrmFieldConverter;
import com.huawei.ids.core.data.utils.OrmUtil;
import com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean;
import com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * IdsOrmCache为orm缓存类，使用弱引用方式进行缓存，不强制持有，被回收后支持重建
 * 1. 如需在重建时缓存其他属性表类信息，可以将该属性表类加入到SUPPORT_BEAN_NAME_LIST中即可
 * */
public class IdsOrmCache {
    /**
     * 日志TAG
     */
    private static final String TAG = IdsOrmCache.class.getSimpleName();

    /**
     * 缓存中默认支持类
     */
    private static final List<String> SUPPORT_BEAN_NAME_LIST = new ArrayList<>();

    static {
        // These are the only classes loaded into the class-info map, so the column white list is
        // built from their columns alone.
        SUPPORT_BEAN_NAME_LIST.add(EasyAccessBean.class.getName());
        SUPPORT_BEAN_NAME_LIST.add(IntentionInformationBean.class.getName());

    }

    /**
     * key=类名,value=类信息,使用弱引用方式避免全局强持有该map,可以被GC回收
     */
    private volatile WeakReference<Map<String, IdsBeanClassInfo>> mIdsBeanClassInfoMapWeak = new WeakReference<>(null);

    /**
     * key=converter类名
     * value=converter实例
     * 使用弱引用方式避免全局强持有该map,可以被GC回收
     */
    private volatile WeakReference<Map<String, IOrmFieldConverter>> mOrmFieldConverterMapWeak = new WeakReference<>(
            null);
    /**
     * Set of the SQL column names of the cached bean classes; it is weakly held like the maps and
     * refilled by cacheSupportBeans whenever it is rebuilt.
     */
    private volatile WeakReference<Set<String>> mColumnNameWhiteListWeak = new WeakReference<>(null);

    /**
     * 构造方法，禁止外部构造
     */
    private IdsOrmCache() {
        // Fills the class-info map and the column set at construction, so the first lookup already
        // finds the default beans.
        cacheSupportBeans();
    }

    /**
     * 使用内部类实现懒加载单例，且在调用getInstance()被调用时才会被加载，实现懒加载
     * Description: 定义IdsOrmCache内部类单例类
     */
    private static class IdsOrmCacheInstance {
        /**
         * The JVM initializes this holder, and so builds the single instance, on the first
         * getInstance call; class-initialization locking guarantees only one instance is created.
         */
        private static final IdsOrmCache INSTANCE = new IdsOrmCache();
    }

    /**
     * 获取IdsOrmCache实例方法
     *
     * @return IdsOrmCache
     */
    public static IdsOrmCache getInstance() {
        return IdsOrmCacheInstance.INSTANCE;
    }

    /**
     * 缓存orm转换器
     *
     * @param clazz converter class
     * @param converter IOrmFieldConverter
     */
    public void cacheFieldConverter(String clazz, IOrmFieldConverter converter) {
        // Replaces any converter already stored under the same name. The entry disappears if the
        // map is later collected.
        getOrmFieldConverterMap().put(clazz, converter);
    }

    /**
     * 根据类名获取IdsBeanClassInfo
     *
     * @param className class name
     * @return IdsBeanClassInfo
     */
    public synchronized Optional<IdsBeanClassInfo> getBeanClassInfoBySimpleName(String className) {
        // Looks up by simple class name, the key cacheBeanClassInfo stores under. If the map was
        // collected, the getter first rebuilds it with the default beans, and an unknown name
        // yields an empty Optional.
        return Optional.ofNullable(getIdsBeanClassInfoMap().get(className));
    }

    /**
     * 根据orm转换器reflectKey获取具体orm转换器类
     *
     * @param reflectKey converter class
     * @return IOrmFieldConverter
     */
    public Optional<IOrmFieldConverter> getFieldConverter(String reflectKey) {
        // Empty when nothing was cached under this key or when the map was collected since, in
        // which case the factory builds the converter again.
        return Optional.ofNullable(getOrmFieldConverterMap().get(reflectKey));
    }

    /**
     * 判断给定列名columnName是否合法
     *
     * @param columnName column name
     * @return true is valid ; false is invalid
     */
    public synchronized boolean isColumnNameInWhiteList(String columnName) {
        // Exact, case-sensitive match against the cached beans' column names; a collected set is
        // rebuilt and refilled before the check.
        return getColumnNameWhiteList().contains(columnName);
    }

    /**
     * 缓存指定类信息
     *
     * @param clazz class
     */
    private void cacheBeanClassInfo(Class<?> clazz) {
        // Skips beans already stored under their simple name, so each bean is described through
        // OrmUtil at most once per map lifetime.
        if (getIdsBeanClassInfoMap().containsKey(clazz.getSimpleName())) {
            return;
        }
        Logger.debug(TAG, "cache bean class:" + clazz.getSimpleName());
        Optional<IdsBeanClassInfo> classInfo = OrmUtil.getClassInfo(clazz);
        // A class OrmUtil cannot describe is logged and left out, so none of its columns enter the
        // white list.
        if (!classInfo.isPresent()) {
            Logger.error(TAG, "can not get table details of " + clazz.getSimpleName());
            return;
        }
        getIdsBeanClassInfoMap().put(clazz.getSimpleName(), classInfo.get());
    }

    /**
     * Runs under the instance lock and calls both getters, which call this method again when they
     * rebuild. Java monitors are reentrant, so the nested call finishes filling the new collection
     * before this loop continues, and repeated column names simply collapse in the set.
     */
    private synchronized void cacheSupportBeans() {
        for (String className : SUPPORT_BEAN_NAME_LIST) {
            if (TextUtils.isEmpty(className)) {
                Logger.error(TAG, "className is invalid!");
                continue;
            }
            // 已缓存则直接使用
            if (getIdsBeanClassInfoMap().containsKey(className)) {
                Logger.debug(TAG, "contains class:" + className);
                continue;
            }
            // A name that does not resolve to a class is skipped, so the remaining classes are
            // still cached.
            Optional<Class> classByName = OrmUtil.getClassByName(className);
            if (!classByName.isPresent()) {
                Logger.error(TAG, "clazz is null!");
                continue;
            }
            Class clazz = classByName.get();
            Logger.debug(TAG, "cache class:" + clazz.getSimpleName());
            cacheBeanClassInfo(clazz);
        }

        // 列名白名单写入
        for (IdsBeanClassInfo classInfo : getIdsBeanClassInfoMap().values()) {
            // Adds every cached bean's column names; a column shared by two beans appears once in
            // the set.
            getColumnNameWhiteList().addAll(classInfo.getSqlColumnNameList());
        }
    }

    /**
     * Double-checked rebuild: the volatile read avoids locking on the common path, and the second
     * read under the lock stops two threads from each creating a set. The new reference is stored
     * before cacheSupportBeans runs, so the nested call returns and fills this same set.
     */
    private Set<String> getColumnNameWhiteList() {
        Set<String> set = mColumnNameWhiteListWeak.get();
        if (set == null) {
            synchronized (this) {
                set = mColumnNameWhiteListWeak.get();
                if (set == null) {
                    Logger.debug(TAG, "rebuild columnNameWhiteList");
                    set = new HashSet<>();
                    mColumnNameWhiteListWeak = new WeakReference<>(set);
                    cacheSupportBeans();
                }
            }
        }
        return set;
    }

    /**
     * Same double-checked rebuild as the column set, and the new map is stored before
     * cacheSupportBeans so the default beans land in it. The caller's strong reference keeps the
     * map alive while the caller uses it.
     */
    private Map<String, IdsBeanClassInfo> getIdsBeanClassInfoMap() {
        Map<String, IdsBeanClassInfo> map = mIdsBeanClassInfoMapWeak.get();
        if (map == null) {
            synchronized (this) {
                map = mIdsBeanClassInfoMapWeak.get();
                if (map == null) {
                    Logger.debug(TAG, "rebuild idsBeanClassInfoMap");
                    map = new HashMap<>();
                    mIdsBeanClassInfoMapWeak = new WeakReference<>(map);
                    cacheSupportBeans();
                }
            }
        }
        return map;
    }

    /**
     * Unlike the other two collections, a rebuilt converter map starts empty; converters return
     * only as the factory recreates and caches them.
     */
    private Map<String, IOrmFieldConverter> getOrmFieldConverterMap() {
        Map<String, IOrmFieldConverter> map = mOrmFieldConverterMapWeak.get();
        if (map == null) {
            synchronized (this) {
                map = mOrmFieldConverterMapWeak.get();
                if (map == null) {
                    Logger.debug(TAG, "rebuild ormFieldConverterMap");
                    map = new HashMap<>();
                    mOrmFieldConverterMapWeak = new WeakReference<>(map);
                }
            }
        }
        return map;
    }
}
