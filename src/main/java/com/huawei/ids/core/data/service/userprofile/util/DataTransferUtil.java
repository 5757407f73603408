/*
 * Converts user profile data between three shapes: the SDK UserProfile entity, the
 * UserProfileOption, and StructuredUserProfile, whose content list holds one content map per
 * record. transAndFilterDimension rewrites a profile's dimension map in place, keeping only keys
 * ending in "Dimension" whose stripped name matches a dimension type configured for the profile's
 * dataId. The trans* builders stamp data version "1" and the current time in milliseconds onto a
 * new StructuredUserProfile. transUserProfile goes the other way and splits each non-null content
 * entry into its own UserProfile. No state is kept between calls.
 */
package com.huawei.ids.core.data.service.userprofile.util;

import com.huawei.ids.core.data.datastructure.bean.userprofile.StructuredUserProfile;
import com.huawei.ids.core.data.datastructure.bean.userprofile.StructuredUserProfile.UserProfileContent;
import com.huawei.ids.core.data.datastructure.config.userprofile.DataIdConfig;
import com.huawei.ids.core.data.datastructure.config.userprofile.DimensionConfig;
import com.huawei.ids.core.data.datastructure.config.userprofile.UserProfileDataStructureConfig;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.ids.core.sdk.standard.entity.UserProfile.Builder;
import com.huawei.ids.core.sdk.standard.option.UserProfileOption;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * data tranfer util
 */
public class DataTransferUtil {
    private static final String TAG = "DataTransferUtil";

    private static final String DIMENSION = "Dimension";

    private static final String VALUE = "value";

    private static final String DATA_VERSION = "1";

    private DataTransferUtil() {
    }

    /**
     * build user profile content
     *
     * @param userProfile user profile
     * @return UserProfileContent
     */
    private static UserProfileContent buildUserProfileContent(UserProfile userProfile) {
        // Every dimension entry is copied into the content map before the value is stored through
        // putValue; the profile's dimension map must be non-null, since forEach is called on it
        // directly.
        UserProfileContent userProfileContent = new UserProfileContent();
        userProfile.getDimensionSchema().forEach(userProfileContent.getContent()::put);
        userProfileContent.putValue(userProfile.getValue());
        return userProfileContent;
    }

    /**
     * generate user profile content value
     *
     * @param userProfileContent user profile content
     * @param dimensionSchema    dimension schema
     */
    private static void generateUserProfileContentValue(UserProfileContent userProfileContent,
                                                        Map<String, String> dimensionSchema) {
        // A null or empty schema leaves the content untouched; the only caller shown already makes
        // the same check before calling.
        if (dimensionSchema == null || dimensionSchema.isEmpty()) {
            Logger.info(TAG, "dimension schema is invalid");
            return;
        }

        userProfileContent.getContent().putAll(dimensionSchema);
    }

    /**
     * Obtain the dimension defined in DataStructureConfig,
     * and assemble the parameter userprofile into the fields required in the table
     *
     * @param userProfile userProfile
     */
    public static void transAndFilterDimension(UserProfile userProfile) {
        // The user-defined dimension,
        // Field organized into table format (remove the'Dimension 'after the field)
        Map<String, String> dimensionSchema = userProfile.getDimensionSchema();
        // Holds the type names of the configured dimensions, not the config map keys, so the match
        // below is against getType values.
        List<String> dimensionNameList = new ArrayList<>();
        // An unknown dataId gives an empty map, so every dimension is dropped and the profile ends
        // with an empty dimension schema.
        Map<String, DimensionConfig> dimensions = UserProfileDataStructureConfig
            .getDataIdConfigByDataId(userProfile.getDataId()).map(DataIdConfig::getDimensions)
            .orElse(new HashMap<>());

        dimensions.forEach((key, value) -> dimensionNameList.add(value.getType()));

        // Field stitching
        Map<String, String> finalDimensionSchema = new HashMap<>();
        // The map read above must be non-null, because forEach is called on it without a check.
        dimensionSchema.forEach((key, value) -> {
            if (key.endsWith(DIMENSION)) {
                // For example, "cityDimension" becomes "city" and is kept only if "city" is a
                // configured type; a key of exactly "Dimension" yields an empty name.
                String name = key.substring(0, key.length() - DIMENSION.length());
                if (dimensionNameList.contains(name)) {
                    finalDimensionSchema.put(name, value);
                }
            } else {
                // Keys without the suffix are logged and left out of the result.
                Logger.info(TAG, "dimension key does not end with string dimension");
            }
        });

        // The profile gets a new map, so the map it held before is not changed by the filtering.
        userProfile.setDimensionSchema(finalDimensionSchema);
    }

