/*
 * Represents a table element in the data XML; TableParser never reads these fields and only walks
 * down to the table's records, while Lombok generates the accessors.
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
 * Table of the table data xml
 *
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class Table extends Parsable {
    private String tableName;

    private String versionCode;
}
