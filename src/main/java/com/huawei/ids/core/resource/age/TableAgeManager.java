/*
 * Builds the list of ageing SQL statements from the current configuration's table-age entries. It
 * produces one statement per entry in list order via TableAgeMethod, and returns an empty list
 * when the config list is null or empty.
 */
package com.huawei.ids.core.resource.age;

import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.resource.config.bean.TableAgeConfig;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 数据库老化管理器
 *
 **/
public class TableAgeManager {
    private static final String TAG = "TableAgeManager";

    /**
     * 获取老化sql列表
     *
     * @return List<String>
     */
    public List<String> getAgeSql() {
        List<TableAgeConfig> ageConfig =
            ConfigManager.getInstance().getCurrentConfig().getTableAgeConfig();
        if (ageConfig == null || ageConfig.isEmpty()) {
            Logger.info(TAG, "table age config is empty");
            return Collections.emptyList();
        }
        return ageConfig.stream().map(TableAgeMethod::getAgeSql).collect(Collectors.toList());
    }
}
