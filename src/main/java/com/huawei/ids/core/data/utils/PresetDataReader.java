package com.huawei.ids.core.data.utils;

/**
 * preset data reader
 *
 */
public class PresetDataReader {
    /**
     * read preset data
     *
     */
    public void readPresetData() {
    }
}
