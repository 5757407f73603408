/*
 * Maps each ORM operation to its operation string and back.
 */
package com.huawei.ids.sdk.orm.bean.operator;

/**
 * The ORM operations, by the operation string a caller passes as the provider call's argument.
 */
public enum IdsOrmMethod {
    INSERT("insert"),

    DELETE("delete"),

    UPDATE("update"),

    QUERY_LIST("queryList"),

    QUERY_COUNT("queryCount"),

    ERROR("error");

    private final String ormMethodString;

    IdsOrmMethod(String ormMethodString) {
        this.ormMethodString = ormMethodString;
    }

    public String getOrmMethodString() {
        return ormMethodString;
    }

    /**
     * the method of an operation string
     *
     * @param methodString operation string
     * @return the method, ERROR when none matches
     */
    public static IdsOrmMethod getEnumByMethodString(String methodString) {
        // Matching uses exact, case-sensitive equals. "queryList" gives QUERY_LIST and "QueryList"
        // gives ERROR. null also gives ERROR, because equals(null) is false, and the string
        // "error" itself returns ERROR too.
        for (IdsOrmMethod method : values()) {
            if (method.ormMethodString.equals(methodString)) {
                return method;
            }
        }
        return ERROR;
    }
}
