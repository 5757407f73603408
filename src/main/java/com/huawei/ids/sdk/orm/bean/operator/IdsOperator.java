package com.huawei.ids.sdk.orm.bean.operator;

import android.os.Parcelable;

/**
 * An ORM query operator: its id crosses the parcel, its SQL text builds the statement.
 */
public interface IdsOperator extends Parcelable {
    /**
     * operator id
     *
     * @return id
     */
    int getOperatorId();

    /**
     * SQL text of the operator
     *
     * @return sql text
     */
    String getSqlOperator();
}
