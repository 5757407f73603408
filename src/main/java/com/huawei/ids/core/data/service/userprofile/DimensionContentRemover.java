/*
 * Removes from a structured user profile every content entry that
 * DimensionChecker.isDimensionEqual matches against the dimension map given at construction. It
 * works as a Function, so a stream can apply it with map(). The content list returned by
 * getContentList is edited in place, set back on the profile, and the same profile object is
 * returned.
 */
package com.huawei.ids.core.data.service.userprofile;

import com.huawei.ids.core.data.datastructure.bean.userprofile.StructuredUserProfile;
import com.huawei.ids.core.data.service.userprofile.checker.DimensionChecker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 用于删除匹配维度内容的函数
 *
 */
public final class DimensionContentRemover implements Function<StructuredUserProfile, StructuredUserProfile> {

    /**
     * 维度信息
     */
    public final Map dimension;

    /**
     * 构造函数
     *
     * @param m 维度信息
     */
    public DimensionContentRemover(Map m) {
        this.dimension = m;
    }

    /**
     * 删除维度内容
     *
     * @param structuredUserProfile 结构化的用户画像
     * @return 删除维度后的结构化用户画像
     */
    @Override
    public final StructuredUserProfile apply(StructuredUserProfile structuredUserProfile) {
        Map dimensionSchema = this.dimension;
        StructuredUserProfile sup = structuredUserProfile;

        // Removal goes through the iterator so entries can be dropped while looping without a
        // ConcurrentModificationException; the profile's list is edited in place.
        List<StructuredUserProfile.UserProfileContent> contentList = sup.getContentList();
        for (Iterator<StructuredUserProfile.UserProfileContent> iterator = contentList.iterator();
                iterator.hasNext(); ) {
            StructuredUserProfile.UserProfileContent content = iterator.next();
            if (DimensionChecker.isDimensionEqual(dimensionSchema, content.getContent())) {
                iterator.remove();
            }
        }
        sup.setContentList(contentList);
        return sup;
    }
}
