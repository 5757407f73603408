package com.huawei.ids.sdk.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation tells IdsOrm that this field is column type.
 * Also it provide a way to set the column name if the programer does not want to set the default column name.
 * If a field does not have this annotation, IdsOrm will treat it as a un-persist field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdsColumn {
    /**
     * Get the name the developer gives to the column.
     *
     * @return The column name that developer set.
     */
    String columnName() default "";
}
