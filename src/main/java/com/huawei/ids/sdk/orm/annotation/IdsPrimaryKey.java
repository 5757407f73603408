package com.huawei.ids.sdk.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Set this field as a primary key of a table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdsPrimaryKey {
    /**
     * Set the primary key of a table as an autoincrement column.
     *
     * @return If this field is an autoincrement column.
     */
    boolean autoIncrement() default true;
}
