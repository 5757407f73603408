/*
 * Chooses which model management client to build from the platform capabilities reported by
 * CapabilityChecker. A null context or a failed isOdmfVersionSupported check ends early with an
 * empty Optional. Otherwise the checks run from the richest implementation down, and the first one
 * that passes decides the type.
 */
package com.huawei.hiai.engine.model;

import android.content.Context;

import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.engine.model.impl.CoordinatorModelClientImpl;
import com.huawei.hiai.engine.model.impl.ModelDeleteClient;
import com.huawei.hiai.engine.model.impl.ModelDownloadClient;
import com.huawei.hiai.engine.model.impl.ModelManagementClientImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * 模型管理工厂类, 负责创建与业务平台交互的ModelClient类
 */
public class ModelClientFactory {

    private static final String TAG = "d";

    /**
     * 构建模型访问对象
     * 获取 ModelClient 客户端对象
     *
     * @param context 上下文
     * @return ModelClient
     */
    public static Optional<ModelClient> createModelClient(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }
        if (!CapabilityChecker.isOdmfVersionSupported(context)) {
            HiAILog.d(TAG, "getModelClient, NaturalBase.apk is not preset.");
            return Optional.empty();
        }

        // Stays null when no check passes, and ofNullable turns that into an empty Optional for
        // the caller.
        ModelManagementClientImpl managementClientImpl = null;
        // Order matters, because a device passing several checks gets the most capable subclass.
        // For example, isApi13Supported false and isApi12Supported true yields a
        // ModelDownloadClient, which also carries the coordinator behaviour it extends.
        if (CapabilityChecker.isApi13Supported()) {
            HiAILog.d(TAG, "support model delete client");
            managementClientImpl = new ModelDeleteClient(context);
        } else if (CapabilityChecker.isApi12Supported()) {
            HiAILog.d(TAG, "support model download client");
            managementClientImpl = new ModelDownloadClient(context);
        } else if (CapabilityChecker.isOdmfPatchSupported()) {
            HiAILog.d(TAG, "support model settings client");
            managementClientImpl = new CoordinatorModelClientImpl(context);
        } else if (CapabilityChecker.isOdmfUpdateSupported()) {
            HiAILog.d(TAG, "support model management client");
            managementClientImpl = new ModelManagementClientImpl(context);
        } else {
            HiAILog.d(TAG, "don't support model management in ODMF");
        }
        return Optional.ofNullable(managementClientImpl);
    }
}
