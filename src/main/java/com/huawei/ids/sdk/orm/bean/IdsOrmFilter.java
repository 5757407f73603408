package com.huawei.ids.sdk.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.sdk.orm.bean.operator.IdsOperator;
import com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType;

import java.io.Serializable;

/**
 * This class represent the filter a request to deliver in database.
 *
 * @param <T> The type of value in this filter.
 */
public class IdsOrmFilter<T> implements Parcelable {
    private static final String TAG = "IdsOrmFilter";

    private IdsOperatorType idsOperatorType;

    private String column;

    private IdsOperator operator;

    private Class valueType;

    private T value;

    private IdsOrmFilter() {}

    /**
     * Create a top-level filter which has two element.
     *
     * @param column The column of filter.
     * @param operator The operator of filter.
     * @param value The value of filter.
     */
    public IdsOrmFilter(String column, IdsOperator operator, T value) {
        // Both other constructors delegate here and then overwrite this type, so each overwrite
        // must come after the this(...) call.
        this.idsOperatorType = IdsOperatorType.TWO_ELEMENT_OPERATOR;
        this.column = column;
        this.operator = operator;
        this.value = value;
        // The value type comes from the value's runtime class. A null value leaves valueType null,
        // and a null Class is what writeToParcel then sends.
        if (value != null) {
            this.valueType = value.getClass();
        }
    }

    /**
     * Create a filter which only has an operator.
     *
     * @param operator The operator of this filter.
     */
    public IdsOrmFilter(IdsOperator operator) {
        this(null, operator, null);
        this.idsOperatorType = IdsOperatorType.NO_ELEMENT_OPERATOR;
    }

    /**
     * Create a sort order filter for a column.
     *
     * @param column The column of filter.
     * @param operator The operator of filter.
     */
    public IdsOrmFilter(String column, IdsOperator operator) {
        this(column, operator, null);
        this.idsOperatorType = IdsOperatorType.SORT_ORDER_OPERATOR;
    }

    /**
     * The read order must match writeToParcel: operator type, column, operator, value type, value.
     */
    protected IdsOrmFilter(Parcel in) {
        this.idsOperatorType = in.readParcelable(IdsOperatorType.class.getClassLoader());
        this.column = in.readString();
        this.operator = in.readParcelable(IdsOperator.class.getClassLoader());
        Serializable seriType = in.readSerializable();
        if (seriType instanceof Class) {
            this.valueType = (Class) seriType;
        } else {
            // When no Class was written (null value), this filter's own class is used. readValue
            // then gets a class loader, and getValueType reports IdsOrmFilter instead of null
            // after the round trip.
            this.valueType = getClass();
        }
        Object valueTmp = in.readValue(this.valueType.getClassLoader());
        if (valueTmp != null) {
            this.value = (T) valueTmp;
        }
    }

    public static final Creator<IdsOrmFilter> CREATOR = new Creator<IdsOrmFilter>() {
        @Override
        public IdsOrmFilter createFromParcel(Parcel in) {
            return new IdsOrmFilter(in);
        }

        @Override
        public IdsOrmFilter[] newArray(int size) {
            return new IdsOrmFilter[size];
        }
    };

    public String getColumn() {
        return this.column;
    }

    public IdsOperatorType getIdsOperatorType() {
        return this.idsOperatorType;
    }

    public IdsOperator getOperator() {
        return this.operator;
    }

    public T getValue() {
        return this.value;
    }

    public Class getValueType() {
        return this.valueType;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setIdsOperatorType(IdsOperatorType idsOperatorType) {
        this.idsOperatorType = idsOperatorType;
    }

    public void setOperator(IdsOperator operator) {
        this.operator = operator;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setValueType(Class valueType) {
        this.valueType = valueType;
    }

    @Override
    public String toString() {
        return "IdsOrmFilter(idsOperatorType=" + this.getIdsOperatorType() + ", column=" + this.getColumn() + ", operator=" + this.getOperator() + ", valueType=" + this.getValueType() + ", value=" + this.getValue() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor, which reads the fields back
     * positionally.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.idsOperatorType, i);
        parcel.writeString(this.column);
        parcel.writeParcelable(this.operator, i);
        parcel.writeSerializable(this.valueType);
        parcel.writeValue(this.value);
    }
}
