/*
 * Runs every data request through a fixed pipeline, then dispatches it by reflection to a storage
 * service. dataHandle validates input, optionally converts cross-platform parameters using the
 * subclass's request bundle info, and lets the subclass pre-process, log and check permissions. It
 * then splits the four-part method name to pick the service and the method to call on it.
 * Subclasses supply only the hooks; the pipeline order and the result check stay here.
 */
package com.huawei.ids.core.data.controller;

import com.huawei.ids.core.data.common.ICrossPlatform;
import com.huawei.ids.core.data.factory.ServiceFactory;
import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * 控制器
 *
 * 调用需要具备四段式：IDS_XXX_XX_XX
 */
public abstract class AbsController {
    private static final String TAG = "AbsController";

    /**
     * Method names must split on underscores into exactly this many parts; the third part is the
     * storage type and the fourth is the operation.
     */
    private static final int STANDARD_PARAM_NUM = 4;
    private static final int INDEX_STORAGE = 2;
    private static final int INDEX_OPERATE = 3;

    /**
     * Rejects a blank method name or a null bundle with PARAM_INVALID before anything reads the
     * bundle.
     */
    private void checkParam(String method, Params bundle) throws IdsException {
        if (StringUtils.isBlank(method) || bundle == null) {
            final String msg = "controller input param invalid";
            throw new IdsException(IdsStatusCode.PARAM_INVALID, msg);
        }
    }

    /**
     * A service method that returns anything other than Params, including null, is reported as
     * PARAM_INVALID.
     */
    private Params convertResult(Object result) throws IdsException {
        if (result instanceof Params) {
            return (Params) result;
        }
        final String msg = "result not valid";
        throw new IdsException(IdsStatusCode.PARAM_INVALID, msg);
    }

    /**
     * Looks up a public method on the service that is named after the operation and takes a single
     * Params argument, then calls it. A missing or inaccessible method is logged and surfaces as
     * the generic "invoke method exception". An IdsException thrown inside the service is rethrown
     * unchanged so its status code reaches the caller; any other cause is replaced by the generic
     * error.
     */
    private Params invokeMethod(Params bundle,
        String storageType, String operateType, ServiceFactory factory) throws IdsException {
        IService service = factory.getService(storageType);
        Class clazz = service.getClass();
        Object invokeObj = null;
        try {
            Method method = clazz.getMethod(operateType, Params.class);
            invokeObj = method.invoke(service, bundle);
            return convertResult(invokeObj);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "service:%s, operate not found:%s ",
                service.getClass().getSimpleName(), operateType);
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "invokeServiceMethod IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger.error(TAG, "invokeServiceMethod InvocationTargetException");
            final Throwable cause = e.getCause();
            if (cause instanceof IdsException) {
                throw (IdsException) cause;
            }
        }
        final String msg = "invoke method exception";
        throw new IdsException(IdsStatusCode.PARAM_INVALID, msg);
    }

    private Params parseAndInvokeMethod(String method, Params bundle) throws IdsException {
        String[] split = new String[0];
        try {
            split = method.split("_");
        } catch (PatternSyntaxException e) {
            Logger.error(TAG, "patternSyntaxException");
            final String msg = "parse method patternSyntaxException";
            throw new IdsException(IdsStatusCode.PARAM_INVALID, msg);
        }
        // Example: "IDS_A_B_C" gives four parts, so storage is "B" and operation is "C".
        // String.split drops trailing empty parts, so "IDS_A_B_" yields three parts and is
        // rejected.
        if (split.length != STANDARD_PARAM_NUM) {
            Logger.error(TAG, "%s is not standard method", method);
            final String msg = "%s is not standard method";
            throw new IdsException(IdsStatusCode.PARAM_INVALID, msg, method);
        }
        //  get  factory
        ServiceFactory factory = ServiceFactory.getServiceFactory(method);
        return invokeMethod(bundle, split[INDEX_STORAGE], split[INDEX_OPERATE], factory);
    }

    /**
     * 获取请求参数的BundleInfo
     *
     * @return Map<String, Class> 请求参数info
     */
    abstract Map<String, Class> getRequestBundleInfo();

    /**
     * 获取返回结果的BundleInfo
     *
     * @return List<String> 返回结果info
     */
    public abstract List<String> getResponseBundleInfo();


    /**
     * 设置日志需要的参数
     *
     * @param bundle bundle
     * @throws IdsException exception
     */
    abstract void checkLoggingParam(Params bundle) throws IdsException;

    /**
     * permissionCheck
     *
     * @param method String
     * @param params Params
     * @throws IdsException IdsException
     */
    abstract void permissionCheck(String method, Params params) throws IdsException;

    /**
     * 请求参数预处理。
     *
     * @param bundle 调用bundle
     * @param develop 是否为develop调用
     */
    abstract void preProcessParam(Params bundle, String develop);

    /**
     * 增删改功能执行
     *
     * @param method 调用方法
     * @param develop 是否为develop调用
     * @param bundle 参数
     * @param crossPlatform bundle转换
     * @return bundle result bundle
     * @throws IdsException IdsException
     */
    public Params dataHandle(String method, String develop,
        Params bundle, boolean crossPlatform) throws IdsException {
        checkParam(method, bundle);
        // The bundle gets this controller's class loader before any entry is read or converted
        // below.
        bundle.setClassLoader(this.getClass().getClassLoader());

        // Conversion runs before preProcessParam, so the subclass hooks see packable objects
        // rather than JSON strings for the keys named in getRequestBundleInfo.
        if (crossPlatform) {
            Container.getCurrent()
                    .getComponent(ICrossPlatform.class)
                    .handleCrossPlatform(bundle, getRequestBundleInfo());
        }

        // Pre-processing may add or rewrite entries that logging and the permission check then
        // read. The service is invoked only after permissionCheck returns without throwing.
        preProcessParam(bundle, develop);
        checkLoggingParam(bundle);

        permissionCheck(method, bundle);
        return parseAndInvokeMethod(method, bundle);
    }
}
