package com.huawei.hiai.core.aimodel;

import java.util.List;

/**
 * 模型识别抽象算法接口
 *
 */
public interface IModelContract {
    /**
     * 判断资源是否匹配
     *
     * @param info 待判断的资源信息
     * @return 是否匹配
     */
    boolean isModelMatched(ModelInformation info);

    /**
     * 判断是否需要下载资源
     *
     * @param matchModelInfo 待匹配的资源信息
     * @return 是否需要下载
     */
    boolean isNeedDownload(ModelInformation matchModelInfo);

    /**
     * 组装模型信息
     *
     * @param processId 由调用方传递的pid
     * @param resourceName 资源名
     * @return ModelInformation 模型信息
     */
    ModelInformation assembleModelInformation(long processId, String resourceName);

    /**
     * 组装模型信息，排除某些不支持的模型
     *
     * @param processId 由调用方传递的pid
     * @param resourceName 资源名
     * @param pid 进程id
     * @param excludedArray 排除的模型列表
     * @return ModelInformation 模型信息
     */
    ModelInformation assembleModelInformation(long processId, String resourceName, int pid,
            List<String> excludedArray);

    /**
     * 同步算法版本信息
     */
    void syncAlgorithmVersion();

    /**
     * 同步模型
     *
     * @param resourceName 资源名
     * @param callingIdentity 调用方身份
     * @return boolean 是否同步成功
     */
    boolean syncModel(String resourceName, long callingIdentity);

    /**
     * 同步模型，排除某些不支持的模型
     *
     * @param resourceName 资源名
     * @param callingIdentity 调用方身份
     * @param packageName 调用方包名
     * @param pid 进程id
     * @param excludedArray 排除的模型列表
     * @return boolean 是否同步成功
     */
    boolean syncModel(String resourceName, long callingIdentity, String packageName, int pid,
            List<String> excludedArray);

    /**
     * 判断是否需要下载的策略回调
     */
    interface INeedDownloadStrategy {
        /**
         * Strategy form of isNeedDownload, so the download decision can be supplied apart from the
         * contract implementation.
         */
        boolean isNeedDownload(ModelInformation matchModelInfo);
    }

    /**
     * 匹配模型的策略回调
     */
    interface IMatchModelStrategy {
        /**
         * Strategy form of isModelMatched, with the same argument and meaning as the contract
         * method.
         */
        boolean isModelMatched(ModelInformation matchModelInfo);
    }

    /**
     * 同步模型的策略回调
     */
    interface ISyncStrategy {
        /**
         * 判断是否需要同步
         *
         * @return 是否需要同步
         */
        boolean isNecessaryToSync();

        /**
         * 同步成功后回调
         */
        void syncSuccess();
    }
}
