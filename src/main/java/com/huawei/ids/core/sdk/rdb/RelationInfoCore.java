/*
 * One condition of a relational query: a field name, a value, and a relation string saying how the
 * two are compared. The explicit accessors read and write the three fields directly, next to the
 * Lombok builder and constructors.
 */
package com.huawei.ids.core.sdk.rdb;

import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 关系数据库的查询条件类
 *
 **/
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationInfoCore implements Packable {

    private String fieldName;

    /**
     * Typed as Object so any value can be carried; no type check is made against the field.
     */
    private Object value;

    /**
     * 查询的方式
     */
    private String relation;

    public String getFieldName() {
        return fieldName;
    }

    public String getRelation() {
        return relation;
    }

    public Object getValue() {
        return value;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
