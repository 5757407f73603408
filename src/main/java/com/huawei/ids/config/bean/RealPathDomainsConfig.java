/*
 * Wraps a list of domain strings read from JSON under the key "domains". isValid accepts the list
 * only when it is non-null, non-empty and free of empty strings.
 */
package com.huawei.ids.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * realPath 相关的domain列表
 */
public class RealPathDomainsConfig implements Config {
    @SerializedName("domains")
    private List<String> domains;

    public RealPathDomainsConfig() {
        this.domains = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RealPathDomainsConfig)) {
            return false;
        }
        RealPathDomainsConfig that = (RealPathDomainsConfig) o;
        return Objects.equals(domains, that.domains);
    }

    public List<String> getDomains() {
        return domains;
    }

    @Override
    public int hashCode() {
        return Objects.hash(domains);
    }

    @Override
    public boolean isValid() {
        // The checks run in order, so a null list returns false before isEmpty is reached. The
        // default empty list fails, ["a", ""] fails, and a null element makes String::isEmpty
        // throw NullPointerException.
        return ((domains != null) && !domains.isEmpty() && domains.stream().noneMatch(String::isEmpty));
    }

    /**
     * The caller's list is stored by reference, so later edits to it change this config.
     */
    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    @Override
    public String toString() {
        return "RealPathDomainsConfig{" + "domains=" + domains + '}';
    }
}
