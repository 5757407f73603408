package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcelable;

/**
 * An ORM query operator: its id crosses the parcel, its SQL text builds the statement.
 * Old-interface form, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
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
