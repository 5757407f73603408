/*
 * Defines the AND and OR joiners, plus ERROR, each with an id and the SQL text it contributes;
 * every text starts with a space. getEnumById maps an id back to its constant, and CREATOR uses it
 * on the read side.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Operators that join two filters.
 * Old-interface form, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
public enum NoElementOperator implements IdsOperator {
    ERROR(-1, " ERROR"),

    AND(0, " AND"),

    OR(1, " OR");

    /**
     * Only the id crosses the parcel; an unknown id comes back as ERROR.
     */
    public static final Parcelable.Creator<NoElementOperator> CREATOR = new Parcelable.Creator<NoElementOperator>() {
        @Override
        public NoElementOperator createFromParcel(Parcel in) {
            return getEnumById(in.readInt());
        }

        @Override
        public NoElementOperator[] newArray(int size) {
            return new NoElementOperator[size];
        }
    };

    private final int operatorId;

    private final String sqlOperator;

    NoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * the operator of an id
     *
     * @param id id
     * @return the operator, ERROR when none has the id
     */
    public static NoElementOperator getEnumById(int id) {
        // A linear scan over three constants. For example, id 1 returns OR and id 5 returns ERROR;
        // ERROR's own id is -1, so reading -1 also returns ERROR.
        for (NoElementOperator operator : values()) {
            if (operator.operatorId == id) {
                return operator;
            }
        }
        return ERROR;
    }

    @Override
    public int getOperatorId() {
        return operatorId;
    }

    @Override
    public String getSqlOperator() {
        return sqlOperator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The SQL text is not sent; the receiving side gets it from the constant that getEnumById
        // finds.
        dest.writeInt(operatorId);
    }
}
