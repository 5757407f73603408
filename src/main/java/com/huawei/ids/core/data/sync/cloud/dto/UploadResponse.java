package com.huawei.ids.core.data.sync.cloud.dto;

/**
 * Reply to the single-write upload: only the inherited retCode and description are read.
 */
public class UploadResponse extends BaseCloudResponse {
}
