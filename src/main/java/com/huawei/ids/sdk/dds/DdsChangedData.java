/*
 * Holds the inserted, updated and deleted key/value entries of one change notification, which
 * reaches IDdsDataObserver.onChange after being unparceled from a Binder transaction. Each list
 * holds Entry objects whose key and value are strings. writeToParcel writes the three lists in the
 * order inserted, updated, deleted, and the Parcel constructor reads them back through
 * Entry.CREATOR in the same order, so the two must stay in step.
 */
package com.huawei.ids.sdk.dds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据变动信息
 */
public class DdsChangedData implements Parcelable {
    /**
     * 队应的Parcelable.Creator类
     */
    public static final Parcelable.Creator<DdsChangedData> CREATOR =
        new Parcelable.Creator<DdsChangedData>() {
            @Override
            public DdsChangedData createFromParcel(Parcel source) {
                return new DdsChangedData(source);
            }

            @Override
            public DdsChangedData[] newArray(int size) {
                return new DdsChangedData[size];
            }
        };

    /**
     * 新增数据列表
     */
    private List<Entry> insertedData = new ArrayList<>();

    /**
     * 更新数据列表
     */
    private List<Entry> updatedData = new ArrayList<>();

    /**
     * 删除数据列表
     */
    private List<Entry> deletedData = new ArrayList<>();

    /**
     * DdsChangedData
     */
    public DdsChangedData() {

    }

    /**
     * getDeletedData
     *
     * @return List Entry
     */
    public List<Entry> getDeletedData() {
        return deletedData;
    }

    /**
     * getInsertedData
     *
     * @return List Entry
     */
    public List<Entry> getInsertedData() {
        return insertedData;
    }

    /**
     * getUpdatedData
     *
     * @return List Entry
     */
    public List<Entry> getUpdatedData() {
        return updatedData;
    }

    /**
     * setDeletedData
     *
     * @param deletedData List Entry
     */
    public void setDeletedData(List<Entry> deletedData) {
        // Stores the list as given, null included; getDeletedData then returns null, and the
        // setters for the other two lists behave the same way.
        this.deletedData = deletedData;
    }

    /**
     * setInsertedData
     *
     * @param insertedData List Entry
     */
    public void setInsertedData(List<Entry> insertedData) {
        this.insertedData = insertedData;
    }

    /**
     * setUpdatedData
     *
     * @param updatedData List Entry
     */
    public void setUpdatedData(List<Entry> updatedData) {
        this.updatedData = updatedData;
    }

    @Override
    public String toString() {
        return "DdsChangedData(insertedData=" + this.getInsertedData() + ", " + "updatedData="
            + this.getUpdatedData() + ", deletedData=" + this.getDeletedData() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker that createTypedArrayList turns back into
        // null, so a null list stays null after the trip rather than becoming empty.
        dest.writeTypedList(insertedData);
        dest.writeTypedList(updatedData);
        dest.writeTypedList(deletedData);
    }

    protected DdsChangedData(Parcel parcel) {
        // Each list read here is a fresh ArrayList that replaces the empty default set by the
        // field initialisers.
        insertedData = parcel.createTypedArrayList(Entry.CREATOR);
        updatedData = parcel.createTypedArrayList(Entry.CREATOR);
        deletedData = parcel.createTypedArrayList(Entry.CREATOR);
    }

    /**
     * Key/value pair of one changed record. Either part may be null, since writeString and
     * readString carry null through.
     */
    public static class Entry implements Parcelable {
        /**
         * 队应的Parcelable.Creator类
         */
        public static final Parcelable.Creator<Entry> CREATOR =
            new Parcelable.Creator<Entry>() {
                @Override
                public Entry createFromParcel(Parcel source) {
                    return new Entry(source);
                }

                @Override
                public Entry[] newArray(int size) {
                    return new Entry[size];
                }
            };

        /**
         * key
         */
        private String key;

        /**
         * value
         */
        private String value;

        /**
         * Entry
         */
        public Entry() {

        }

        /**
         * getKey
         *
         * @return key
         */
        public String getKey() {
            return key;
        }

        /**
         * getValue
         *
         * @return value
         */
        public String getValue() {
            return value;
        }

        /**
         * setKey
         *
         * @param key key
         */
        public void setKey(String key) {
            this.key = key;
        }

        /**
         * setValue
         *
         * @param value value
         */
        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "DdsChangedData.Entry(key=" + this.getKey() + ", value=" + this.getValue() + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Key first, then value; the Parcel constructor below reads them in the same order.
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        protected Entry(Parcel parcel) {
            key = parcel.readString();
            value = parcel.readString();
        }
    }
}
