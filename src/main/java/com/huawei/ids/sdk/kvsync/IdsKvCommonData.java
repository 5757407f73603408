/*
 * Carries a kv-sync request across process boundaries. The builder path sets the calling data, the
 * single values map and the batch list wrapped in BatchValues. The Parcelable path writes and
 * reads only the calling data and the values map, so batch values are not part of the parcel;
 * KvCallImpl sends them separately as a JSON string in the same Bundle. Parcel reads must follow
 * the write order: the parcelable first, then the map.
 */
package com.huawei.ids.sdk.kvsync;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.kvsync.KvCallingData;
import com.huawei.ids.sdk.IdsCommonData;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.List;
import java.util.Map;

public class IdsKvCommonData extends KvCallingData implements Parcelable {
    public static final Creator<IdsKvCommonData> CREATOR = new Creator<IdsKvCommonData>() {
        @Override
        public IdsKvCommonData createFromParcel(Parcel in) {
            return new IdsKvCommonData(in);
        }

        @Override
        public IdsKvCommonData[] newArray(int size) {
            return new IdsKvCommonData[size];
        }
    };

    /**
     * Private, so instances come only from Builder.build() or from CREATOR when unparcelling.
     */
    private IdsKvCommonData(Builder builder) {
        setCallingData(builder.idsCommonData);
        setValues(builder.values);
        setBatchValues(new BatchValues(builder.batchValues));
    }

    /**
     * Restores the fields in the order writeToParcel wrote them; batch values are not set here.
     */
    protected IdsKvCommonData(Parcel in) {
        setCallingData(in.readParcelable(IdsCommonData.class.getClassLoader()));
        setValues(in.readHashMap(getClass().getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CommonCallingData callingData = getCallingData();
        // The parcel can hold the calling data only as IdsCommonData, so any other
        // CommonCallingData subtype is rejected before the cast.
        Assert.isTrue((callingData instanceof IdsCommonData), "should be IdsCommonData");
        dest.writeParcelable((IdsCommonData) callingData, flags);
        dest.writeMap(getValues());
    }

    /**
     * The setters store references without checks; the emptiness check happens in KvCallImpl.call
     * before this builder is used.
     */
    public static class Builder {
        private IdsCommonData idsCommonData;

        private Map<String, Object> values;

        private List<Map<String, Object>> batchValues;

        public Builder setIdsCommonData(IdsCommonData idsCommonData) {
            this.idsCommonData = idsCommonData;
            return this;
        }

        public Builder setValues(Map<String, Object> values) {
            this.values = values;
            return this;
        }

        public Builder setBatchValues(List<Map<String, Object>> batchValues) {
            this.batchValues = batchValues;
            return this;
        }

        /**
         * get IdsKvCommonData.
         *
         * @return IdsKvCommonData
         */
        public IdsKvCommonData build() {
            return new IdsKvCommonData(this);
        }
    }
}
