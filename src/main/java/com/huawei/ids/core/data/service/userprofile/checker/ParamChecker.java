package com.huawei.ids.core.data.service.userprofile.checker;

import com.huawei.ids.core.data.datastructure.config.userprofile.DataIdConfig;
import com.huawei.ids.core.data.datastructure.config.userprofile.DimensionConfig;
import com.huawei.ids.core.data.datastructure.config.userprofile.UserProfileDataStructureConfig;
import com.huawei.ids.core.data.datastructure.standard.userprofile.StandardChecker;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;
import java.util.Optional;

/**
 * parameter checker
 */
public class ParamChecker {
    private static final String TAG = "ParamChecker";

    private ParamChecker() {
    }

    /**
     * Verify that the parameter dimension constructed by the user is valid
     *
     * @param queryDimensionSchema queryDimensionSchema
     * @param dimensionFromConfig  dimensionFromConfig
     */
    private static void checkDimensionParameter(Map<String, String> queryDimensionSchema,
        Map<String, DimensionConfig> dimensionFromConfig) {
        if (queryDimensionSchema == null || queryDimensionSchema.isEmpty()) {
            Logger.info(TAG, "queryDimensionSchema is invalid");
        }
        if (dimensionFromConfig == null || dimensionFromConfig.isEmpty()) {
            Logger.info(TAG, "dimensionFromConfig is invalid");
        }
        // Each configured dimension is looked up in the query by its type, not by its config map
        // key. A dimension that is absent from the query, or has no schema, is not checked.
        dimensionFromConfig.forEach((dimensionName, dimensionConfig) -> {
            // Verify that the value of dimension and the specified schema are valid
            String dimensionType = dimensionConfig.getType();
            String queryDimensionValue = queryDimensionSchema.get(dimensionType);
            String dimensionSchema = dimensionConfig.getSchema();
            if (queryDimensionValue != null && dimensionSchema != null) {
                StandardChecker.check(dimensionSchema, queryDimensionValue);
            }
        });
    }

    /**
     * Verify whether the parameters passed by the user are correct
     * Verify the parameters and report an error if they are invalid
     *
     * @param userProfile userProfile
     */
    public static void checkParam(UserProfile userProfile) {
        // The data id selects the config whose schema id and dimensions the profile is checked
        // against.
        Optional<DataIdConfig> dataIdConfigOptional = UserProfileDataStructureConfig.getDataIdConfigByDataId(
                userProfile.getDataId());
        if (!dataIdConfigOptional.isPresent()) {
            Logger.info(TAG, "dataIdConfig is invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "dataIdConfig is invalid");
        }

        // The schema id is checked before any dimension value.
        StandardChecker.checkSchemaId(userProfile.getSchemaId(), dataIdConfigOptional.get().getSchemaId());
        checkDimensionParameter(userProfile.getDimensionSchema(), dataIdConfigOptional.get().getDimensions());
    }
}
