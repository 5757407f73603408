/*
 * Represents a structured output profile as the inherited base fields plus a list of
 * UserProfileContent entries. Each entry wraps a string map whose keys come from
 * UserProfileFieldConstant. The put methods write the dimension keys (dataType, learningKey,
 * source, spatial, time) and value, and the matching getters read them back, returning an empty
 * string for any key not yet written.
 */
package com.huawei.ids.core.data.datastructure.bean.userprofile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 输出的结构化画像对象
 *
 */
public class StructuredUserProfile extends BaseUserProfile {
    private static final int COLLECTION_DEFAULT_SIZE = 8;

    /**
     * 画像表达内容列表
     */
    private List<UserProfileContent> contentList;

    public StructuredUserProfile() {
        // 创建初始容量为8的列表
        contentList = new ArrayList<>(COLLECTION_DEFAULT_SIZE);
    }

    public List<UserProfileContent> getContentList() {
        return contentList;
    }

    /**
     * Replaces the list created by the constructor outright, so callers holding the old list no
     * longer see later changes, and a null argument makes getContentList return null.
     */
    public void setContentList(List<UserProfileContent> contentList) {
        this.contentList = contentList;
    }

    /**
     * 功能描述 画像内容数据类
     *
     */
    public static class UserProfileContent {
        Map<String, String> content = new HashMap<>();

        /**
         * Absent keys yield "", so a getter cannot tell a missing entry from one stored as an
         * empty string; for example, getSource() on a fresh entry returns "".
         */
        public String getContent(String key) {
            return content.getOrDefault(key, "");
        }

        public String getDataType() {
            return content.getOrDefault(UserProfileFieldConstant.DIMENSION_DATATYPE, "");
        }

        public String getLearningKey() {
            return content.getOrDefault(UserProfileFieldConstant.DIMENSION_LEARNING_KEY, "");
        }

        public String getSource() {
            return content.getOrDefault(UserProfileFieldConstant.DIMENSION_SOURCE, "");
        }

        public String getSpatial() {
            return content.getOrDefault(UserProfileFieldConstant.DIMENSION_SPATIAL, "");
        }

        public String getTime() {
            return content.getOrDefault(UserProfileFieldConstant.DIMENSION_TIME, "");
        }

        public String getValue() {
            return content.getOrDefault(UserProfileFieldConstant.VALUE, "");
        }

        public void putDataType(String dataType) {
            content.put(UserProfileFieldConstant.DIMENSION_DATATYPE, dataType);
        }

        public void putLearningKey(String learningKey) {
            content.put(UserProfileFieldConstant.DIMENSION_LEARNING_KEY, learningKey);
        }

        public void putSource(String source) {
            content.put(UserProfileFieldConstant.DIMENSION_SOURCE, source);
        }

        public void putSpatial(String spatial) {
            content.put(UserProfileFieldConstant.DIMENSION_SPATIAL, spatial);
        }

        public void putTime(String time) {
            content.put(UserProfileFieldConstant.DIMENSION_TIME, time);
        }

        public void putValue(String value) {
            content.put(UserProfileFieldConstant.VALUE, value);
        }

        /**
         * Returns the backing map itself, so puts made through it are visible to every typed
         * getter above.
         */
        public Map<String, String> getContent() {
            return content;
        }
    }
}
