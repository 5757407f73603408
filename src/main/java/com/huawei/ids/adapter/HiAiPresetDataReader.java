/*
 * Fills in the preset-data hook by having PremadeResourceUtil read its premade resources into the
 * database.
 */
package com.huawei.ids.adapter;

import com.huawei.hiai.plugin.update.silent.PremadeResourceUtil;
import com.huawei.ids.core.data.utils.PresetDataReader;

/**
 * 预置数据读取
 */
public class HiAiPresetDataReader extends PresetDataReader {
    @Override
    public void readPresetData() {
        PremadeResourceUtil.readPremadeResToDatabase();
    }
}
