package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Entry is the basic unit of interaction
 *
 */
public class Entry implements Parcelable {
    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        /**
         * Classes that create Entry with specified Parcel
         *
         * @param parcel parcelable object
         * @return Entry object
         */
        @Override
        public Entry createFromParcel(Parcel parcel) {
            return new Entry(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return Entry[]
         */
        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };

    private String key;

    private Value value;

    public String getKey() {
        return key;
    }

    public Value getValue() {
        return value;
    }

    /**
     * Uses the same layout as the parcel constructor. On a marker other than 1, key and value keep
     * their current values instead of being cleared.
     */
    public void readFromParcel(Parcel parcel) {
        if (parcel.readInt() == 1) {
            key = parcel.readString();
            value = Value.CREATOR.createFromParcel(parcel);
        }
    }

    /**
     * Entry override equals
     *
     * @param obj Entry object
     * @return true if equals
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // A subclass instance never equals an Entry. Value compares by type and byte content, so
        // two entries with equal data are equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Entry entry = (Entry) obj;
        return Objects.equals(key, entry.key) && Objects.equals(value, entry.value);
    }

    /**
     * Entry override hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    /**
     * Entry override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Key and value are written together or not at all. A null key or value becomes a -1
        // marker, so a read entry has both fields or neither.
        if (Objects.isNull(value) || Objects.isNull(key)) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeString(key);
            value.writeToParcel(parcel, flag);
        }
    }

    /**
     * Entry override describeContents
     *
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Entry() {
    }

    public Entry(String key, Value value) {
        this.value = value;
        this.key = key;
    }

    private Entry(Parcel parcel) {
        // On a marker other than 1, both fields stay null.
        if (parcel.readInt() == 1) {
            key = parcel.readString();
            value = Value.CREATOR.createFromParcel(parcel);
        }
    }
}
