package com.huawei.ids.core.local.provider;

import java.io.File;

/**
 * 文件提供者
 *
 */
public interface IFileProvider {
    /**
     * 获取服务端文件URI，后续需要应用服务端读取文件，需要服务端能直接识别的文件路径的场景下使用
     *
     * @param file file
     * @return IUri
     */
    IUri getFileUri(File file);
}
