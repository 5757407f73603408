/*
 * Holds one table column read from the entity XML, with Lombok generating accessors, equality over
 * its own fields and both constructors. The string constants name the type and key-type values,
 * and the two helpers test keyType against them.
 */
package com.huawei.ids.core.data.parser.bean;

import com.huawei.ids.core.base.parser.Parsable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Entity of table field
 *
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class FieldEntity extends Parsable {
    public static final String STRING = "String";
    public static final String LONG_STRING = "LongString";
    public static final String LONG = "Long";
    public static final String INTEGER = "Integer";
    public static final String BOOLEAN = "Boolean";
    public static final String FLOAT = "Float";
    public static final String DOUBLE = "Double";

    public static final String KEY_TYPE_INCREMENT = "increment";
    public static final String KEY_TYPE_PRIMARY = "primary";
    public static final String KEY_TYPE_UNIQUE = "unique";

    private String name;

    private String type;

    /**
     * This is kept as text rather than a boolean, and nothing here parses it.
     */
    private String allowNull;

    private String encryptMode;

    private String keyType;

    private String defaultValue;

    public boolean isIncrementKey() {
        return KEY_TYPE_INCREMENT.equals(keyType);
    }

    /**
     * Returns true only for primary or unique keys, so increment keys and a null key type both
     * give false.
     */
    public boolean isKeyExceptInc() {
        return KEY_TYPE_PRIMARY.equals(keyType) || KEY_TYPE_UNIQUE.equals(keyType);
    }
}
