/*
 * Finds every dictionary text that appears as a substring of an input string, using a character
 * trie. generateDictTreeFromSource reads the list from the supplier, normalizes each entry and
 * walks it into a fresh trie, while a set records the texts already added. The constructor and
 * reloadText both run it and then replace the root and set fields. searchMatchText starts a trie
 * walk at every input position and records each prefix that ends on a marked node, so one input
 * can give overlapping and repeated matches.
 */
package com.huawei.ids.core.data.ability.search.text;

import com.huawei.ids.core.data.ability.init.AbilitiesStarter;
import com.huawei.intelligence.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * 字典树字符串匹配
 *
 */
public class DictTreeTextSearch extends AbstractTextSearchAlgorithm {
    private static final String TAG = "DictTreeTextSearch";

    /**
     * These map keys exist only to return the trie and the text set together from
     * generateDictTreeFromSource.
     */
    private static final String DICT_TREE_KEY = "rootTextDictNode";

    private static final String EXISTED_TEXT_KEY = "existedText";

    /**
     * 字典树根节点
     */
    private TextDictNode rootTextDictNode = new TextDictNode();

    /**
     * 存在的文本
     */
    private Set<String> existedText = new HashSet<>();

    /**
     * 构造函数
     *
     * @param textListGetter 文本接入数据
     * @param needIgnoreCase 是否忽略字符大小写
     */
    public DictTreeTextSearch(Supplier<List<String>> textListGetter, boolean needIgnoreCase) {
        super(textListGetter, needIgnoreCase);
        // The dictionary is read from the supplier right here, so the supplier must already return
        // its list when this object is constructed. A null list would make the loading loop fail.
        Map<String, Object> dictNodeBuildInfo = generateDictTreeFromSource();
        rootTextDictNode = (TextDictNode) dictNodeBuildInfo.get(DICT_TREE_KEY);
        existedText = (HashSet) dictNodeBuildInfo.get(EXISTED_TEXT_KEY);
    }

    private Map<String, Object> generateDictTreeFromSource() {
        TextDictNode loadingRootTextDictNode = new TextDictNode();
        HashSet<String> tempExistedText = new HashSet<>();
        long timeStamp = System.currentTimeMillis();
        // The trie and set are built as fresh local objects and only handed back at the end, so
        // the current fields stay untouched while loading runs.
        List<String> textSource = this.textListGetter.get();
        for (String text : textSource) {
            if (StringUtils.isBlank(text)) {
                continue;
            }
            String existedTextInfo;
            // When case is ignored, entries are trimmed and lowercased, so " Cart " becomes
            // "cart". Otherwise entries are stored exactly as given, including any surrounding
            // spaces.
            if (needIgnoreCase) {
                existedTextInfo = text.trim().toLowerCase(Locale.ENGLISH);
            } else {
                existedTextInfo = text;
            }
            loadTextToDictTree(existedTextInfo, loadingRootTextDictNode, tempExistedText);
            // The set is filled after the insertion. A second copy of the same normalized text is
            // then caught by the check in loadTextToDictTree and is not walked again.
            tempExistedText.add(existedTextInfo);
        }
        AbilitiesStarter.getInstance().info(TAG, "generateDictTreeFromSource time:%d",
                System.currentTimeMillis() - timeStamp);
        Map<String, Object> results = new HashMap<>();
        results.put(DICT_TREE_KEY, loadingRootTextDictNode);
        results.put(EXISTED_TEXT_KEY, tempExistedText);
        return results;
    }

    /**
     * Walks the text one char at a time, creating any missing child nodes, and marks the last node
     * as an end. For "car" followed by "cart", the second walk reuses c-a-r and adds only t, so
     * both r and t end up marked.
     */
    private void loadTextToDictTree(String targetText, TextDictNode rootTextDictNode, Set<String> existedText) {
        if (existedText.contains(targetText)) {
            return;
        }
        TextDictNode currentDictNode = rootTextDictNode;
        for (char c : targetText.toCharArray()) {
            if (!currentDictNode.getChildren().containsKey(c)) {
                currentDictNode.getChildren().put(c, new TextDictNode());
            }
            currentDictNode = currentDictNode.getChildren().get(c);
        }
        currentDictNode.setEnd(true);
    }

    public Set<String> getExistedText() {
        return existedText;
    }

    public TextDictNode getRootTextDictNode() {
        return rootTextDictNode;
    }

