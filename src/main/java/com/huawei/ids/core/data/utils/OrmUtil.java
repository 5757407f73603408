/*
 * Maps annotated bean classes to SQL tables and back, and builds the clause text for select
 * queries. getClassInfo reads the IdsTable annotation and collects the non-static IdsColumn fields
 * of a class and its superclasses into an IdsBeanClassInfo. getContentValuesFromObject uses that
 * info to copy bean fields into ContentValues, and getObjectFromCursor uses it to fill a new bean
 * from the cursor's columns; both go through converters from IdsOrmFieldConverterFactory.
 * buildSelect turns an IdsSelect into one IdsSelectArgsBuilder by chaining the filter, sort, limit
 * and offset parts in that order. Every column name that is written into the SQL text must pass
 * the IdsOrmCache white list, or its piece is dropped. The class keeps no state besides constants.
 */
package com.huawei.ids.core.data.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcelable;

import com.huawei.ids.core.data.dao.orm.local.ormperform.IdsOrmCache;
import com.huawei.ids.core.data.dao.orm.local.ormperform.IdsOrmFieldConverterFactory;
import com.huawei.ids.core.data.dao.orm.local.ormperform.bean.IdsBeanClassInfo;
import com.huawei.ids.core.data.dao.orm.local.ormperform.bean.IdsSelectArgsBuilder;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.IOrmFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.operator.InnerOperator;
import com.huawei.ids.sdk.orm.annotation.IdsColumn;
import com.huawei.ids.sdk.orm.annotation.IdsPrimaryKey;
import com.huawei.ids.sdk.orm.annotation.IdsTable;
import com.huawei.ids.sdk.orm.bean.IdsOrmFilter;
import com.huawei.ids.sdk.orm.bean.IdsSelect;
import com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * orm helper class
 *
 */
public class OrmUtil {
    private static final String TAG = "OrmUtil";

    // default and recommended upper bound of the select limit
    private static final int LIMIT_MAX_VALUE = 300;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private OrmUtil() {
    }

    /**
     * Mutates the caller's list rather than returning a new one, appending accepted fields in
     * array order; fields rejected by isFieldValid are only logged.
     */
    private static void addAllFiledsToList(List<Field> idsFieldList, Field[] fields) {
        for (Field field : fields) {
            if (!isFieldValid(field)) {
                Logger.debug(TAG, "skip field:" + field.getName());
            } else {
                idsFieldList.add(field);
            }
        }
    }

