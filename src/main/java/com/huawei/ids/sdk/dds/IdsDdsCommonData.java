/*
 * Packs a calling-data object, a map of values and a store id into one Parcelable so they can
 * cross a process boundary together. Instances come from the nested Builder or from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: calling data, then values map, then store id. Writing needs the calling data to be an
 * IdsCommonData, and this is checked before the cast.
 */
package com.huawei.ids.sdk.dds;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.dds.DdsCallingData;
import com.huawei.ids.sdk.IdsCommonData;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Dds Statement Data Definition
 */
public class IdsDdsCommonData extends DdsCallingData implements Parcelable {

    /**
     * Copies the builder's fields as they stand. Nothing is checked, so any field left unset is
     * passed on as null.
     */
    private IdsDdsCommonData(Builder builder) {
        setCallingData(builder.idsCommonData);
        setValues(builder.values);
        setStoreId(builder.storeId);
    }

    /**
     * Parcelable create object
     */
    public static final Creator<IdsDdsCommonData> CREATOR = new Creator<IdsDdsCommonData>() {
        @Override
        public IdsDdsCommonData createFromParcel(Parcel source) {
            return new IdsDdsCommonData(source);
        }

        @Override
        public IdsDdsCommonData[] newArray(int size) {
            return new IdsDdsCommonData[size];
        }
    };

    /**
     * Returns 0 because the written content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CommonCallingData callData = this.getCallingData();
        // The cast on the next line needs an IdsCommonData. This check runs first, so another
        // CommonCallingData subtype reaches the assertion with its message.
        Assert.isTrue(callData instanceof IdsCommonData, "should be IdsCommonData");
        dest.writeParcelable((IdsCommonData) callData, flags);
        dest.writeMap(getValues());
        dest.writeString(getStoreId());
    }

    /**
     * Reads the object from the parcel
     * @param in Parcel
     */
    protected IdsDdsCommonData(Parcel in) {
        // Reads back in the order writeToParcel wrote. If either side changes its order, every
        // later field is read misaligned.
        setCallingData(in.readParcelable(IdsCommonData.class.getClassLoader()));
        // readHashMap returns a raw HashMap, which is passed on unchecked. Its entries are loaded
        // with this class's class loader.
        HashMap map = in.readHashMap(getClass().getClassLoader());
        setValues(map);
        setStoreId(in.readString());
    }

    /**
     * Query DDS builder
     */
    public static class Builder {
        private IdsCommonData idsCommonData;
        private Map<String, Object> values;
        private String storeId;

        /**
         * Set idsCommonData in builder
         *
         * @param idsCommonData IdsCommonData
         * @return Builder
         */
        public Builder setIdsCommonData(IdsCommonData idsCommonData) {
            this.idsCommonData = idsCommonData;
            return this;
        }

        /**
         * Set value in builder
         *
         * @param values Map<String, Object>
         * @return Builder
         */
        public Builder setValues(Map<String, Object> values) {
            this.values = values;
            return this;
        }

        /**
         * Set storeId in builder
         *
         * @param storeId String
         * @return Builder
         */
        public Builder setStoreId(String storeId) {
            this.storeId = storeId;
            return this;
        }

        /**
         * Create query ddsCommonData
         *
         * @return ddscommondata
         */
        public IdsDdsCommonData build() {
            // The builder's setters can be called in any order. build only copies what has been
            // set.
            return new IdsDdsCommonData(this);
        }
    }
}
