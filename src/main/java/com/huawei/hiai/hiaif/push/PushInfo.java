/*
 * Holds a push entry's name and id, set once by the constructor, plus an enabled flag that can be
 * set later.
 */
package com.huawei.hiai.hiaif.push;

public class PushInfo {
    /**
     * Left null until setEnabled is called, because the constructor assigns only name and id.
     */
    private Boolean enabled;
    private String name;
    private Long id;

    public PushInfo(String name, Long id) {
        this.name = name;
        this.id = id;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
