/*
 * Gson-bound entry for one service in the route config: its name, its country-or-area groups, and
 * its servings that map each group to addresses. routeBy is bound but has no getter, and the lists
 * default to empty.
 */
package com.huawei.hiai.hiaid.hiaid.galnorix;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RouteConfig {
    @SerializedName("name")
    private String name = "";

    @SerializedName("routeBy")
    private String routeBy = "";

    @SerializedName("servings")
    private List<GrsAddress> servings = new ArrayList<>();

    @SerializedName("countryOrAreaGroups")
    private List<CountryGroup> countryOrAreaGroups = new ArrayList<>();

    public List<CountryGroup> getCountryOrAreaGroups() {
        return countryOrAreaGroups;
    }

    public String getName() {
        return name;
    }

    public List<GrsAddress> getServings() {
        return servings;
    }
}
