/*
 * Stand-in for the platform data service's model response: the matching models, and their files
 * read on request.
 */
package com.huawei.nb.ai;

import com.huawei.nb.model.aimodel.AiModel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

public class AiModelResponse {
    private final List<AiModel> aiModelList;

    public AiModelResponse(List<AiModel> aiModelList) {
        this.aiModelList = aiModelList;
    }

    public List<AiModel> getAiModelList() {
        return aiModelList;
    }

    public AiModelByteBuffer loadAiModel(AiModel model) {
        if (model == null || model.getFile_path() == null) {
            return null;
        }
        try {
            return new AiModelByteBuffer(ByteBuffer.wrap(Files.readAllBytes(new File(model.getFile_path()).toPath())));
        } catch (IOException e) {
            return null;
        }
    }
}
