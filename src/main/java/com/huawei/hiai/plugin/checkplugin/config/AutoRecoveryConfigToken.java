package com.huawei.hiai.plugin.checkplugin.config;

import com.google.gson.reflect.TypeToken;

/**
 * token to parse AutoRecoveryConfig model.
 */
class AutoRecoveryConfigToken extends TypeToken<AutoRecoveryConfig> {
}
