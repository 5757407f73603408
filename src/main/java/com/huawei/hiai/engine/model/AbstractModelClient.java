/*
 * Base ModelClient that leaves insertPluginResources empty and answers false for auto-update and
 * version sync; concrete subclasses supply every other interface method.
 */
package com.huawei.hiai.engine.model;

import com.huawei.hiai.core.aimodel.AlgorithmVersion;

import java.util.Map;

/**
 * 模型管理类, 缺省版本, 不实现任何功能
 */
public abstract class AbstractModelClient implements ModelClient {
    @Override
    public void insertPluginResources() {
        // do nothing default
    }

    @Override
    public boolean setAutoUpdateModelState(boolean allowed) {
        return false;
    }

    @Override
    public boolean syncAlgorithmVersion(Map<String, AlgorithmVersion.ModelInfo> modelInfoMap) {
        return false;
    }
}
