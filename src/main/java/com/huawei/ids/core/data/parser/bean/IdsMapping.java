/*
 * Listed first among the parsable types for both XML files and holds only a version string; Lombok
 * supplies accessors, equality and constructors.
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
 * parsed result of data file
 *
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class IdsMapping extends Parsable {
    private String version;
}
