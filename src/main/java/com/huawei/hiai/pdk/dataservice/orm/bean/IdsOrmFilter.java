/*
 * Carries one ORM filter term across a binder call: the operator kind, the column, the operator
 * itself and an operand value. The four fields cross the parcel in one fixed order that the
 * constructor and writeToParcel share.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of an ORM filter, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsOrmFilter implements Parcelable {
    public static final Parcelable.Creator<IdsOrmFilter> CREATOR = new Parcelable.Creator<IdsOrmFilter>() {
        @Override
        public IdsOrmFilter createFromParcel(Parcel in) {
            return new IdsOrmFilter(in);
        }

        @Override
        public IdsOrmFilter[] newArray(int size) {
            return new IdsOrmFilter[size];
        }
    };

    private IdsOperatorType idsOperatorType;

    private String column;

    private IdsOperator idsOperator;

    private Object value;

    protected IdsOrmFilter(Parcel in) {
        idsOperatorType = in.readParcelable(IdsOperatorType.class.getClassLoader());
        column = in.readString();
        // idsOperator is declared as the IdsOperator interface. writeParcelable stores the
        // concrete enum's class name, and readParcelable uses that name to pick the enum's
        // CREATOR, which reads back just the operator id.
        idsOperator = in.readParcelable(IdsOperator.class.getClassLoader());
        // value is written with writeValue, so it must be a type Parcel can marshal; writeValue
        // throws a RuntimeException on any other type.
        value = (Object) in.readValue(IdsOrmFilter.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(idsOperatorType, flags);
        dest.writeString(column);
        dest.writeParcelable(idsOperator, flags);
        dest.writeValue(value);
    }
}
