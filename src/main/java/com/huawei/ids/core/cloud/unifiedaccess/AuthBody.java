package com.huawei.ids.core.cloud.unifiedaccess;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 客户端鉴权请求body
 *
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthBody {
    /**
     * access key
     */
    private String ak;

    /**
     * security key
     */
    private String sk;
}
