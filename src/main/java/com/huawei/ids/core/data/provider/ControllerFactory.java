package com.huawei.ids.core.data.provider;

import com.huawei.ids.core.data.controller.AbsController;
import com.huawei.ids.core.data.controller.AbsNewArchController;
import com.huawei.ids.core.data.controller.AbsStandardRequestController;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 控制器工厂类
 */
public class ControllerFactory {
    /**
     * Lookups match by prefix, so registration order decides the result.
     */
    private static final String TAG = "ControllerFactory";

    /**
     * <beginsWith, AbsController>
     */
    private static final Map<String, AbsController> CONTROLLER_MAP = new LinkedHashMap<>();

    /**
    * 增加控制器映射
    *
    * @param substring prefix
    * @param absController disposes the method controller
    */
    public static synchronized void addControllerMap(String substring, AbsController absController) {
        // LinkedHashMap keeps insertion order. Re-registering an existing prefix replaces its
        // controller but keeps the prefix in its original position.
        CONTROLLER_MAP.put(substring, absController);
    }

    /**
    * 根据method获取对应的控制器
    *
    * @param method the controller's method
    * @return The controller corresponding to method
    * @throws IdsException method is invalid
    */
    public static synchronized AbsController getController(String method) throws IdsException {
        // Blank methods are rejected before any prefix matching.
        if (StringUtils.isBlank(method)) {
            Logger.error(TAG, "method is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "method is empty");
        }
        // The first registered prefix that the method starts with wins. If "query" is added before
        // "queryAll", a method "queryAllX" goes to the "query" controller. If no prefix matches,
        // PARAM_INVALID is thrown.
        return CONTROLLER_MAP.entrySet()
            .stream()
            .filter(item -> method.startsWith(item.getKey()))
            .map(Map.Entry::getValue)
            .findFirst()
            .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "method is invalid"));
    }

    /**
     * 判断controller是否是新架构
     *
     * @param method The IDS SDK request controller
     * @return true 新架构 false 老架构
     * @throws IdsException method is invalid
     */
    public static boolean isNewArchController(String method) throws IdsException {
        // Throws for an unknown method instead of returning false.
        return getController(method) instanceof AbsNewArchController;
    }

    /**
     * 判断controller是否是新标准交互新架构
     *
     * @param method The IDS SDK request controller
     * @return true 新标准交互新架构 false 老架构
     * @throws IdsException method is invalid
     */
    public static boolean isStandardRequestController(String method) throws IdsException {
        // Throws for an unknown method instead of returning false.
        return getController(method) instanceof AbsStandardRequestController;
    }
}
