/*
 * Stand-in for the platform data service's query: a record class and the field values to match.
 */
package com.huawei.nb.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {
    private final Class<?> entityClass;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    private Query(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public static Query select(Class<?> entityClass) {
        return new Query(entityClass);
    }

    public Query equalTo(String field, Object value) {
        equalTo.put(field, value);
        return this;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    /**
     * True when each named field of the record (read through its getter) equals the value asked.
     */
    public boolean matches(Object record) {
        for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
            String name = entry.getKey();
            try {
                Object value = record.getClass()
                    .getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(record);
                if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
                    return false;
                }
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }
        return true;
    }
}
