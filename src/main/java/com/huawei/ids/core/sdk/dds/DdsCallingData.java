package com.huawei.ids.core.sdk.dds;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Map;

/**
 * Dds相关接口的请求数据
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DdsCallingData implements Packable {
    /**
     * The common calling data, includes app id and table.
     */
    @Builder.Default
    private CommonCallingData callingData = new CommonCallingData();

    /**
     * 请求数据的键值对.
     */
    private Map<String, Object> values;

    /**
     * StoreId.
     */
    private String storeId;

    /**
     * 获取调用方
     *
     * @return 调用方
     */
    public String getCaller() {
        return callingData.getCaller();
    }

    /**
     * 获取CommonCallingData.
     *
     * @return CommonCallingData object.
     */
    public CommonCallingData getCallingData() {
        return callingData;
    }

    /**
     * 获取RequestId.
     *
     * @return RequestId
     */
    public String getRequestId() {
        return callingData.getRequestId();
    }

    /**
     * 获取StoreId.
     *
     * @return StoreId
     */
    public String getStoreId() {
        // Unlike caller and request id, storeId is held by this object itself, not by the shared
        // calling data.
        return storeId;
    }

    /**
     * 获取数据
     *
     * @return 数据
     */
    public Map<String, Object> getValues() {
        return values;
    }
}
