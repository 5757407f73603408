/*
 * Stand-in for the platform data service's model record (field names as the service's table has
 * them).
 */
package com.huawei.nb.model.aimodel;

public class AiModel {
    private Long origin_id;
    private String busi_domain;
    private String file_path;
    private Integer is_none = 0;

    public Long getOrigin_id() {
        return origin_id;
    }

    public void setOrigin_id(Long originId) {
        this.origin_id = originId;
    }

    public String getBusi_domain() {
        return busi_domain;
    }

    public void setBusi_domain(String busiDomain) {
        this.busi_domain = busiDomain;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String filePath) {
        this.file_path = filePath;
    }

    public Integer getIs_none() {
        return is_none;
    }
}
