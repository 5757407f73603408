/*
 * Response envelope that Gson serializes. It carries a top-level return code and description plus
 * a list of per-entity results, and each result has its own code, description and data list.
 * Constructors that take an IdsStatusCode copy its code and message. The list fields start empty,
 * so a response built from a code alone serializes an empty array instead of dropping the field.
 * The list-taking constructors replace that default with the list passed, which may be null.
 */
package com.huawei.ids.core.sdk.standard;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.entity.Entity;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回信息
 *
 **/
@Getter
@Setter
public class IdsResponse<T extends Entity> {
    /**
     * 接口返回码
     *
     * @see IdsStatusCode
     */
    @SerializedName("retCode")
    private int retCode;

    /**
     * 接口返回码对应的描述信息
     */
    @SerializedName("description")
    private String description;

    /**
     * 返回的数据实体
     */
    @SerializedName("responseList")
    private List<EntityResponse<T>> responseList = new ArrayList<>(0);

    public IdsResponse(int retCode, String description) {
        this.retCode = retCode;
        this.description = description;
    }

    public IdsResponse(IdsStatusCode code) {
        this(code.getCode(), code.getMessage());
    }

    public IdsResponse(int retCode, String description, List<EntityResponse<T>> responseList) {
        this(retCode, description);
        this.responseList = responseList;
    }

    /**
     * Static nested class, so its T is declared separately; the outer responseList field ties it
     * to the outer T.
     */
    @Getter
    @Setter
    public static class EntityResponse<T extends Entity> {
        /**
         * 接口返回码
         *
         * @see IdsStatusCode
         */
        @SerializedName("retCode")
        private int retCode;

        /**
         * 接口返回码对应的描述信息
         */
        @SerializedName("description")
        private String description;

        /**
         * 返回的数据实体
         */
        @SerializedName("dataList")
        private List<T> dataList = new ArrayList<>(0);

        public EntityResponse(int retCode, String description) {
            this.retCode = retCode;
            this.description = description;
        }

        public EntityResponse(IdsStatusCode code) {
            this(code.getCode(), code.getMessage());
        }

        public EntityResponse(int retCode, String description, List<T> dataList) {
            this(retCode, description);
            this.dataList = dataList;
        }

        /**
         * this(code) runs first and fills retCode and description, and then dataList replaces the
         * empty default.
         */
        public EntityResponse(IdsStatusCode code, List<T> dataList) {
            this(code);
            this.dataList = dataList;
        }
    }
}
