/*
 * Holds one data row, with accessors and constructors from Lombok; TableParser groups rows by
 * tableName, so that field decides which list in TableDataManager the record joins.
 */
package com.huawei.ids.core.data.parser.bean;

import com.huawei.ids.core.base.parser.Parsable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Record of table data
 *
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class Record extends Parsable {
    private String tableName;

    private String packageName;

    private String authorityValue;
}
