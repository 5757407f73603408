/*
 * Stand-in for the platform data service's model request: the model fields to match.
 */
package com.huawei.nb.ai;

import com.huawei.nb.model.aimodel.AiModel;

public class AiModelRequest {
    private AiModel aiModel;

    public AiModel getAiModel() {
        return aiModel;
    }

    public void setAiModel(AiModel aiModel) {
        this.aiModel = aiModel;
    }
}
