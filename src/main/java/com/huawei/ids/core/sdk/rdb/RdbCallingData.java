/*
 * Root of a relational-database request, holding a CommonCallingData, a list of row values and a
 * SearchCriteriaCore. The caller, extension, package name, request id and table name getters read
 * through to callingData. They need callingData to be non-null, and the no-args constructor and
 * the builder ensure that.
 */
package com.huawei.ids.core.sdk.rdb;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * 关系数据库的请求类root节点
 *
 **/
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RdbCallingData implements Packable {

    /**
     * The no-args constructor and Lombok's builder keep this default. The all-args constructor
     * stores whatever is passed.
     */
    @Builder.Default
    private CommonCallingData callingData = new CommonCallingData();

    /**
     * Each map pairs string keys with values of any type; the class does not inspect them.
     */
    private List<Map<String, Object>> values;

    private SearchCriteriaCore searchCriteria;

    /**
     * Passing null to setCallingData or to the all-args constructor makes this getter and the four
     * others like it throw NullPointerException.
     */
    public String getCaller() {
        return callingData.getCaller();
    }

    public CommonCallingData getCallingData() {
        return callingData;
    }

    public String getExtension() {
        return callingData.getExtension();
    }

    public String getPackageName() {
        return callingData.getPackageName();
    }

    public String getRequestId() {
        return callingData.getRequestId();
    }

    public String getTableName() {
        return callingData.getTableName();
    }

    public void setCallingData(CommonCallingData callingData) {
        this.callingData = callingData;
    }

}