    @Override
    public void reloadText() {
        Map<String, Object> dictNodeBuildInfo = generateDictTreeFromSource();
        // Both fields are replaced from one fresh build, so after this call the set matches the
        // texts in the new trie.
        rootTextDictNode = (TextDictNode) dictNodeBuildInfo.get(DICT_TREE_KEY);
        existedText = (HashSet) dictNodeBuildInfo.get(EXISTED_TEXT_KEY);
    }

    @Override
    public List<String> searchMatchText(String inputText) {
        long timeStamp = System.currentTimeMillis();
        // Blank input returns Collections.emptyList, which callers cannot add to.
        if (StringUtils.isBlank(inputText)) {
            return Collections.emptyList();
        }
        List<String> matchedTexts = new ArrayList<>();
        TextDictNode inputTextMatchRoot = rootTextDictNode;
        char[] inputTextCharArr;
        // 截取匹配结果的文本，与字符数组的下标保持一致
        String matchSourceText;
        // Only this branch trims the input. Matches come back in the input's own casing: with
        // dictionary "cart", the input "My Cart" yields "Cart".
        if (needIgnoreCase) {
            inputTextCharArr = inputText.trim().toLowerCase(Locale.ENGLISH).toCharArray();
            matchSourceText = inputText.trim();
        } else {
            inputTextCharArr = inputText.toCharArray();
            matchSourceText = inputText;
        }
        // Each start index restarts the walk at the root. With dictionary {ab, abc, bc} and input
        // "abcd", start 0 yields ab and abc, and start 1 yields bc. Starts 2 and 3 find no
        // matching child and stop, giving [ab, abc, bc]. The input "abab" gives ab twice.
        for (int startWordIndex = 0; startWordIndex < inputTextCharArr.length; startWordIndex++) {
            TextDictNode currentDictNode = inputTextMatchRoot;
            // The walk also stops at a node without children, because no longer text can continue
            // from there.
            for (int i = startWordIndex; i < inputTextCharArr.length && !currentDictNode.getChildren().isEmpty();
                 i++) {
                char currentChar = inputTextCharArr[i];
                if (!currentDictNode.getChildren().containsKey(currentChar)) {
                    break;
                }
                currentDictNode = currentDictNode.getChildren().get(currentChar);
                // Every end-marked node on the path is a match, so shorter texts are reported
                // alongside longer texts that share the same prefix.
                if (currentDictNode.isEnd()) {
                    matchedTexts.add(matchSourceText.substring(startWordIndex, i + 1));
                }
            }
        }
        AbilitiesStarter.getInstance().info(TAG, "searchMatchText time:%d,size:%d",
                System.currentTimeMillis() - timeStamp, matchedTexts.size());
        return matchedTexts;
    }

    public void setExistedText(Set<String> existedText) {
        this.existedText = existedText;
    }

    public void setRootTextDictNode(TextDictNode rootTextDictNode) {
        this.rootTextDictNode = rootTextDictNode;
    }

    public Object getGenerateDictTreeLock() {
        return generateDictTreeLock;
    }

    /**
     * 字典树节点
     *
     */
    public static class TextDictNode {
        /**
         * Outgoing edges, keyed by the next character. An empty map marks a leaf.
         */
        private Map<Character, TextDictNode> children;

        /**
         * True when the chars from the root to this node spell a whole loaded text. Such a node
         * may still have children.
         */
        private boolean isEnd;

        public TextDictNode() {
            this.children = new HashMap<>();
            isEnd = false;
        }

        public Map<Character, TextDictNode> getChildren() {
            return children;
        }

        public boolean isEnd() {
            return isEnd;
        }

        public void setChildren(Map<Character, TextDictNode> children) {
            this.children = children;
        }

        public void setEnd(boolean end) {
            isEnd = end;
        }

        /**
         * 打印字典树用的 一般用不到
         *
         * @param level 深度
         * @return 字典节点
         */
        public String toString(int level) {
            // Prints this node's child keys under a level header, then recurses only into children
            // that have children of their own. As a result, leaves never get a level of their own
            // in the output.
            StringBuilder result = new StringBuilder();
            result.append(level + "level：" + System.lineSeparator());
            result.append(children.keySet());
            result.append(System.lineSeparator());
            children.values().forEach(dictNode -> {
                if (!dictNode.getChildren().isEmpty()) {
                    result.append(dictNode.toString(level + 1));
                }
            });
            return result.toString();
        }
    }

    private final Object generateDictTreeLock = new Object();
}
