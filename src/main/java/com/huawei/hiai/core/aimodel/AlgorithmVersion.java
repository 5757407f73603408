/*
 * Holds a table of preset model information read from the algorithm_version.json asset, keyed by
 * resource id, and answers version lookups from it. The single instance loads the table in its
 * constructor. Each later read checks the table size and reloads the asset when the table holds
 * fewer than MINIMUM_MODEL_INFO_SIZE entries. A successful reload replaces the map outright, while
 * a failed read or parse leaves it as it was.
 */
package com.huawei.hiai.core.aimodel;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.FileUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 单例之算法版本信息类
 *
 */
public class AlgorithmVersion {
    /**
     * 外部设置version未匹配时，进行的赋值
     */
    public static final int UNKNOWN_ALGORITHM_VERSION = -1;

    private static final String TAG = "AlgorithmVersion";

    /**
     * 设置最小模型信息大小
     */
    private static final int MINIMUM_MODEL_INFO_SIZE = 80;

    /**
     * 算法版本信息文件名
     */
    private static final String ALGORITHM_VERSION_FILE_NAME = "algorithm_version.json";

    /**
     * Starts empty and is swapped for the parsed map on each successful load. Callers of
     * getAlgorithmVersionMap get this same map object, not a copy.
     */
    private Map<String, ModelInfo> mAlgorithmVersionMap = new HashMap<>();

    /**
     * 用于承载模型信息的数据结构
     */
    public static final class ModelInfo {
        @SerializedName("appVersion")
        private int mAppVersion;

        @SerializedName("resId")
        private String mResId;

        @SerializedName("permission")
        private String mPermission;

        @SerializedName("xpu")
        private String mXpu;

        @SerializedName("cycleMinutes")
        private int mCycleMinutes;

        @SerializedName("abTest")
        private String mAbTest;

        public String getAbTest() {
            return mAbTest;
        }

        public int getAppVersion() {
            return mAppVersion;
        }

        public int getCycleMinutes() {
            return mCycleMinutes;
        }

        public String getPermission() {
            return mPermission;
        }

        public String getResId() {
            return mResId;
        }

        public String getXpu() {
            return mXpu;
        }

        public void setAbTest(final String abTest) {
            mAbTest = abTest;
        }

        public void setAppVersion(final int appVersion) {
            mAppVersion = appVersion;
        }

        public void setCycleMinutes(final int cycleMinutes) {
            mCycleMinutes = cycleMinutes;
        }

        public void setPermission(final String permission) {
            mPermission = permission;
        }

        public void setResId(final String resId) {
            mResId = resId;
        }

        public void setXpu(final String xpu) {
            mXpu = xpu;
        }
    }

    /**
     * Gson target for the asset's top-level object; only its map of resource id to ModelInfo is
     * kept.
     */
    private static final class AlgorithmVersionInfo {
        private Map<String, ModelInfo> mAlgorithmVersion = new HashMap<>();

        /**
         * Empty input and a JsonParseException both give an empty Optional; the parse failure case
         * also logs the raw text.
         */
        static Optional<AlgorithmVersionInfo> parseAlgorithmVersion(String algorithmVersion) {
            if (TextUtils.isEmpty(algorithmVersion)) {
                HiAILog.e(TAG, "algorithmVersion is empty");
                return Optional.empty();
            }
            try {
                return Optional.of(GsonUtil.getGson().fromJson(algorithmVersion, AlgorithmVersionInfo.class));
            } catch (JsonParseException ex) {
                HiAILog.e(TAG, "parseAlgorithmVersion failed value: " + algorithmVersion + " | exception "
                    + ex.toString());
                return Optional.empty();
            }
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that happen once even with concurrent callers.
     */
    private static final class InstanceHolder {
        private static final AlgorithmVersion INSTANCE = new AlgorithmVersion();
    }

    /**
     * 获取AlgorithmVersion唯一对象
     *
     * @return 类实例
     */
    public static AlgorithmVersion getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * For example, if the asset holds 50 entries, the map stays below 80 and every call reads and
     * parses the asset again. With 80 or more entries, the asset is read only once.
     */
    private Map<String, ModelInfo> getAlgorithmVersionMapInternal() {
        // mAlgorithmVersionMap大小少于MINIMUM_MODEL_INFO_SIZE时认为空
        if (mAlgorithmVersionMap.size() < MINIMUM_MODEL_INFO_SIZE) {
            initAlgorithmVersionMap();
        }
        return mAlgorithmVersionMap;
    }

    /**
     * 初始化预置的增量包模型信息
     */
    private void initAlgorithmVersionMap() {
        // 读取assets内模型信息json文件
        String versionStr = FileUtil2.readAssetContents(ALGORITHM_VERSION_FILE_NAME, "UTF-8");
        if (TextUtils.isEmpty(versionStr)) {
            HiAILog.e(TAG, "versionStr is empty");
            return;
        }

        // 解析模型信息
        AlgorithmVersionInfo versionInfo =
            AlgorithmVersionInfo.parseAlgorithmVersion(versionStr).orElse(null);
        if (versionInfo == null) {
            HiAILog.e(TAG, "parse AlgorithmVersionInfo failed");
            return;
        }
        // Replaces the reference outright, so a map handed out earlier keeps its old contents.
        mAlgorithmVersionMap = versionInfo.mAlgorithmVersion;
    }

    /**
     * 获取指定模型增量包resId对应算法版本数字
     *
     * @param resId 模型增量包
     * @return 模型增量包版本
     */
    public int getAlgorithmVersion(String resId) {
        // A null resId, or one absent from the table, misses and returns
        // UNKNOWN_ALGORITHM_VERSION.
        ModelInfo modelInfo = getAlgorithmVersionMapInternal().get(resId);
        if (modelInfo == null) {
            HiAILog.d(TAG, "get mResId failed" + resId);
            return UNKNOWN_ALGORITHM_VERSION;
        }
        // Returns the entry's appVersion value, which is 0 if the JSON left that key out.
        return modelInfo.mAppVersion;
    }

    /**
     * 获取预置模型map
     *
     * @return 模型增量包版本信息
     */
    public Map<String, ModelInfo> getAlgorithmVersionMap() {
        return getAlgorithmVersionMapInternal();
    }

    /**
     * Private, so the only instance is the one InstanceHolder builds, and it loads the table right
     * away.
     */
    private AlgorithmVersion() {
        initAlgorithmVersionMap();
    }
}
