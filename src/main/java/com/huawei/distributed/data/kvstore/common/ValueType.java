/*
 * Maps the one-byte type code of a value to an enum constant and back; STRING, with code 1, is the
 * single constant.
 */
package com.huawei.distributed.data.kvstore.common;

/**
 * Type byte stored in a Value. Callers write and read string values only.
 */
public enum ValueType {
    STRING((byte) 1);

    private final byte type;

    ValueType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns the type with this byte, or null when none has it (Value.checkType then reports
     * INVALID_VALUE_TYPE).
     */
    public static ValueType get(byte type) {
        // A linear scan of all constants: get((byte) 1) yields STRING, and any other byte falls
        // through to null.
        for (ValueType valueType : values()) {
            if (valueType.type == type) {
                return valueType;
            }
        }
        return null;
    }
}
