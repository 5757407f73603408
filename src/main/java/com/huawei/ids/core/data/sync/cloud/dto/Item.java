/*
 * Describes one table's sync payload: the table, id type, device type and direction, plus key maps
 * and a Records block of row data. Lombok generates getters, setters, toString, a no-arg
 * constructor and a builder for both Item and the nested Records.
 */
package com.huawei.ids.core.data.sync.cloud.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class Item {

    private String tableName;

    private String syncIdType;

    private String deviceType;

    private String syncDirection;

    private List<Map<String, Object>> syncKeys;

    private Records records;

    @Builder
    public Item(String tableName, String syncIdType, String deviceType, String syncDirection,
        List<Map<String, Object>> syncKeys, Records records) {
        this.tableName = tableName;
        this.syncIdType = syncIdType;
        this.deviceType = deviceType;
        this.syncDirection = syncDirection;
        this.syncKeys = syncKeys;
        this.records = records;
    }

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    public static class Records {

        private List<String> fieldNames;

        private List<List<Object>> values;

        private List<String> changeTypes;

        @Builder
        public Records(List<String> fieldNames, List<List<Object>> values, List<String> changeTypes) {
            this.fieldNames = fieldNames;
            this.values = values;
            this.changeTypes = changeTypes;
        }
    }

}
