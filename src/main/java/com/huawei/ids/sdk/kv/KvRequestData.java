/*
 * Holds the two parts of a key-value request, a main-data object and a controls object, and moves
 * them either across an Android Parcel or through Gson under the keys "mIdsMainData" and
 * "mIdsControls". writeToParcel and the protected Parcel constructor, which CREATOR calls, must
 * handle the two fields in the same order.
 */
package com.huawei.ids.sdk.kv;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.Packable;

public class KvRequestData implements Packable, Parcelable {
    @SerializedName(
        value = "mIdsMainData"
    )
    private KvMainData kvMainData;
    @SerializedName(
        value = "mIdsControls"
    )
    private KvControls kvControls;

    public static final Creator<KvRequestData> CREATOR = new Creator<KvRequestData>() {
        @Override
        public KvRequestData createFromParcel(Parcel in) {
            return new KvRequestData(in);
        }

        @Override
        public KvRequestData[] newArray(int size) {
            return new KvRequestData[size];
        }
    };

    public KvRequestData() {
    }

    public KvControls getKvControls() {
        return this.kvControls;
    }

    public KvMainData getKvMainData() {
        return this.kvMainData;
    }

    public void setKvControls(KvControls kvControls) {
        this.kvControls = kvControls;
    }

    public void setKvMainData(KvMainData kvMainData) {
        this.kvMainData = kvMainData;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes main data first and controls second. The Parcel constructor reads them back in
     * exactly this order, so changing the order on only one side would put each value into the
     * wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.kvMainData, flags);
        dest.writeParcelable(this.kvControls, flags);
    }

    protected KvRequestData(Parcel in) {
        // Both reads use this class's loader to resolve the Parcelable class names that
        // writeParcelable stored.
        this.kvMainData = in.readParcelable(this.getClass().getClassLoader());
        this.kvControls = in.readParcelable(this.getClass().getClassLoader());
    }
}
