/*
 * Lists the domain names for the real-path configuration, read from JSON by Gson.
 */
package com.huawei.ids.core.resource.config.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * 真实路径domain配置
 */
@Data
@NoArgsConstructor
public class RealPathDomainsConfig implements Config {
    /**
     * domain列表
     */
    @SerializedName("domains")
    private List<String> domains = new ArrayList<>();

    @Override
    public boolean isValid() {
        // A null or empty list fails, as does any entry equal to the empty string, while a
        // whitespace-only entry such as " " passes. The default empty list therefore makes a new
        // instance invalid.
        return domains != null && !domains.isEmpty() && domains.stream().noneMatch(String::isEmpty);
    }
}
