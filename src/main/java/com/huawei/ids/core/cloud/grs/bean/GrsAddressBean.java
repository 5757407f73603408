/*
 * Gson-mapped entry of a service's "servings" array, pairing a group id with addresses keyed by
 * service key. Defaults apply when a JSON field is absent, but an explicit null replaces them, so
 * GrsConfigParser checks for null.
 */
package com.huawei.ids.core.cloud.grs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * grs address file bean
 *
 */
public class GrsAddressBean {
    @SerializedName("countryOrAreaGroup")
    private String countryOrAreaGroup = "";

    @SerializedName("addresses")
    private Map<String, String> addressesMap = new HashMap<>();

    public Map<String, String> getAddressesMap() {
        return addressesMap;
    }

    public String getCountryOrAreaGroup() {
        return countryOrAreaGroup;
    }

    public void setAddressesMap(Map<String, String> addressesMap) {
        this.addressesMap = addressesMap;
    }

    public void setCountryOrAreaGroup(String countryOrAreaGroup) {
        this.countryOrAreaGroup = countryOrAreaGroup;
    }
}