    /**
     * Writes one column for one bean field. A null value becomes an explicit putNull, and a
     * non-null value is written by the converter for the field's type. If the field cannot be
     * read, or no converter exists for its type, the column is simply absent from contentValues.
     */
    private static void addContentValuesFromObject(ContentValues contentValues, Object object,
        IdsBeanClassInfo.IdsBeanFieldInfo fieldInfo) {
        Object fieldValue;
        try {
            fieldValue = fieldInfo.getBeanField().get(object);
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "Unable to access field:" + fieldInfo.getSqlColumnName());
            return;
        }
        if (fieldValue == null) {
            contentValues.putNull(fieldInfo.getSqlColumnName());
        } else {
            IdsOrmFieldConverterFactory converterFactory = new IdsOrmFieldConverterFactory();
            Optional<IOrmFieldConverter> fieldConverterOptional =
                converterFactory.getFieldConverter(fieldInfo.getBeanField());
            if (!fieldConverterOptional.isPresent()) {
                return;
            }
            fieldConverterOptional.get().setContentValues(contentValues, fieldInfo.getSqlColumnName(), fieldValue);
        }
    }

    /**
     * Filters are appended in list order with no separator between them, so any joining text must
     * come from the filters themselves. Entries that are not IdsOrmFilter are logged and skipped.
     * An empty list yields only the FILTER_EMPTY operator text, not an empty builder.
     */
    private static IdsSelectArgsBuilder buildFilterSelect(IdsSelect idsSelect) {
        IdsSelectArgsBuilder builder = new IdsSelectArgsBuilder();
        List<?> list = idsSelect.getIdsOrmFilterList();
        if (list.isEmpty()) {
            builder.append(InnerOperator.FILTER_EMPTY.getSqlOperator());
            return builder;
        }
        for (Object obj : list) {
            if (!(obj instanceof IdsOrmFilter)) {
                Logger.error(TAG, "invalid orm filter!");
                continue;
            }
            builder.append(getIdsFilterSelectBean((IdsOrmFilter)obj));
        }
        return builder;
    }

    /**
     * build select
     *
     */
    public static IdsSelectArgsBuilder buildSelect(IdsSelect idsSelect) {
        Logger.info(TAG, "buildSelect");
        // The chain keeps SQL clause order: filters, then ORDER BY, then LIMIT, then OFFSET. Each
        // helper returns its own builder, which may be empty, and each is appended onto the filter
        // builder.
        return buildFilterSelect(idsSelect).append(buildSortingOrder(idsSelect)).append(buildSelectLimit(idsSelect))
            .append(buildSelectOffset(idsSelect));
    }

    /**
     * Integer.MAX_VALUE means no limit, and nothing is emitted for it. Values below 1 are
     * replaced, so 0 or -5 becomes LIMIT 300. Values above 300 are only warned about and kept, so
     * 1000 stays 1000. Values from 1 to 300 pass unchanged.
     */
    private static IdsSelectArgsBuilder buildSelectLimit(IdsSelect idsSelect) {
        IdsSelectArgsBuilder builder = new IdsSelectArgsBuilder();
        int limitValue = idsSelect.getLimit();
        if (limitValue == Integer.MAX_VALUE) {
            Logger.debug(TAG, "Do not generate limit statement when there is no limit");
            return builder;
        }
        if (limitValue < 1) {
            Logger.warn(TAG, "Limit cannnot be less than 1");
            limitValue = LIMIT_MAX_VALUE;
        } else if (limitValue > LIMIT_MAX_VALUE) {
            Logger.warn(TAG, "It is recommended that the limit should not be higher than " + LIMIT_MAX_VALUE);
        } else {
            Logger.debug(TAG, "The limit value is appropriate, but not necessarily safe. "
                + "Adjust it according to binder's limit");
        }
        // The number is concatenated into the SQL text after the LIMIT operator rather than bound
        // as an argument.
        builder.append(InnerOperator.LIMIT.getSqlOperator() + limitValue);
        return builder;
    }

    /**
     * Only a positive offset emits text; 20 gives the OFFSET operator followed by "20", while 0 or
     * a negative value emits nothing. The offset is still emitted when the limit was skipped
     * because it was Integer.MAX_VALUE.
     */
    private static IdsSelectArgsBuilder buildSelectOffset(IdsSelect idsSelect) {
        IdsSelectArgsBuilder builder = new IdsSelectArgsBuilder();
        int offsetValue = idsSelect.getOffset();
        if (offsetValue <= 0) {
            Logger.debug(TAG, "Do not generate offset field when offset no more than 0");
            return builder;
        }
        builder.append(InnerOperator.OFFSET.getSqlOperator() + offsetValue);
        return builder;
    }

    /**
     * A null or empty sort list emits no ORDER BY. Otherwise the first filter follows ORDER_BY and
     * each later one is preceded by MULTI_FIELD_SEPARATOR, so sort filters a, b, c give ORDER_BY a
     * SEP b SEP c.
     */
    private static IdsSelectArgsBuilder buildSortingOrder(IdsSelect<?> idsSelect) {
        IdsSelectArgsBuilder builder = new IdsSelectArgsBuilder();
        List<IdsOrmFilter> sortingOrderFilterList = idsSelect.getSortingOrderFilterList();
        if (sortingOrderFilterList == null || sortingOrderFilterList.isEmpty()) {
            return builder;
        }
        IdsOrmFilter idsOrmFilter = sortingOrderFilterList.get(0);
        builder.append(InnerOperator.ORDER_BY.getSqlOperator()).append(getIdsFilterSelectBean(idsOrmFilter));
        for (int i = 1; i < sortingOrderFilterList.size(); i++) {
            idsOrmFilter = sortingOrderFilterList.get(i);
            // The separator is appended before the filter's own text, even if
            // getIdsFilterSelectBean returns an empty builder for that filter.
            builder.append(InnerOperator.MULTI_FIELD_SEPARATOR.getSqlOperator());
            builder.append(getIdsFilterSelectBean(idsOrmFilter));
        }
        return builder;
    }

    /**
     * get class obj by name
     *
     */
    public static Optional<Class> getClassByName(String className) {
        // Resolves names only through the loader that loaded OrmUtil. A null loader or an unknown
        // class name yields an empty Optional instead of an exception.
        ClassLoader classLoader = OrmUtil.class.getClassLoader();
        if (classLoader == null) {
            return Optional.empty();
        }
        try {
            Class<?> loadClass = classLoader.loadClass(className);
            if (loadClass == null) {
                Logger.error(TAG, "loadClass is null");
                return Optional.empty();
            }
            return Optional.of(loadClass);
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "ClassNotFoundException when get class by name");
            return Optional.empty();
        }
    }

    /**
     * get class info
     *
     */
    public static Optional<IdsBeanClassInfo> getClassInfo(Class<?> clazz) {
        if (clazz == null) {
            return Optional.empty();
        }
        // A class without IdsTable cannot be mapped; the table name comes solely from this
        // annotation.
        IdsTable idsTable = clazz.getAnnotation(IdsTable.class);
        if (idsTable == null) {
            Logger.error(TAG, "table annotation is null:" + clazz.getSimpleName());
            return Optional.empty();
        }
        String tableName = idsTable.tableName();
        Logger.debug(TAG, "getClassInfo, class name :" + clazz.getSimpleName() + " tableName:" + tableName);
        IdsBeanClassInfo idsBeanClassInfo = new IdsBeanClassInfo(tableName, clazz);
        // Fields arrive with the class's own declared fields first, then each superclass's fields
        // up the chain. The IdsColumn lookup cannot return null here, because getFieldList keeps
        // only fields that carry IdsColumn.
        for (Field field : getFieldList(clazz)) {
            String sqlColumnName = field.getAnnotation(IdsColumn.class).columnName();
            boolean isAutoIncrement = false;
            // Auto-increment is read only from IdsPrimaryKey, so a column that is not a primary
            // key is never treated as auto-increment.
            if (field.isAnnotationPresent(IdsPrimaryKey.class)) {
                isAutoIncrement = field.getAnnotation(IdsPrimaryKey.class).autoIncrement();
            }
            IdsBeanClassInfo.IdsBeanFieldInfo fieldInfo = new IdsBeanClassInfo.IdsBeanFieldInfo(
                sqlColumnName,
                field,
                field.isAnnotationPresent(IdsPrimaryKey.class), isAutoIncrement);
            idsBeanClassInfo.addBeanFiledInfo(fieldInfo);
        }
        // A class that has the table annotation but no usable column fields, such as an interface
        // or an enum, is rejected here.
        if (idsBeanClassInfo.getFiledInfoList().isEmpty()) {
            Logger.error(TAG, "No columns are defined for table " + idsBeanClassInfo.getSqlTableName());
            return Optional.empty();
        }
        return Optional.of(idsBeanClassInfo);
    }

    /**
     * get ContentValues from object
     *
     */
    public static ContentValues getContentValuesFromObject(IdsBeanClassInfo<?> idsBeanClassInfo, Object object) {
        // Returns an empty ContentValues rather than null for missing class info, so callers can
        // always use the result.
        if (idsBeanClassInfo == null) {
            Logger.error(TAG, "invalid idsBeanClassInfo");
            return new ContentValues();
        }
        List<IdsBeanClassInfo.IdsBeanFieldInfo> filedInfoList = idsBeanClassInfo.getFiledInfoList();
        int size = filedInfoList.size();
        ContentValues contentValues = new ContentValues(size);
        for (IdsBeanClassInfo.IdsBeanFieldInfo fieldInfo : filedInfoList) {
            // Auto-increment key columns are never written, so any value the bean holds for them
            // is ignored.
            if (fieldInfo.isAutoIncrement()) {
                Logger.debug(TAG, "not set auto increment field value:" + fieldInfo.getBeanField().getName());
            } else {
                addContentValuesFromObject(contentValues, object, fieldInfo);
            }
        }
        return contentValues;
    }

    private static List<Field> getFieldList(Class clz) {
        List<Field> fieldList = new LinkedList<>();
        // Interfaces and enums get an empty list, which makes getClassInfo fail with no columns.
        if (clz.isInterface() || clz.isEnum()) {
            Logger.error(TAG, "unsupport type of bean class:" + clz.getSimpleName());
            return fieldList;
        }
        addAllFiledsToList(fieldList, clz.getDeclaredFields());
        if (clz.getSuperclass() == null) {
            return fieldList;
        }
        Class clazzSuper = clz.getSuperclass();
        // Walks every ancestor until getSuperclass returns null, so annotated fields declared
        // anywhere up the hierarchy are included.
        while (clazzSuper != null) {
            addAllFiledsToList(fieldList, clazzSuper.getDeclaredFields());
            clazzSuper = clazzSuper.getSuperclass();
        }
        return fieldList;
    }

    /**
     * get field value
     *
     */
    public static <T> Optional<Object> getFieldValue(IdsBeanClassInfo.IdsBeanFieldInfo idsBeanFieldInfo, T object) {
        // The result is empty on invalid info, on an inaccessible field and also when the field
        // value is null. A caller therefore cannot tell a null value apart from a failure.
        if (idsBeanFieldInfo == null || idsBeanFieldInfo.getBeanField() == null) {
            Logger.error(TAG, "invalid idsBeanFieldInfo");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(idsBeanFieldInfo.getBeanField().get(object));
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "Unable to access field:" + idsBeanFieldInfo.getSqlColumnName());
            return Optional.empty();
        }
    }

    /**
     * Chooses the clause shape by comparing getSqlOperatorType values. NO_ELEMENT emits only the
     * operator text. SORT_ORDER emits the column followed by the operator. TWO_ELEMENT emits a
     * blank space, the column and the operator, and passes the value to append as a separate
     * argument. Any rejection returns an empty builder, so the filter disappears from the query.
     */
    private static IdsSelectArgsBuilder getIdsFilterSelectBean(IdsOrmFilter filter) {
        IdsSelectArgsBuilder builder = new IdsSelectArgsBuilder();
        IdsOperatorType idsOperatorType = filter.getIdsOperatorType();
        if (idsOperatorType == null) {
            Logger.error(TAG, "idsOperatorType is null!");
            return builder;
        }
        if (idsOperatorType.getSqlOperatorType() == IdsOperatorType.NO_ELEMENT_OPERATOR.getSqlOperatorType()) {
            builder.append(filter.getOperator().getSqlOperator());
        } else if (idsOperatorType.getSqlOperatorType() == IdsOperatorType.SORT_ORDER_OPERATOR.getSqlOperatorType()) {
            String column = filter.getColumn();
            // The column name is concatenated into the SQL text, so it must be in the IdsOrmCache
            // white list; otherwise this sort piece is dropped.
            if (!IdsOrmCache.getInstance().isColumnNameInWhiteList(column)) {
                Logger.error(TAG, "this column is not in white list:" + column);
                return builder;
            }
            builder.append(column + filter.getOperator().getSqlOperator());
        } else if (idsOperatorType.getSqlOperatorType() == IdsOperatorType.TWO_ELEMENT_OPERATOR.getSqlOperatorType()) {
            String column = filter.getColumn();
            if (!IdsOrmCache.getInstance().isColumnNameInWhiteList(column)) {
                Logger.error(TAG, "this column is not in white list:" + column);
                return builder;
            }
            Object value = filter.getValue();
            // A null value would leave the operator without an argument, so the whole comparison
            // is dropped instead.
            if (value == null) {
                Logger.warn(TAG, "filter value cannnot be null");
                return builder;
            }
            builder.append(InnerOperator.BLANK_SPACE.getSqlOperator() + column + filter.getOperator().getSqlOperator(),
                value);
        } else {
            Logger.error(TAG, "not support this kind of operator:" + idsOperatorType);
        }
        return builder;
    }

    /**
     * get object from cursor
     *
     */
    public static <T extends Parcelable> T getObjectFromCursor(Cursor cursor, IdsBeanClassInfo<T> idsBeanClassInfo) {
        // Reads whatever row the cursor is currently on and never moves it, so the caller must
        // position the cursor first. Failures return null rather than an Optional.
        T t;
        if (cursor == null || idsBeanClassInfo == null) {
            Logger.error(TAG, "invalid cursor or idsBeanClassInfo");
            return null;
        }
        try {
            Optional<T> beanObjectOptional = idsBeanClassInfo.newInstance();
            if (!beanObjectOptional.isPresent()) {
                return null;
            }
            t = beanObjectOptional.get();
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Logger.error(TAG, "beanObject instance failed!");
            return null;
        }
        int columnCount = cursor.getColumnCount();
        // Iterates the cursor's columns rather than the bean's fields. Columns with no matching
        // field are logged and skipped, and fields with no column keep the values newInstance gave
        // them.
        for (int i = 0; i < columnCount; i++) {
            String columnName = cursor.getColumnName(i);
            Optional<IdsBeanClassInfo.IdsBeanFieldInfo> idsBeanFieldInfoOptional =
                idsBeanClassInfo.findColumnByName(columnName);
            if (!idsBeanFieldInfoOptional.isPresent()) {
                Logger.warn(TAG, "not fount column:" + columnName);
            } else {
                setFiledValueFromColumn(cursor, t, idsBeanFieldInfoOptional.get(), i);
            }
        }
        return t;
    }

    /**
     * Static fields are excluded even if they carry IdsColumn, because they do not belong to a row
     * object.
     */
    private static boolean isFieldValid(Field field) {
        return field.isAnnotationPresent(IdsColumn.class) && !Modifier.isStatic(field.getModifiers());
    }

    private static <T extends Parcelable> void setFiledValueFromColumn(Cursor cursor, T object,
        IdsBeanClassInfo.IdsBeanFieldInfo idsBeanFieldInfo, int columnIndex) {
        // An SQL NULL column leaves the bean field as it was after newInstance, rather than
        // setting it to null.
        if (cursor == null || cursor.isNull(columnIndex)) {
            Logger.error(TAG, "invalid cursor");
            return;
        }
        IdsOrmFieldConverterFactory converterFactory = new IdsOrmFieldConverterFactory();
        Optional<IOrmFieldConverter> converterOptional =
            converterFactory.getFieldConverter(idsBeanFieldInfo.getBeanField());
        if (!converterOptional.isPresent()) {
            return;
        }
        try {
            // The converter for the field's type reads the column at columnIndex, and the result
            // is set reflectively. When no converter exists, the field stays unchanged.
            idsBeanFieldInfo.getBeanField().set(object, converterOptional.get().getCursorColumnValue(cursor,
                columnIndex));
        } catch (IllegalAccessException e) {
            Logger.error(TAG,
                "Not allowed to alter the value of the field, please change the access level: "
                    + idsBeanFieldInfo.getSqlColumnName());
        }
    }
}
