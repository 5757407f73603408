/*
 * Reports what a query found for one resource: resId, a result code, a modelPath string and a list
 * of uri strings. The Parcel constructor, used by CREATOR, reads the fields in the order
 * writeToParcel writes them, so the two must change together.
 */
package com.huawei.hiai.pdk.aimodel.oucmodel;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * ModelQueryResult: the values one request or result carries across the binder.
 */
public class ModelQueryResult implements Parcelable {
    public static final Creator<ModelQueryResult> CREATOR = new Creator<ModelQueryResult>() {
        @Override
        public ModelQueryResult createFromParcel(Parcel in) {
            return new ModelQueryResult(in);
        }

        @Override
        public ModelQueryResult[] newArray(int size) {
            return new ModelQueryResult[size];
        }
    };

    private String resId;
    private int resultCode;
    private String modelPath;
    private List<String> uri;

    public ModelQueryResult() {
    }

    protected ModelQueryResult(Parcel in) {
        resId = in.readString();
        resultCode = in.readInt();
        modelPath = in.readString();
        // createStringArrayList pairs with writeStringList. A null uri list is written as a marker
        // and read back as null, so getUri can return null after a transfer.
        uri = in.createStringArrayList();
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public List<String> getUri() {
        return uri;
    }

    /**
     * setUri keeps the caller's list itself, so later changes the caller makes to that list also
     * show up here.
     */
    public void setUri(List<String> uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeInt(resultCode);
        dest.writeString(modelPath);
        dest.writeStringList(uri);
    }
}
