/*
 * Carries a status code and zero or more rows, each row a map from name to value, as a common
 * response.
 */
package com.huawei.ids.core.sdk;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 通用返回结果
 */
@Getter
@Setter
@NoArgsConstructor
@Builder
public class CommonResponseData {
    /**
     * 状态码
     */
    private IdsStatusCode statusCode;

    /**
     * 数据，支持一／多行数据
     */
    private List<Map<String, Object>> dataValues;

    public CommonResponseData(IdsStatusCode statusCode, List<Map<String, Object>> dataValues) {
        this.statusCode = statusCode;
        this.dataValues = dataValues;
    }

    public CommonResponseData(IdsStatusCode statusCode) {
        // Rows default to an immutable empty list, so this constructor gives no rows rather than
        // null.
        this(statusCode, Collections.emptyList());
    }
}
