/*
 * One serving entry of a route config: the id of the country-or-area group it serves, and a map
 * from key to address that GrsRouteResolver.findAddress looks up.
 */
package com.huawei.hiai.hiaid.hiaid.galnorix;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class GrsAddress {
    @SerializedName("countryOrAreaGroup")
    private String countryOrAreaGroup = "";
    @SerializedName("addresses")
    private Map<String, String> addresses = new HashMap<>();

    public Map<String, String> getAddresses() {
        return addresses;
    }

    public String getCountryOrAreaGroup() {
        return countryOrAreaGroup;
    }
}
