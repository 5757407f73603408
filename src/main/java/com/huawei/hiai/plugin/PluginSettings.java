/*
 * Singleton holder whose getPluginNames always returns an empty Optional, so callers always get no
 * plugin names from it.
 */
package com.huawei.hiai.plugin;

import java.util.List;
import java.util.Optional;

public class PluginSettings {

    private PluginSettings() {
    }

    private static final class SingletonHolder {
        private static final PluginSettings INSTANCE = new PluginSettings();
    }

    public static PluginSettings getInstance() {
        return PluginSettings.SingletonHolder.INSTANCE;
    }

    public Optional<List<String>> getPluginNames() {
        return Optional.empty();
    }
}
