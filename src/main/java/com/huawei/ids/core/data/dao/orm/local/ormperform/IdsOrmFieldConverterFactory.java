/*
 * Chooses a converter from a reflected field's declared type. Boxed and primitive boolean, double,
 * float, int, long and short each share one converter class, and String has its own. The public
 * lookup picks the converter class from FIELD_CONVERTER_MAP. The private overload then first asks
 * IdsOrmCache for an instance stored under that class's name, and on a miss builds one through its
 * no-argument constructor and caches it. A null field, any other type, or a failed construction
 * yields an empty Optional.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform;

import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.BooleanFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.DoubleFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.FloatFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.IOrmFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.IntegerFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.LongFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.ShortFieldConverter;
import com.huawei.ids.core.data.dao.orm.local.ormperform.converter.StringFieldConverter;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 获取字段orm转换器工厂
 *
 */
public class IdsOrmFieldConverterFactory {
    /**
     * TAG
     */
    private static final String TAG = IdsOrmFieldConverterFactory.class.getSimpleName();

    /**
     * 构建基础变量和装箱变量与orm转换器类映射关系map，不在其中的类型不支持
     */
    private static final  Map<Class, Class<? extends IOrmFieldConverter>> FIELD_CONVERTER_MAP =
            new HashMap<Class, Class<? extends IOrmFieldConverter>>(){
                {
                    // Keys must equal Field.getType exactly, and int.class and Integer.class are
                    // distinct Class objects, so both forms are listed; byte, char, arrays and any
                    // other type are not found.
                    put(Boolean.class, BooleanFieldConverter.class);
                    put(boolean.class, BooleanFieldConverter.class);
                    put(Double.class, DoubleFieldConverter.class);
                    put(double.class, DoubleFieldConverter.class);
                    put(Float.class, FloatFieldConverter.class);
                    put(float.class, FloatFieldConverter.class);
                    put(Integer.class, IntegerFieldConverter.class);
                    put(int.class, IntegerFieldConverter.class);
                    put(Long.class, LongFieldConverter.class);
                    put(long.class, LongFieldConverter.class);
                    put(Short.class, ShortFieldConverter.class);
                    put(short.class, ShortFieldConverter.class);
                    put(String.class, StringFieldConverter.class);
                }
            };

    /**
     * 根据field获取FieldConverter
     *
     * @param field field
     * @return IOrmFieldConverter
     */
    public Optional<IOrmFieldConverter> getFieldConverter(Field field) {
        if (field == null) {
            return Optional.empty();
        }

        Class<?> fieldType = field.getType();
        // Exact-key lookup: a field declared long resolves through long.class to
        // LongFieldConverter, while a field declared Object is logged and rejected even when it
        // holds a Long.
        if (FIELD_CONVERTER_MAP.containsKey(fieldType)) {
            return getFieldConverter(FIELD_CONVERTER_MAP.get(fieldType));
        } else {
            Logger.error(TAG, "not support this field:" + fieldType);
            return Optional.empty();
        }
    }

    /**
     * 获取字段转化类
     *
     * @param clazz The class is inherited from {@link IOrmFieldConverter}
     * @return IOrmFieldConverter
     */
    private Optional<IOrmFieldConverter> getFieldConverter(Class<? extends IOrmFieldConverter> clazz) {
        if (clazz == null) {
            Logger.error(TAG, "clazz is invalid!");
            return Optional.empty();
        }

        // The cache key is the converter's full class name, so field types mapped to the same
        // converter reuse one instance while it stays cached; for example, int and Integer fields
        // share one IntegerFieldConverter.
        Optional<IOrmFieldConverter> fieldConverterFromCache = IdsOrmCache.getInstance().getFieldConverter(
                clazz.getName());
        if (fieldConverterFromCache.isPresent()) {
            return fieldConverterFromCache;
        }
        try {
            // Needs an accessible no-argument constructor; a missing or inaccessible one, or one
            // that throws, ends in the catch block below.
            Object fieldConverterInstance = clazz.getDeclaredConstructor().newInstance();
            if (!(fieldConverterInstance instanceof IOrmFieldConverter)) {
                Logger.error(TAG, "the new converter instance is not instanceof IOrmFieldConverter");
                return Optional.empty();
            }
            IOrmFieldConverter newConverter = (IOrmFieldConverter) fieldConverterInstance;
            // Stored so later lookups for any field type mapped to this class skip reflection.
            IdsOrmCache.getInstance().cacheFieldConverter(clazz.getName(), newConverter);
            return Optional.of(newConverter);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException
                | InvocationTargetException exception) {
            // Only the exception's class name is logged, and the caller gets an empty Optional
            // instead of an exception.
            Logger.error(TAG, "exception when get converter:" + exception.getClass().getSimpleName());
            return Optional.empty();
        }
    }
}