    /**
     * Assemble option into userProfile entity bean
     *
     * @param userProfileOption userProfileOption
     * @return StructuredUserProfile
     */
    public static StructuredUserProfile transOptionToStructuredProfile(UserProfileOption userProfileOption) {
        StructuredUserProfile userProfile = new StructuredUserProfile();
        userProfile.setUdid(userProfileOption.getUdid());
        userProfile.setUid(userProfileOption.getUid());
        userProfile.setDataId(userProfileOption.getDataId());
        // The update time is taken from the clock at conversion, not from the option.
        userProfile.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        userProfile.setDataVersion(DATA_VERSION);

        List<UserProfileContent> contentList = new ArrayList<>();
        UserProfileContent userProfileContent = new UserProfileContent();
        // An option with neither dimensions nor value still produces one content entry, left
        // empty, so the content list always has exactly one element.
        if (userProfileOption.getDimensionSchema() != null && !userProfileOption.getDimensionSchema().isEmpty()) {
            generateUserProfileContentValue(userProfileContent, userProfileOption.getDimensionSchema());
        }
        if (userProfileOption.getValue() != null) {
            userProfileContent.putValue(userProfileOption.getValue());
        }
        contentList.add(userProfileContent);
        userProfile.setContentList(contentList);
        return userProfile;
    }

    /**
     * translate user profile
     *
     * @param structuredUserProfile structured userProfile
     * @return userProfile list
     */
    public static List<UserProfile> transUserProfile(StructuredUserProfile structuredUserProfile) {
        List<UserProfile> userProfileList = new ArrayList<>();
        // The content list must be non-null; null entries are skipped, so the result can be
        // shorter than the content list.
        List<UserProfileContent> contentList = structuredUserProfile.getContentList();
        for (UserProfileContent content : contentList) {
            if (content == null) {
                continue;
            }
            Builder builder = new Builder();
            // Every key except "value" becomes a dimension, and the value is read separately
            // through getValue.
            content.getContent().forEach((key, value) -> {
                if (!VALUE.equals(key)) {
                    builder.addDimensionSchema(key, value);
                }
            });
            // Each produced profile gets the same dataId, udid and uid from the structured
            // profile.
            UserProfile userProfile = builder.dataId(structuredUserProfile.getDataId())
                .udid(structuredUserProfile.getUdid())
                .uid(structuredUserProfile.getUid())
                .value(content.getValue())
                .build();
            userProfileList.add(userProfile);
        }
        return userProfileList;
    }

    /**
     * translate a list of user profiles into one structured user profile
     *
     * @param userProfileList the user profiles to be translated
     * @return structured user profile
     */
    public static StructuredUserProfile transUserProfileListToStruct(List<UserProfile> userProfileList) {
        StructuredUserProfile structuredUserProfile = new StructuredUserProfile();
        // Identity fields come from the first element only, so later profiles contribute just
        // their content; an empty list makes get(0) throw IndexOutOfBoundsException.
        UserProfile userProfile = userProfileList.get(0);

        structuredUserProfile.setDataId(userProfile.getDataId());
        structuredUserProfile.setUdid(userProfile.getUdid());
        structuredUserProfile.setUid(userProfile.getUid());
        structuredUserProfile.setDataVersion(DATA_VERSION);
        structuredUserProfile.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        // One content entry per profile, in list order.
        List<UserProfileContent> content = userProfileList.stream().map(DataTransferUtil::buildUserProfileContent)
                .collect(Collectors.toList());
        structuredUserProfile.setContentList(content);
        return structuredUserProfile;
    }

    /**
     * translate a user profiles into one structured user profile
     *
     * @param userProfile the user profile to be translated
     * @return structured user profile
     */
    public static StructuredUserProfile transUserToStruct(UserProfile userProfile) {
        StructuredUserProfile structuredUserProfile = new StructuredUserProfile();

        structuredUserProfile.setDataId(userProfile.getDataId());
        structuredUserProfile.setUdid(userProfile.getUdid());
        structuredUserProfile.setUid(userProfile.getUid());
        structuredUserProfile.setDataVersion(DATA_VERSION);
        structuredUserProfile.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        List<UserProfileContent> contentList = new ArrayList<>();
        // Same as the list version, with a single content entry built from the one profile.
        contentList.add(buildUserProfileContent(userProfile));
        structuredUserProfile.setContentList(contentList);

        return structuredUserProfile;
    }
}
