/*
 * Part of the platform data service stand-in: the service's tables, kept in memory.
 */
package com.huawei.nb.client;

import com.huawei.nb.model.aimodel.AiModel;
import com.huawei.nb.model.coordinator.CoordinatorSwitch;
import com.huawei.nb.model.coordinator.ResourceInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AiModelStore {
    static final List<AiModel> MODELS = new CopyOnWriteArrayList<>();
    static final List<ResourceInformation> RESOURCES = new CopyOnWriteArrayList<>();
    static final List<CoordinatorSwitch> SWITCHES = new CopyOnWriteArrayList<>();

    private AiModelStore() {
    }

    public static List<AiModel> models() {
        return MODELS;
    }

    public static List<ResourceInformation> resources() {
        return RESOURCES;
    }

    public static List<CoordinatorSwitch> switches() {
        return SWITCHES;
    }

    static List<?> records(Class<?> type) {
        if (type == AiModel.class) {
            return MODELS;
        }
        if (type == ResourceInformation.class) {
            return RESOURCES;
        }
        if (type == CoordinatorSwitch.class) {
            return SWITCHES;
        }
        return new ArrayList<>();
    }
}
