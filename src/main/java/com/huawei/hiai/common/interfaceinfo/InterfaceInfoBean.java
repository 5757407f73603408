/*
 * Gson fills these fields by reflection from the JSON keys named in @SerializedName, so the key
 * name lands in interfaceName; the getters only read the parsed values.
 */
package com.huawei.hiai.common.interfaceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the interface_info.json asset.
 */
public class InterfaceInfoBean {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String interfaceName;

    @SerializedName("childType")
    private String childType;

    @SerializedName("eventId")
    private String eventId;

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getChildType() {
        return childType;
    }

    public String getEventId() {
        return eventId;
    }
}
