package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

/**
 * Value is the basic unit of interaction, holding a type byte and the raw data.
 *
 */
public class Value implements Parcelable {
    public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {
        /**
         * Classes that create Value  with specified Parcel
         *
         * @param parcel parcelable object
         * @return Value object
         */
        @Override
        public Value createFromParcel(Parcel parcel) {
            return new Value(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return Value[]
         */
        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    /**
     * Throws KvStoreException with INVALID_VALUE_TYPE when the stored type byte does not map to
     * the expected type.
     */
    private void checkType(ValueType valueType) {
        ValueType thisType = ValueType.get(type);
        if (thisType != valueType) {
            throw new KvStoreException(KvStoreErrorCode.INVALID_VALUE_TYPE,
                    "expect " + valueType + ", get " + thisType);
        }
    }

    public String getString() {
        checkType(ValueType.STRING);
        return new String(data, StandardCharsets.UTF_8);
    }

    private byte type;

    private byte[] data;

    public byte getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * * to customize equals
     *
     * @param obj to be compare obj
     * @return true if equals(objects point to same positon also)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Value that = (Value) obj;
        return type == that.type && Arrays.equals(data, that.data);
    }

    /**
     * to customize hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // Objects.hash over one field gives 31 + type, so type 1 starts at 32 before the array
        // hash is folded in. This agrees with equals, which compares type and array contents.
        int result = Objects.hash(type);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    /**
     * Value override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Layout is -1 for null data; otherwise 1, the type byte, the length, and then the array.
        // Parcel.writeByteArray adds its own length prefix, so the length appears twice.
        if (data == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeByte(type);
            parcel.writeInt(data.length);
            parcel.writeByteArray(data);
        }
    }

    /**
     * Value override describeContents
     *
     * @return Zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private Value(Parcel parcel) {
        // On -1, type stays 0 and data stays null.
        if (parcel.readInt() == -1) {
            return;
        }
        type = parcel.readByte();
        int length = parcel.readInt();
        // The limit 4194303 is 4 MiB minus one byte (4 × 1024 × 1024 − 1). An out-of-range length
        // logs an error and leaves data empty.
        if (length >= 0 && length <= 4194303) {
            data = new byte[length];
            // Parcel.readByteArray checks the prefixed length against data's size and throws on a
            // mismatch, so both lengths must agree.
            parcel.readByteArray(data);
        } else {
            RsLogger.error("Value", "Construct with Parcel failed: invalid value length.");
            data = new byte[0];
        }
    }

    /**
     * The array is kept by reference, so changing it later changes this value's equality and hash.
     */
    public Value(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
