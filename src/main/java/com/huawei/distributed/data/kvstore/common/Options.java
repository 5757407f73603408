package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Parameters required when opening KvStore
 *
 */
public class Options implements Parcelable {
    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        /**
         * Classes that create Options  with specified Parcel
         *
         * @param parcel parcelable object
         * @return Options object
         */
        @Override
        public Options createFromParcel(Parcel parcel) {
            return new Options(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return Options[]
         */
        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };

    private boolean persistent;

    private boolean autoSync;

    private boolean encrypted;

    private boolean secure;

    private boolean backup;

    private KvStoreType deviceType = KvStoreType.DEVICE_COLLABORATION;

    private short version = 1;

    private SecurityLevel securityLevel = SecurityLevel.NO_LEVEL;

    // Reads an enum packed as (version << 16) + code; falls back to the given default.
    private <T> T readEnum(Parcel parcel, Class<T> tClass, T Default) {
        try {
            if (tClass.isEnum()) {
                // An int is consumed only for enum classes. Both callers pass enums, so the int
                // the writer wrote is always read.
                int value = parcel.readInt();
                // Overwrites the version field on every call. For example, 65538 gives version 1
                // and code 2.
                version = (short) (value >> 16);
                Method getCode = tClass.getMethod("getCode");
                // Only the low 16 bits hold the code, so codes must lie in 0..0xFFFF to survive a
                // round trip.
                value &= 0xFFFF;
                T[] values = tClass.getEnumConstants();
                for (T item : values) {
                    // getCode must return an Integer. Any other return type throws
                    // ClassCastException, which is not caught here.
                    if (value == (Integer) getCode.invoke(item)) {
                        return item;
                    }
                }
            }
            // An unknown code or a non-enum class yields the given default.
            return Default;
        } catch (NoSuchMethodException e) {
            return Default;
        } catch (IllegalAccessException e) {
            return Default;
        } catch (InvocationTargetException e) {
            return Default;
        }
    }

    /**
     * Writes (version << 16) + getCode(). Nothing is written for a non-enum, so reader and writer
     * stay in step only for enum types.
     */
    private <T> void writeEnum(Parcel parcel, T t, short version) {
        if (t.getClass().isEnum()) {
            int value = 0;
            int versionNumber = version << 16;
            try {
                value = (Integer) t.getClass().getMethod("getCode").invoke(t);
            } catch (NoSuchMethodException e) {
                // A failed getCode call still writes the version, with code 0.
                value = 0;
            } catch (IllegalAccessException e) {
                value = 0;
            } catch (InvocationTargetException e) {
                value = 0;
            }

            parcel.writeInt(versionNumber + value);
        }
    }

    public KvStoreType getDeviceType() {
        return deviceType;
    }

    /**
     * <p>
     * Set key-value store whether is a secure.
     * <p>
     *
     * @param secure :whether the key-value store is secure
     * @return Options
     */
    public Options setSecure(final boolean secure) {
        this.secure = secure;
        return this;
    }

    /**
     * <p>
     * Set whether key-value data is encrypted.
     * <p>
     *
     * @param encrypted :if key-value data is Encrypted
     * @return Options
     */
    public Options setEncrypt(final boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    /**
     * Set whether key-value data is backed up. The service's parcel layout has no slot for it, so
     * it stays on this side.
     *
     * @param backup :if key-value data is backed up
     * @return Options
     */
    public Options setBackup(final boolean backup) {
        this.backup = backup;
        return this;
    }

    /**
     * <p>
     * Set whether key-value data can be persisted
     * <p>
     *
     * @param persistent :if key-value data can be persisted
     * @return Options
     */
    public Options setPersistent(final boolean persistent) {
        this.persistent = persistent;
        return this;
    }

    /**
     * <p>
     * Set whether key-value data can be synced
     * <p>
     *
     * @param autoSync :if key-value data can be synced
     * @return Options
     */
    public Options setAutoSync(final boolean autoSync) {
        this.autoSync = autoSync;
        return this;
    }

    /**
     * <p>
     * Set key-value data device type.
     * <p>
     *
     * @param kvStoreType data device type
     * @return Options
     */
    public Options setKvStoreType(KvStoreType kvStoreType) {
        this.deviceType = kvStoreType;
        return this;
    }

    /**
     * Options override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Booleans go as 1/0 ints, and the reader treats only 1 as true. The write order must
        // match the parcel constructor.
        parcel.writeInt(persistent ? 1 : 0);
        parcel.writeInt(autoSync ? 1 : 0);
        parcel.writeInt(encrypted ? 1 : 0);
        parcel.writeInt(secure ? 1 : 0);
        // Packing the device type with version 1 tells the reader that a security level int
        // follows. The security level itself is packed with version 0.
        writeEnum(parcel, deviceType, (short) 1);
        writeEnum(parcel, securityLevel, (short) 0);
    }

    /**
     * Options override describeContents
     *
     * @return Zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Options() {
    }

    private Options(Parcel parcel) {
        persistent = parcel.readInt() == 1;
        autoSync = parcel.readInt() == 1;
        encrypted = parcel.readInt() == 1;
        secure = parcel.readInt() == 1;
        deviceType = readEnum(parcel, KvStoreType.class, deviceType);
        // The security level is read only when the device type int carried version 1; with any
        // other version no further int is read. After this read, version holds the security
        // level's packed version.
        if (version == 1) {
            securityLevel = readEnum(parcel, SecurityLevel.class, securityLevel);
        }
    }
}
