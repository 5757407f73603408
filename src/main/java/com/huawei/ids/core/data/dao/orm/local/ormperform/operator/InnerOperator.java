/*
 * Enumerates SQL fragments the ORM splices into queries, each with a numeric id that serves as its
 * parcel form. writeToParcel writes only the id, and CREATOR reads it back through getEnumById, so
 * any id not listed maps to ERROR.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.operator;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.sdk.orm.bean.operator.IdsOperator;

/**
 * Use to define the search operators used inside the orm framework.
 */
public enum InnerOperator implements IdsOperator {
    // Error Enum
    ERROR(-1, " ERROR"),

    // ORDER BY
    ORDER_BY(0, " ORDER BY "),

    // LIMIT
    LIMIT(1, " LIMIT "),

    // OFFSET
    OFFSET(2, " OFFSET "),

    // FIELD_SEPARATOR
    MULTI_FIELD_SEPARATOR(3, ","),

    // FILTER_EMPTY
    FILTER_EMPTY(4, "1==1"),

    // BLANK_SPACE
    BLANK_SPACE(6, " ");

    public static final Parcelable.Creator<InnerOperator> CREATOR = new Parcelable.Creator<InnerOperator>() {
        @Override
        public InnerOperator createFromParcel(Parcel in) {
            int operatorId = in.readInt();
            IdsOperator operator = getEnumById(operatorId);
            // getEnumById returns the IdsOperator interface type, so the result is narrowed here,
            // with ERROR as the fallback.
            return operator instanceof InnerOperator ? (InnerOperator) operator : ERROR;
        }

        @Override
        public InnerOperator[] newArray(int size) {
            return new InnerOperator[size];
        }
    };

    private final int operatorId;
    private final String sqlOperator;

    InnerOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * get IdsOperatorEnum by id
     *
     * @param id id
     * @return the corresponding IdsOperatorEnum value
     */
    public static IdsOperator getEnumById(int id) {
        // Linear scan over all constants; the ids are distinct, so at most one matches. The ids
        // skip 5, so getEnumById(5) returns ERROR.
        for (IdsOperator desIdsOperator : values()) {
            if (desIdsOperator.getOperatorId() == id) {
                return desIdsOperator;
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
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written; reading 0 back through CREATOR yields ORDER_BY.
        dest.writeInt(getOperatorId());
    }
}
