/*
 * Names the arity kinds of ORM filter operators. Each kind has a fixed int value, and that value
 * is the only thing written to a parcel.
 */
package com.huawei.ids.sdk.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of an ORM filter, which decides how its operator is turned into SQL.
 */
public enum IdsOperatorType implements Parcelable {
    /**
     * -1 is a value no other constant uses. Because the creator matches by value, a parcelled -1
     * also comes back as ERROR.
     */
    ERROR(-1),

    NO_ELEMENT_OPERATOR(0),

    ONE_ELEMENT_OPERATOR(1),

    TWO_ELEMENT_OPERATOR(2),

    SORT_ORDER_OPERATOR(3);

    /**
     * Only the type value crosses the parcel; an unknown value comes back as ERROR.
     */
    public static final Parcelable.Creator<IdsOperatorType> CREATOR = new Parcelable.Creator<IdsOperatorType>() {
        @Override
        public IdsOperatorType createFromParcel(Parcel in) {
            // Scans the five constants in a line: 2 comes back as TWO_ELEMENT_OPERATOR and 7 as
            // ERROR. Only the equal int ties the two sides together, so the values must stay
            // distinct.
            int type = in.readInt();
            for (IdsOperatorType operatorType : values()) {
                if (operatorType.sqlOperatorType == type) {
                    return operatorType;
                }
            }
            return ERROR;
        }

        @Override
        public IdsOperatorType[] newArray(int size) {
            return new IdsOperatorType[size];
        }
    };

    private final int sqlOperatorType;

    IdsOperatorType(int sqlOperatorType) {
        this.sqlOperatorType = sqlOperatorType;
    }

    public int getSqlOperatorType() {
        return sqlOperatorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sqlOperatorType);
    }
}
