/*
 * Pairs a standard value type's name with its regular expression. Both are fixed at construction,
 * and only the pattern is read back, through getPattern.
 */
package com.huawei.ids.core.data.datastructure.standard.userprofile;

import java.util.regex.Pattern;

/**
 * 标准值定义
 *
 */
public class StandardDefinition {
    private final String typeName;

    private final Pattern pattern;

    public StandardDefinition(String typeName, Pattern pattern) {
        this.typeName = typeName;
        this.pattern = pattern;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
