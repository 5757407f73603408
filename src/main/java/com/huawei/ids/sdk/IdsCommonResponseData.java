/*
 * Parcelable response carrying a status code with its message plus a list of row maps.
 * AbsCallImpl.callProvider reads it from the reply bundle under idscommonresponsedata, and
 * BaseOperation.execute logs its status. The Parcel constructor and writeToParcel must keep the
 * same field order for the round trip to work.
 */
package com.huawei.ids.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is used by ids services to return a response entity.
 *
 */
public class IdsCommonResponseData extends CommonResponseData implements Parcelable {
    public static final Parcelable.Creator<IdsCommonResponseData> CREATOR = new Parcelable.Creator<IdsCommonResponseData>() {
        @Override
        public IdsCommonResponseData createFromParcel(Parcel source) {
            return new IdsCommonResponseData(source);
        }

        @Override
        public IdsCommonResponseData[] newArray(int size) {
            return new IdsCommonResponseData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constructor.
     *
     * @param statusCode statusCode
     */
    public IdsCommonResponseData(final IdsStatusCode statusCode) {
        super(statusCode);
    }

    /**
     * Constructor.
     *
     * @param statusCode statusCode
     * @param dataList   List<Map<String, Object>>
     */
    public IdsCommonResponseData(final IdsStatusCode statusCode, final List<Map<String, Object>> dataList) {
        super(statusCode, dataList);
    }

    protected IdsCommonResponseData(Parcel in) {
        // Reads the code and then the message, matching writeToParcel's first two writes, and
        // rebuilds the status code from them.
        setStatusCode(new IdsStatusCode(in.readInt(), in.readString()));
        List<Map<String, Object>> list = new ArrayList<>();
        // The row list is read last because writeToParcel writes it after the two status fields.
        in.readList(list, Map.class.getClassLoader());
        setDataValues(list);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getStatusCode().getCode());
        dest.writeString(this.getStatusCode().getMessage());
        // writeList can only write values that Parcel supports, so every value in each row map
        // must be of a parcelable type.
        dest.writeList(this.getDataValues());
    }
}
