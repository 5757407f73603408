/*
 * Moves user profile requests and responses between Params bundles and the standard SDK types. A
 * response is turned into Params by a looked-up IGenerateResponseUtil component, and incoming
 * Params are parsed from the JSON string stored under the "ids_standard_request" key into
 * StandardData. Both methods are static and keep no state.
 */
package com.huawei.ids.core.data.service.userprofile.util;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.ids.core.sdk.standard.option.UserProfileOption;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

/**
 * params util
 */
public class ParamUtil {
    private static final String TAG = "ParamUtil";
    private static final String IDS_STANDARD_REQUEST = "ids_standard_request";

    private ParamUtil() {
    }

    /**
     * generate params from response
     *
     * @param response response
     * @return params
     */
    public static Params getResponseParam(IdsResponse<UserProfile> response) {
        // The component is resolved from ComponentAware on every call rather than cached.
        IGenerateResponseUtil component = ComponentAware.getComponent(IGenerateResponseUtil.class);
        return component.generateParams(response);
    }

    /**
     * parse params into standard data
     *
     * @param params user profile params
     * @return standard data
     * @throws IdsException IdsException
     */
    public static StandardData<UserProfile, UserProfileOption> parseParams(Params params) throws IdsException {
        // A null bundle or one missing the request key is rejected with PARAM_INVALID before any
        // parsing is tried.
        if (params == null || !params.containsKey(IDS_STANDARD_REQUEST)) {
            Logger.error(TAG, "params is null or invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null or invalid");
        }
        String paramsString = params.getString(IDS_STANDARD_REQUEST);
        // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds
        // StandardData with UserProfile and UserProfileOption instead of raw maps.
        return GsonUtil.parseStrToObject(paramsString,
            new TypeToken<StandardData<UserProfile, UserProfileOption>>(){}.getType());
    }
}
