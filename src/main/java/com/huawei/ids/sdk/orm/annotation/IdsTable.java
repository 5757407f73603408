package com.huawei.ids.sdk.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation tells IdsOrm that this POJO is table type.
 * Every table-typed POJO should have this annotation.
 * Also it provide a way to set the table name if the programer does not want to set the default table name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IdsTable {
    /**
     * Get the name the developer gives to the table.
     *
     * @return The table name that developer set.
     */
    String tableName() default "";
}
