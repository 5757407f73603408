/*
 * Gives each single-value comparison a numeric id and an SQL fragment that begins with a space, so
 * the fragment can be appended right after a column name. Each side of a binder call turns the id
 * back into a constant with getEnumById, so both sides must share the same id table.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comparisons of a column with one value; each text carries exactly one placeholder.
 * Old-interface form, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
public enum TwoElementOperator implements IdsOperator {
    /**
     * Only getEnumById returns this, for any id that no other constant uses. Its text holds no
     * "?", so it binds no value.
     */
    ERROR(-1, " ERROR"),

    /**
     * For a column "age", appending this gives "age = ?", and the compared value is bound to the
     * placeholder separately.
     */
    EQUAL(0, " = ?"),

    NOT_EQUAL(1, " != ?"),

    GREATER_OR_EQUAL(2, " >= ?"),

    SMALLER_OR_EQUAL(3, " <= ?"),

    GREATER_THAN(4, " > ?"),

    SMALLER_THAN(5, " < ?");

    /**
     * Only the id crosses the parcel; an unknown id comes back as ERROR.
     */
    public static final Parcelable.Creator<TwoElementOperator> CREATOR = new Parcelable.Creator<TwoElementOperator>() {
        @Override
        public TwoElementOperator createFromParcel(Parcel in) {
            return getEnumById(in.readInt());
        }

        @Override
        public TwoElementOperator[] newArray(int size) {
            return new TwoElementOperator[size];
        }
    };

    private final int operatorId;

    private final String sqlOperator;

    /**
     * Ids and texts are fixed per constant, so an id keeps its meaning across processes as long as
     * this table is unchanged.
     */
    TwoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * the operator of an id
     *
     * @param id id
     * @return the operator, ERROR when none has the id
     */
    public static TwoElementOperator getEnumById(int id) {
        // Scans the constants in declaration order. For example, id 3 returns SMALLER_OR_EQUAL,
        // and id 9 matches nothing and falls through to ERROR.
        for (TwoElementOperator operator : values()) {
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
        // createFromParcel reads back exactly one int, so anything more written here would need a
        // matching read there.
        dest.writeInt(operatorId);
    }
}
