/*
 * Pairs a resource metadata query value with an integer data version. Both are set through the
 * constructor or the setters, and neither is checked for null; the class has no toString of its
 * own.
 */
package com.huawei.ids.sdk.kv.bean;

public class ResMetaDataValues {
    private ResMetaQueryValue resMetaQueryValue;

    private int dataVersion;

    public ResMetaDataValues(ResMetaQueryValue resMetaQueryValue,int dataVersion){
        this.resMetaQueryValue=resMetaQueryValue;
        this.dataVersion=dataVersion;
    }

    public int getDataVersion() {
        return this.dataVersion;
    }

    public ResMetaQueryValue getResMetaQueryValue() {
        return this.resMetaQueryValue;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setResMetaQueryValue(ResMetaQueryValue resMetaQueryValue) {
        this.resMetaQueryValue = resMetaQueryValue;
    }
}
