/*
 * Holds a domain string and three lists of Long origin ids that travel together through a Parcel.
 * writeToParcel writes the domain and then the insert, update and delete lists. The Parcel
 * constructor reads them back in that order into the lists the field initialisers have already
 * created.
 */
package com.huawei.hiai.pdk.aimodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The models of one business domain that were inserted, updated and deleted, by origin id.
 */
public class CallbackBean implements Parcelable {
    public static final Creator<CallbackBean> CREATOR = new Creator<CallbackBean>() {
        @Override
        public CallbackBean createFromParcel(Parcel in) {
            return new CallbackBean(in);
        }

        @Override
        public CallbackBean[] newArray(int size) {
            return new CallbackBean[size];
        }
    };

    private String busiDomain;
    /**
     * Initialised here so every getter returns a non-null list, including after parcelling,
     * because readList adds into an existing list. The getters hand out these lists themselves, so
     * changes made through a getter are what writeToParcel later sends.
     */
    private List<Long> insertOriginIds = new ArrayList<>();
    private List<Long> updateOriginIds = new ArrayList<>();
    private List<Long> deleteOriginIds = new ArrayList<>();

    public CallbackBean(String busiDomain) {
        this.busiDomain = busiDomain;
    }

    protected CallbackBean(Parcel in) {
        busiDomain = in.readString();
        in.readList(insertOriginIds, Long.class.getClassLoader());
        in.readList(updateOriginIds, Long.class.getClassLoader());
        in.readList(deleteOriginIds, Long.class.getClassLoader());
    }

    public String getBusiDomain() {
        return busiDomain;
    }

    public List<Long> getInsertOriginIds() {
        return insertOriginIds;
    }

    public List<Long> getUpdateOriginIds() {
        return updateOriginIds;
    }

    public List<Long> getDeleteOriginIds() {
        return deleteOriginIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busiDomain);
        dest.writeList(insertOriginIds);
        dest.writeList(updateOriginIds);
        dest.writeList(deleteOriginIds);
    }
}
