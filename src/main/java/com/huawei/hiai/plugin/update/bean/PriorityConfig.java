/*
 * Plain holder for one priority's settings: scene, condition, timeout, interval, count, label, a
 * list of rules and a level.
 */
package com.huawei.hiai.plugin.update.bean;

import com.huawei.hiai.hiaid.hiaid.hiaic.IncidentalResInfo;

import java.util.List;

public class PriorityConfig {
    private String scene;
    private String condition;
    private long timeout;
    private long interval;
    private int count;
    private String label;
    private List<IncidentalResInfo> rules;
    /**
     * The level defaults to "low" when never set, while the other fields start null or zero.
     */
    private String level = "low";

    /**
     * Returns the stored list itself, so changes made through it affect this object; setRules
     * likewise keeps the caller's list rather than a copy.
     */
    public List<IncidentalResInfo> getRules() {
        return rules;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getInterval() {
        return interval;
    }

    public String getCondition() {
        return condition;
    }

    public String getLabel() {
        return label;
    }

    public String getLevel() {
        return level;
    }

    public String getScene() {
        return scene;
    }

    public int getCount() {
        return count;
    }

    public void setReservedIndex(int index) {
    }

    public void setReservedFlag(int flags) {
    }

    public void setRules(List<IncidentalResInfo> rules) {
        this.rules = rules;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
