package com.huawei.hiai.core.aimodel.oucmodel;

import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储模型相关信息
 */
public class ModelInfoStore {

    private static final String TAG = ModelInfoStore.class.getSimpleName();
    public static final int DEFAULT_MODEL_VERSION = 0;
    public static final String DEFAULT_PATH_VALUE = "";
    private static final int LIST_EMPTY_SIZE = 0;
    public static final String MODEL_STORE_PATH_KEY = "_path";
    /**
     * Evaluated when the class loads, so AppContextHolder must already hold a non-null context
     * before this class is first used.
     */
    public static final String MODEL_ROOT_PATH = AppContextHolder.getAppContext().getFilesDir() + "/aimodel/";
    public static final String MODEL_PATH1 = "path1/";
    /**
     * Appended to MODEL_ROOT_PATH these give, for example, ".../files/aimodel/path1/", since both
     * sides end in '/'.
     */
    public static final String MODEL_PATH2 = "path2/";

    private ModelInfoStore() {
    }

    /**
     * 存储是否订阅状态
     *
     * @param modelName 模型名称
     * @param subscribe true表示订阅，false表示没有订阅
     * @return true表示存储成功，false表示存储失败
     */
    public static boolean storeSubscribedState(String modelName, boolean subscribe) {
        return false;
    }

    /**
     * 获得订阅列表
     *
     * @return 返回模型订阅列表, 含订阅模型名信息
     */
    public static List<String> readSubscribedList() {
        // Returns a new empty list on each call, so a caller may add to it without affecting other
        // callers.
        return new ArrayList<>(LIST_EMPTY_SIZE);
    }

    /**
     * 获得本地灾备包版本号
     *
     * @param modelName 模型名称
     * @return 返回对应模型的本地灾备包版本号
     */
    public static int getModelVersion(String modelName) {
        return DEFAULT_MODEL_VERSION;
    }

    /**
     * 存储模型的本地灾备包版本号
     *
     * @param modelName 模型名称
     * @param version 本地灾备包版本号
     * @return true表示存储本地灾备包版本号成功，false表示存储本地灾备包版本号失败
     */
    public static boolean storeModelVersion(String modelName, int version) {
        return false;
    }

    /**
     * 获得模型文件存储路径
     *
     * @param modelName 模型名称
     * @return String 返回模型文件存储路径
     */
    public static String getModelPath(String modelName) {
        return DEFAULT_PATH_VALUE;
    }

    /**
     * 存储模型文件存储路径
     *
     * @param modelName 模型名称
     * @param path 模型文件存储路径
     * @return true 存储模型文件存储路径成功
     */
    public static boolean storeModelPath(String modelName, String path) {
        return false;
    }
}
