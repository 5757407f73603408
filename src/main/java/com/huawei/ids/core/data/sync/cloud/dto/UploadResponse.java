package com.huawei.ids.core.data.sync.cloud.dto;

/**
 * Reply of the cloud to an upload; Gson fills the inherited retCode and description.
 */
public class UploadResponse extends BaseCloudResponse {
}
