/*
 * Gson-mapped entry of the configuration's "services" array. The name selects the service, the
 * groups map country or area codes to group ids, and the servings map group ids to addresses.
 * getTargetGrsService returns an all-default instance for an unknown name.
 */
package com.huawei.ids.core.cloud.grs.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.hiaid.hiaid.galnorix.CountryGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * grs service bean
 *
 */
public class GrsServiceBean {
    @SerializedName("name")
    private String name = "";

    @SerializedName("routeBy")
    private String routeBy = "";

    @SerializedName("servings")
    private List<GrsAddressBean> servingsList = new ArrayList<>();

    @SerializedName("countryOrAreaGroups")
    private List<CountryGroup> countryOrAreaGroupsList = new ArrayList<>();

    public List<CountryGroup> getCountryOrAreaGroupsList() {
        return countryOrAreaGroupsList;
    }

    public String getName() {
        return name;
    }

    public String getRouteBy() {
        return routeBy;
    }

    public List<GrsAddressBean> getServingsList() {
        return servingsList;
    }

    public void setCountryOrAreaGroupsList(List<CountryGroup> countryOrAreaGroupsList) {
        this.countryOrAreaGroupsList = countryOrAreaGroupsList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteBy(String routeBy) {
        this.routeBy = routeBy;
    }

    public void setServingsList(List<GrsAddressBean> servingsList) {
        this.servingsList = servingsList;
    }
}
