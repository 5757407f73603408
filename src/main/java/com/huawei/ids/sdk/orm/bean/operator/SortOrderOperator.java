/*
 * Lists the sort orders of the ORM filter language. Each constant carries an id and its SQL text.
 * Only the id is parcelled, and getEnumById turns it back into the constant.
 */
package com.huawei.ids.sdk.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sort orders of a sorting filter; the column goes before the text.
 */
public enum SortOrderOperator implements IdsOperator {
    /**
     * Every SQL text starts with a space, so it can follow the column name directly. For example,
     * column tm with DESC reads "tm DESC".
     */
    ERROR(-1, " ERROR"),

    ASC(0, " ASC"),

    DESC(1, " DESC");

    /**
     * Only the id crosses the parcel; an unknown id comes back as ERROR.
     */
    public static final Parcelable.Creator<SortOrderOperator> CREATOR = new Parcelable.Creator<SortOrderOperator>() {
        @Override
        public SortOrderOperator createFromParcel(Parcel in) {
            return getEnumById(in.readInt());
        }

        @Override
        public SortOrderOperator[] newArray(int size) {
            return new SortOrderOperator[size];
        }
    };

    private final int operatorId;

    private final String sqlOperator;

    SortOrderOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * the operator of an id
     *
     * @param id id
     * @return the operator, ERROR when none has the id
     */
    public static SortOrderOperator getEnumById(int id) {
        // Scans all three constants: 0 gives ASC and 9 gives ERROR. Ids must stay unique, because
        // the first match wins.
        for (SortOrderOperator operator : values()) {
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
        // Writes only the id, which the creator reads back through getEnumById.
        dest.writeInt(operatorId);
    }
}
