/*
 * Base for controllers that skip parameter pre-processing and share a lookup that turns a method
 * name into an authority value.
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.local.common.Params;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbsNewArchController extends AbsController {
    @Override
    void preProcessParam(Params bundle, String develop) {
    }

    /**
     * Returns the value of the first map key contained in the method name, or 0 when the name is
     * null or nothing matches; with several matches, the map's iteration order decides.
     */
    int getOperateAuthority(String methodName,
                            Map<String, Integer> authorityMap) {
        return authorityMap.entrySet()
                           .stream()
                           .filter(entry -> methodName != null
                               && methodName.contains(entry.getKey()))
                           .findFirst()
                           .map(Map.Entry::getValue)
                           .orElse(0);
    }

    @Override
    public List<String> getResponseBundleInfo() {
        return Collections.emptyList();
    }
}
