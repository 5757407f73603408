/*
 * Holds one cached KV entry, with its key name, value, version and absolute expiry time.
 */
package com.huawei.ids.core.data.dao.kv.cache.manager;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CacheData {
    private String name;
    private String value;
    private long expiredTime; // absolute expiry time in millis, 0 means no expiry
    private int version;
}
