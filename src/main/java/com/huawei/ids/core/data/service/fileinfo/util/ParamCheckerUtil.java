/*
 * Validates a FileInfo before it is stored, throwing IdsException with PARAM_INVALID at the first
 * missing required field and shortening an overlong prefixName in place.
 */
package com.huawei.ids.core.data.service.fileinfo.util;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.entity.FileInfo;

/**
 * 入参校验工具类
 *
 */
public class ParamCheckerUtil {
    /**
     * Longest prefixName kept; a longer value is cut to this length, not rejected.
     */
    private static final int PREFIX_NAME_MAX_LENGTH = 300;

    private ParamCheckerUtil() {
    }

    /**
     * fileInfo对象参数校验
     * prefixName 从尾部按字符串长度,截断300个字符
     *
     * @param fileInfo 入参对象
     */
    public static void checkParam(FileInfo fileInfo) {
        // Checks run in a fixed order, so only the first failure is reported: null object, then
        // path, fullName, prefixName, type and lastUpdateTime.
        if (fileInfo == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "fileInfo is null");
        }
        if (StringUtils.isEmpty(fileInfo.getPath())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "path is null or empty");
        }
        if (StringUtils.isEmpty(fileInfo.getFullName())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "fullName is null or empty");
        }
        if (StringUtils.isEmpty(fileInfo.getPrefixName())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "prefixName is null or empty");
        }
        // Mutates the caller's object: a 350-character prefixName becomes its first 300
        // characters, keeping the head. This happens before type and lastUpdateTime are checked,
        // so the cut remains even if a later check throws.
        if (fileInfo.getPrefixName().length() > PREFIX_NAME_MAX_LENGTH) {
            String newPrefixName = fileInfo.getPrefixName().substring(0, 300);
            fileInfo.setPrefixName(newPrefixName);
        }
        if (StringUtils.isEmpty(fileInfo.getType())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "type is null or empty");
        }
        if (StringUtils.isEmpty(fileInfo.getLastUpdateTime())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "lastUpdateTime is null or empty");
        }
    }
}
