/*
 * Gson-bound country-or-area group from the route config, holding its id and the region codes it
 * covers. Fields default to an empty list or empty strings, so keys absent from the JSON read as
 * empty rather than null.
 */
package com.huawei.hiai.hiaid.hiaid.galnorix;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryGroup {
    /**
     * 客户所属区域列表
     */
    @SerializedName("countriesOrAreas")
    private List<String> countriesOrAreas = new ArrayList<>();

    /**
     * 与服务对应地址所关联的客户所属区域Id
     */
    @SerializedName("id")
    private String id = "";

    @SerializedName("description")
    private String description = "";

    @SerializedName("name")
    private String name = "";

    /**
     * 获取客户所属区域列表
     *
     * 返回 客户所属区域列表
     */
    public List<String> getCountriesOrAreas() {
        // The live list is returned, and GrsRouteResolver.findGroupId matches codes against it.
        return countriesOrAreas;
    }

    /**
     * 获取与服务对应地址所关联的客户所属区域Id
     *
     * 返回 与服务对应地址所关联的客户所属区域Id
     */
    public String getId() {
        return id;
    }
}
