/*
 * Describes one resource by a numeric origin id, a path and a real path, which Gson maps to keys
 * matching the field names. A new instance starts with originId 0 and both paths null until the
 * setters run.
 */
package com.huawei.ids.sdk.kv.bean;

import com.google.gson.annotations.SerializedName;

public class ResMetaQueryValue {
    @SerializedName("originId")
    private long originId;
    @SerializedName("resPath")
    private String resPath;
    @SerializedName("resRealPath")
    private String resRealPath;

    public ResMetaQueryValue() {
    }

    public long getOriginId() {
        return this.originId;
    }

    public String getResPath() {
        return this.resPath;
    }

    public String getResRealPath() {
        return this.resRealPath;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public void setResRealPath(String resRealPath) {
        this.resRealPath = resRealPath;
    }
}
