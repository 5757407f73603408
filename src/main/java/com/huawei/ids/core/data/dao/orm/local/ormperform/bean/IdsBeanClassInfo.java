/*
 * Describes how a bean class maps onto a SQL table: the table name, the bean class, its public
 * no-argument constructor, and an ordered list of per-column field descriptors. The list is filled
 * through addBeanFiledInfo. It is then read to find a column by name, find the primary key, list
 * the column names, or build new bean instances reflectively. IdsBeanFieldInfo pairs a column name
 * with the Field it maps to, plus primary-key and auto-increment flags.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.bean;

import android.text.TextUtils;

import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * 类型信息封装类
 *
 * @param <T> 通用类型
 */
public class IdsBeanClassInfo<T> {
    private static final String TAG = IdsBeanClassInfo.class.getSimpleName();

    /**
     * 字段信息列表
     */
    private final List<IdsBeanFieldInfo> mIdsBeanFieldInfoList = new LinkedList<>();

    /**
     * 当前表名称
     */
    private final String mSqlTableName;

    /**
     * 当前属性表映射类
     */
    private final Class<T> mIdsBeanClass;
    /**
     * Null when no public no-argument constructor exists; newInstance then returns an empty
     * Optional.
     */
    private final Constructor<T> mIdsBeanConstructor;

    /**
     * 构造方法
     *
     * @param sqlTableName 当前表名称
     * @param idsBeanClass 当前属性表映射类
     */
    public IdsBeanClassInfo(String sqlTableName, Class<T> idsBeanClass) {
        mSqlTableName = sqlTableName;
        mIdsBeanClass = idsBeanClass;
        Constructor<T> constructor = null;
        try {
            // getConstructor finds only public constructors, so a private or package-private
            // no-argument constructor also leaves this null. The error is logged and the object is
            // still built.
            constructor = idsBeanClass.getConstructor();
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "Could not create a new instance of:" + sqlTableName);
        }
        mIdsBeanConstructor = constructor;
        if (constructor != null) {
            constructor.setAccessible(true);
        }
    }

    /**
     * Appends at the end, so the order of calls fixes the order of getFiledInfoList and
     * getSqlColumnNameList. Duplicate column names are not rejected, and name lookups then return
     * the first one.
     */
    public void addBeanFiledInfo(IdsBeanFieldInfo idsBeanFieldInfo) {
        mIdsBeanFieldInfoList.add(idsBeanFieldInfo);
    }

    /**
     * 根据字段名称获取字段信息
     *
     * @param fieldName 字段名
     * @return 字段信息Optional封装
     */
    public Optional<IdsBeanFieldInfo> findColumnByName(String fieldName) {
        for (IdsBeanFieldInfo idsBeanFieldInfo : this.mIdsBeanFieldInfoList) {
            // Compares with the SQL column name, not the Java field name, and ignores case, so
            // "USER_ID" matches a column declared as "user_id".
            if (idsBeanFieldInfo.getSqlColumnName().equalsIgnoreCase(fieldName)) {
                return Optional.of(idsBeanFieldInfo);
            }
        }
        return Optional.empty();
    }

    public Class getBeanClass() {
        return mIdsBeanClass;
    }

    /**
     * 返回当前类型对应的字段列表<p>
     * 不支持夸边界修改返回结果的操作
     *
     * @return 字段列表，List类型
     */
    public List<IdsBeanFieldInfo> getFiledInfoList() {
        // Read-only view over the live list: fields added later show through it, and trying to
        // modify it throws UnsupportedOperationException.
        return Collections.unmodifiableList(mIdsBeanFieldInfoList);
    }

    /**
     * 返回当前类型对象的主键信息<p>
     * 可能为空Optional
     *
     * @return 字段信息Optional封装
     */
    public Optional<IdsBeanFieldInfo> getPrimaryKeyFiledInfo() {
        for (IdsBeanFieldInfo idsBeanFieldInfo : this.mIdsBeanFieldInfoList) {
            // Returns the first field flagged as a primary key; further flagged fields are not
            // reported.
            if (idsBeanFieldInfo.isPrimaryKey()) {
                return Optional.of(idsBeanFieldInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 返回SqlColumnName字段列表
     *
     * @return List<String>格式
     */
    public List<String> getSqlColumnNameList() {
        // Built fresh on each call in field order, so callers such as IdsOrmCache can keep or
        // change it without affecting this object.
        List<String> sqlColumnNameList = new LinkedList<>();
        for (IdsBeanFieldInfo idsBeanFieldInfo : mIdsBeanFieldInfoList) {
            sqlColumnNameList.add(idsBeanFieldInfo.getSqlColumnName());
        }
        return sqlColumnNameList;
    }

    /**
     * 返回表名
     *
     * @return 表名
     */
    public String getSqlTableName() {
        return mSqlTableName;
    }

    /**
     * 创建当前类型的一个新的对象实例（无参构造方法必须以public开头）
     *
     * @return 对象实例Optional封装
     * @throws IllegalAccessException    异常
     * @throws InvocationTargetException 异常
     * @throws InstantiationException    异常
     */
    public Optional<T> newInstance() throws IllegalAccessException, InvocationTargetException, InstantiationException {
        // Exceptions thrown by the bean's constructor reach the caller; only the case of no usable
        // constructor becomes an empty Optional.
        return mIdsBeanConstructor == null ? Optional.empty() : Optional.of(mIdsBeanConstructor.newInstance());
    }

    /**
     * 字段信息类
     */
    public static class IdsBeanFieldInfo {
        /**
         * 数据库列名<p>
         * 该列名与Bean类中字段名可不一致
         */
        private final String mSqlColumnName;

        /**
         * 类具体字段
         */
        private final Field mBeanField;

        /**
         * 是否为主键
         */
        private final boolean isPrimaryKey;

        /**
         * 是否为自增主键
         */
        private final boolean isAutoIncrement;

        /**
         * 构造方法
         *
         * @param columnName    数据库列名
         * @param field         类具体字段
         * @param isPrimaryKey  是否为主键
         * @param isAutoIncrement 是否为自增主键
         */
        public IdsBeanFieldInfo(String columnName, Field field, boolean isPrimaryKey, boolean isAutoIncrement) {
            mSqlColumnName = columnName;
            mBeanField = field;
            this.isPrimaryKey = isPrimaryKey;
            this.isAutoIncrement = isAutoIncrement;
            // An empty column name is only logged, and the object is still built with it.
            if (TextUtils.isEmpty(columnName)) {
                Logger.error(TAG, "columnName cannot be null!");
            }
            // Lets reflective reads and writes reach private bean fields; a null field throws
            // NullPointerException here.
            field.setAccessible(true);
        }

        public Field getBeanField() {
            return mBeanField;
        }

        public String getSqlColumnName() {
            return mSqlColumnName;
        }

        public boolean isAutoIncrement() {
            return isAutoIncrement;
        }

        public boolean isPrimaryKey() {
            return isPrimaryKey;
        }
    }
}
