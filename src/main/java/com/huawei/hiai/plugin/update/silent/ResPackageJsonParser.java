/*
 * Turns the text of a resource JSON file into a ResPackage, passing absence through as an empty
 * Optional.
 */
package com.huawei.hiai.plugin.update.silent;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.GsonUtil2;
import com.huawei.ids.core.resource.bean.ResPackage;

import java.util.Optional;

public class ResPackageJsonParser {
    /**
     * 资源包解析JSON文件
     *
     * @param stringBufferOptional 解析资源Json文件获得的内容
     * @return 解析得到的资源包
     */
    public static Optional<ResPackage> parseResPackage(Optional<StringBuffer> stringBufferOptional) {
        if (!stringBufferOptional.isPresent()) {
            HiAILog.e("ResJsonUtil", "stringBuffer is null");
            return Optional.empty();
        }

        // The buffer is converted to a string, and the Optional result of GsonUtil2.parseJson is
        // returned as is.
        return GsonUtil2.parseJson(stringBufferOptional.get().toString(), ResPackage.class);
    }

}
