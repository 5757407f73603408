/*
 * Keeps text-search algorithms by name and runs a search through the one the caller names. An
 * algorithm must be enabled before it can be searched. enableAllInTextSearch builds the trie
 * search from the stored supplier and case flag, and reloadText rebuilds every enabled algorithm.
 * searchMatchText removes repeated matches from the chosen algorithm's result.
 */
package com.huawei.ids.core.data.ability.search.text;

import com.huawei.ids.core.data.ability.exception.AbilityException;
import com.huawei.ids.core.data.ability.init.AbilitiesStarter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * 文本搜索在接入文本来源和是否需要忽略大小写之后即可使用
 *
 */
public class TextSearch {
    private static final String TAG = "DictTreeTextSearch";

    private static final String ALGORITHM_ALL_IN = "ALL_IN";

    /**
     * 使用的文本数据源
     */
    private Supplier<List<String>> textListGetter;

    /**
     * 文本搜索是否需要忽略大小写
     */
    private boolean needIgnoreCase;

    /**
     * 启用的搜索算法
     */
    private Map<String, AbstractTextSearchAlgorithm> enabledAlgorithm = new HashMap<>();

    /**
     * 构造器 需要指明文本来源和是否忽略大小写
     *
     * @param textListGetter 文本来源
     * @param needIgnoreCase 是否忽略大小写，true时表示忽略
     */
    public TextSearch(Supplier<List<String>> textListGetter, boolean needIgnoreCase) {
        this.textListGetter = textListGetter;
        this.needIgnoreCase = needIgnoreCase;
    }

    /**
     * 启用词典树全量匹配
     */
    public void enableAllInTextSearch() {
        // Enabling a second time keeps the first instance and does not rebuild it. Use reloadText
        // to pick up new texts.
        if (enabledAlgorithm.containsKey(ALGORITHM_ALL_IN)) {
            return;
        }
        // Builds the trie at once, reading the supplier inside this call.
        DictTreeTextSearch dictTreeTextSearch = new DictTreeTextSearch(textListGetter, needIgnoreCase);
        enabledAlgorithm.put(ALGORITHM_ALL_IN, dictTreeTextSearch);
    }

    public Map<String, AbstractTextSearchAlgorithm> getEnabledAlgorithm() {
        return enabledAlgorithm;
    }

    public Supplier<List<String>> getTextListGetter() {
        return textListGetter;
    }

    public boolean isNeedIgnoreCase() {
        return needIgnoreCase;
    }

    /**
     * 重置文本库，如果文本库发生变化，需要重新刷文本
     */
    public void reloadText() {
        // Each algorithm reloads from the supplier it was built with. A supplier set later through
        // setTextListGetter is not used here.
        enabledAlgorithm.values().forEach(AbstractTextSearchAlgorithm::reloadText);
    }

    /**
     * 按算法名称搜索匹配文本 algorithmName 可取值 ALL_IN
     *
     * @param inputText 输入文本
     * @param algorithmName 算法名称
     * @return 返回文本列表
     * @throws AbilityException 找不到算法异常
     */
    public List<String> searchMatchText(String inputText, String algorithmName) throws AbilityException {
        long timeStamp = System.currentTimeMillis();
        AbstractTextSearchAlgorithm algorithm = enabledAlgorithm.get(algorithmName);
        // Any name that has not been enabled, including ALL_IN before enableAllInTextSearch,
        // throws the shared exception constant.
        if (algorithm == null) {
            throw AbilityException.NOT_SUPPORT_SEARCH_ALGORITHM;
        }
        // distinct keeps the first occurrence of each text in order, so [ab, abc, ab] becomes [ab,
        // abc].
        List<String> result = algorithm.searchMatchText(inputText).stream().distinct().collect(Collectors.toList());
        AbilitiesStarter.getInstance().info(TAG, "searchMatchText time:%d", System.currentTimeMillis() - timeStamp);
        return result;
    }

    public void setEnabledAlgorithm(Map<String, AbstractTextSearchAlgorithm> enabledAlgorithm) {
        this.enabledAlgorithm = enabledAlgorithm;
    }

    /**
     * Affects only algorithms enabled after this call. Algorithms already built keep the flag they
     * were created with.
     */
    public void setNeedIgnoreCase(boolean needIgnoreCase) {
        this.needIgnoreCase = needIgnoreCase;
    }

    /**
     * Like setNeedIgnoreCase, this affects only algorithms enabled afterwards.
     */
    public void setTextListGetter(Supplier<List<String>> textListGetter) {
        this.textListGetter = textListGetter;
    }
}
