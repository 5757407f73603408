/*
 * One node of the tree XmlParser builds. The value field holds the object made from an XML
 * element, and nextLayer holds the results for that element's child elements in document order,
 * empty for a leaf. toString recurses through the whole subtree.
 */
package com.huawei.ids.core.base.parser;

import java.util.List;

public class ParsedResult {
    private Parsable value;
    private List<ParsedResult> nextLayer;

    public ParsedResult(Parsable value, List<ParsedResult> nextLayer) {
        this.value = value;
        this.nextLayer = nextLayer;
    }

    public List<ParsedResult> getNextLayer() {
        return nextLayer;
    }

    public Parsable getValue() {
        return value;
    }

    public void setNextLayer(List<ParsedResult> nextLayer) {
        this.nextLayer = nextLayer;
    }

    public void setValue(Parsable value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ParsedResult(value=" + this.getValue() + ", nextLayer=" + this.getNextLayer() + ")";
    }
}
