package com.huawei.ids.core.data.ability.search.text;

import java.util.List;
import java.util.function.Supplier;

/**
 * 文本搜索算法接口
 *
 */
public abstract class AbstractTextSearchAlgorithm {
    /**
     * 算法使用文本来源
     */
    protected Supplier<List<String>> textListGetter;

    /**
     * 算法是否忽略大小写，true时表示需要忽略大小写
     */
    protected boolean needIgnoreCase;

    /**
     * 算法构造器 需要明确接入的文本来源和是否忽略文本大小写
     *
     * @param textListGetter 文本接入
     * @param needIgnoreCase 是否忽略大小写
     */
    protected AbstractTextSearchAlgorithm(Supplier<List<String>> textListGetter, boolean needIgnoreCase) {
        // The supplier is stored, not called here; subclasses read it when they build, so later
        // changes in the source show up only after reloadText.
        this.textListGetter = textListGetter;
        this.needIgnoreCase = needIgnoreCase;
    }

    /**
     * 重新加载接入的文本来源 如果文本来源发生变化，需要重新加载
     */
    public abstract void reloadText();

    /**
     * 搜索文本列表中存在于接入文本里的文本 需要接入算法输入文本
     *
     * @param inputText 输入文本
     * @return 返回文本列表
     */
    public abstract List<String> searchMatchText(String inputText);
}
