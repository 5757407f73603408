/*
 * Carries one relational-database request across a Parcel as three parts: the common calling data,
 * the value rows and the search criteria. The parts are set through the nested Builder or read
 * back from a parcel. writeToParcel and the parcel constructor must handle the three parts in the
 * same order. Writing requires the stored calling data and criteria to be the parcelable
 * IdsCommonData and SearchCriteria subclasses.
 */
package com.huawei.ids.sdk.rdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.rdb.RdbCallingData;
import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;
import com.huawei.ids.sdk.IdsCommonData;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.List;
import java.util.Map;

/**
 * IdsRdbCommonData
 */
public class IdsRdbCommonData extends RdbCallingData implements Parcelable {
    /**
     * Used by Android to rebuild the object from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<IdsRdbCommonData> CREATOR =
            new Parcelable.Creator<IdsRdbCommonData>() {
        @Override
        public IdsRdbCommonData createFromParcel(Parcel parcel) {
            return new IdsRdbCommonData(parcel);
        }

        @Override
        public IdsRdbCommonData[] newArray(int size) {
            return new IdsRdbCommonData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected IdsRdbCommonData(Parcel parcel) {
        // Reads in write order: calling data first, then the value list, then the criteria; the
        // calling data is resolved with IdsCommonData's class loader.
        setCallingData((CommonCallingData) parcel.readParcelable(IdsCommonData.class.getClassLoader()));
        setValues(parcel.readArrayList(getClass().getClassLoader()));
        setSearchCriteria((SearchCriteriaCore) parcel.readParcelable(getClass().getClassLoader()));
    }

    /**
     * Stores the three builder fields as references; any of them is null if its matching setter
     * was never called.
     */
    private IdsRdbCommonData(Builder builder) {
        setCallingData(builder.idsCommonData);
        setValues(builder.values);
        setSearchCriteria(builder.searchCriteria);
    }

    /**
     * Builder
     */
    public static class Builder {
        private IdsCommonData idsCommonData;

        private SearchCriteria searchCriteria;

        private List<Map<String, Object>> values;

        /**
         * @param idsCommonData idsCommonData
         * @return Builder
         */
        public Builder setIdsCommonData(IdsCommonData idsCommonData) {
            this.idsCommonData = idsCommonData;
            return this;
        }

        /**
         * @param searchCriteria searchCriteria
         * @return Builder
         */
        public Builder setSearchCriteria(SearchCriteria searchCriteria) {
            this.searchCriteria = searchCriteria;
            return this;
        }

        /**
         * @param values values
         * @return Builder
         */
        public Builder setValues(List<Map<String, Object>> values) {
            this.values = values;
            return this;
        }

        /**
         * @return IdsRdbCommonData
         */
        public IdsRdbCommonData build() {
            return new IdsRdbCommonData(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CommonCallingData data = getCallingData();
        // The inherited getter is typed as CommonCallingData, so the type is checked before the
        // cast to the parcelable IdsCommonData; the criteria get the same check below.
        Assert.isTrue(data instanceof IdsCommonData, "should be IdsCommonData");
        dest.writeParcelable((IdsCommonData) data, flags);
        // The value maps go through writeList, so each map value must be a type that Parcel can
        // write.
        dest.writeList(getValues());
        SearchCriteriaCore criteria = getSearchCriteria();
        Assert.isTrue(criteria instanceof SearchCriteria, "should be SearchCriteria");
        dest.writeParcelable((SearchCriteria) criteria, flags);
    }
}
