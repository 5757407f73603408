package com.huawei.ids.core.data.service.userprofile.checker;

import com.huawei.ids.core.sdk.standard.option.UserProfileOption;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Check a number of Dimension parameters
 */
public class DimensionChecker {
    private static final String TAG = "DimensionChecker";

    private static final String VALUE = "value";

    private DimensionChecker() {
    }

    /**
     * Check whether both the sdk parameter dimension and value are missing
     *
     * @param userProfileOption user profile option
     * @return true if dimension and value are both missing
     */
    public static boolean isDimensionAndValueInValid(UserProfileOption userProfileOption) {
        // Null is the only missing value, but a null or empty dimension map both count as missing.
        // An option with an empty schema and a value is therefore valid.
        return (userProfileOption.getDimensionSchema() == null || userProfileOption.getDimensionSchema().isEmpty())
            && userProfileOption.getValue() == null;
    }

    /**
     * Check the obtained dimension is equal to the standard dimension table.
     *
     * @param fromStandardDimension dimensions from standard dimensions
     * @param fromDimensionNum      dimensions from dimension number
     * @return is equal
     */
    public static boolean isDimensionEqual(Map<String, String> fromStandardDimension,
                                           Map<String, String> fromDimensionNum) {
        if (fromStandardDimension == null || fromStandardDimension.isEmpty()) {
            Logger.info(TAG, "standardContentValueSchema is invalid");
            return false;
        }

        if (fromDimensionNum == null || fromDimensionNum.isEmpty()) {
            Logger.info(TAG, "dimension schema is invalid");
            return false;
        }

        // Check field on field
        int fromStandardDimensionNum = fromStandardDimension.size();
        // With equal sizes this is plain map equality, so every key and value must match exactly,
        // including any "value" entry.
        if (fromStandardDimensionNum == fromDimensionNum.size()) {
            return fromStandardDimension.equals(fromDimensionNum);
        } else {
            // With different sizes, each standard entry must appear in the other map with an equal
            // value. Extra keys in fromDimensionNum are ignored. A "value" key mapped to null is
            // skipped, so {a=1, value=null} matches {a=1}.
            for (Entry<String, String> entry : fromStandardDimension.entrySet()) {
                if (entry.getValue() == null && VALUE.equals(entry.getKey())) {
                    continue;
                }
                String dimensionNum = fromDimensionNum.get(entry.getKey());
                if (!entry.getValue().equals(dimensionNum)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Compare dimension which has removed value
     *
     * @param fromUpdateDimension dimensions from update
     * @param fromDimensionNum    dimensions from dimension number
     * @return is equal
     */
    public static boolean isUpdatedDimensionEqual(Map<String, String> fromUpdateDimension,
                                                  Map<String, String> fromDimensionNum) {
        // The "value" key is dropped from a copy so only dimension fields are compared, and the
        // caller's map is left unchanged. Example: {a=1, value=5} equals {a=1}.
        Map<String, String> updateDimension = new HashMap<>();
        fromUpdateDimension.forEach((dimensionKey, dimensionValue) -> {
            if (!VALUE.equals(dimensionKey)) {
                updateDimension.put(dimensionKey, dimensionValue);
            }
        });
        return updateDimension.equals(fromDimensionNum);
    }
}
