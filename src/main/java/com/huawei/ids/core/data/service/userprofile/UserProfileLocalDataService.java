/*
 * Serves local user-profile tag operations: each public method parses Params into StandardData,
 * runs one private pipeline, and wraps the resulting IdsResponse back into Params. Stored rows
 * come from UserProfileTblUtil as maps, are turned into string maps, parsed into
 * ReducedUserProfile, and expanded by the shared processor into StructuredUserProfile objects
 * whose content maps hold dimension keys plus a "value" entry. Delete, update and override edit
 * those content maps in memory and then reduce them back to storage rows to write them. Query
 * matches request contents against stored contents. Options and entities are handled in input
 * order, and all append to one shared response list.
 */
package com.huawei.ids.core.data.service.userprofile;

import com.huawei.ids.core.data.datastructure.bean.userprofile.ReducedUserProfile;
import com.huawei.ids.core.data.datastructure.bean.userprofile.StructuredUserProfile;
import com.huawei.ids.core.data.datastructure.init.DataStructureStarter;
import com.huawei.ids.core.data.service.userprofile.checker.DimensionChecker;
import com.huawei.ids.core.data.service.userprofile.checker.ParamChecker;
import com.huawei.ids.core.data.service.userprofile.util.DataTransferUtil;
import com.huawei.ids.core.data.service.userprofile.util.ParamUtil;
import com.huawei.ids.core.data.service.userprofile.util.ResponseUtil;
import com.huawei.ids.core.data.service.userprofile.util.UserProfileTblUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.standard.entity.UserProfile;
import com.huawei.ids.core.sdk.standard.option.UserProfileOption;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * 用户画像服务类
 *
 */
public class UserProfileLocalDataService implements IUserProfileDataService {
    private static final String TAG = "UserProfileLocalDataService";

    /**
     * The number of distinct (udid, uid, dataId) triples that override accepts; any other count is
     * rejected as PARAM_INVALID.
     */
    private static final long PRIMARY_KEY_UNIQUE = 1L;

    /**
     * Caller used when the StandardData itself is null.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Resolved once, when the class loads, from the current Container. Its processor converts
     * between storage rows (ReducedUserProfile) and structured profiles in both directions.
     */
    private static DataStructureStarter dataStructureStarter = Container.getCurrent()
            .getComponent(DataStructureStarter.class);

    /**
     * Only reorders arguments for deleteAndGetResponseSingle so it fits the forEach lambda.
     */
    private void deleteSingleOption(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                    String caller, UserProfileOption option) {
        deleteAndGetResponseSingle(responseEntityResponses, option, caller);
    }

    /**
     * A null data yields no options and no caller, so the response is built from an empty list.
     * Otherwise each option, null ones included, is handled in turn and appends to the same
     * response list.
     */
    private IdsResponse<UserProfile> deleteAndGetResponse(StandardData<UserProfile, UserProfileOption> data) {
        List<UserProfileOption> options = Optional.ofNullable(data).map(StandardData::getOptions)
                .orElse(new ArrayList<>());
        String caller = Optional.ofNullable(data).map(StandardData::getCaller).orElse(EMPTY_STRING);
        List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses = new ArrayList<>();
        options.forEach(
            option -> deleteSingleOption(responseEntityResponses, caller, option));
        return ResponseUtil.getUserProfileIdsResponse(responseEntityResponses);
    }

    /**
     * Takes one of three paths. With no usable dimension and value, all rows under the option's
     * primary keys are deleted. With no stored rows, the query response is passed back unchanged.
     * Otherwise the matching contents are removed from the stored data and the remainder is
     * written back.
     */
    private void deleteAndGetResponseSingle(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                            UserProfileOption option, String caller) {
        if (option == null) {
            Logger.info(TAG, "option is invalid");
            ResponseUtil.addEntityResponse(responseEntityResponses, new CommonResponseData(IdsStatusCode.PARAM_INVALID));
            return;
        }
        if (DimensionChecker.isDimensionAndValueInValid(option)) {
            Logger.info(TAG, "dimension schema is empty and entire data is deleted");
            ResponseUtil.addEntityResponse(responseEntityResponses,
                UserProfileTblUtil.getInstance().deleteByPrimaryKeys(option, caller));
            return;
        }
        // Stored rows are read first, because deleting part of the contents means rewriting each
        // row with what is left.
        CommonResponseData responseData = UserProfileTblUtil.getInstance().queryByPrimaryKeys(option, caller);
        List<Map<String, String>> standardDataList = getStandardDataList(responseData);
        if (standardDataList.isEmpty()) {
            Logger.info(TAG, "query standard data by primary keys is empty, no need to delete");
            // The query response is returned as it is, so its status reports the lookup and no
            // delete is attempted.
            ResponseUtil.addEntityResponse(responseEntityResponses, responseData);
            return;
        }
        CommonResponseData labelValueResponse = deleteLabelValue(option, standardDataList, caller);
        if (labelValueResponse == null) {
            Logger.info(TAG, "responseData is invalid");
            ResponseUtil.addEntityResponse(responseEntityResponses,
                new CommonResponseData(IdsStatusCode.PARAM_INVALID));
            return;
        }
        ResponseUtil.addEntityResponse(responseEntityResponses, labelValueResponse);
    }

    /**
     * Profiles that are null or already have no contents are dropped before the remover runs.
     * Profiles left with no contents afterwards are dropped too. For example, a profile with
     * contents A and B, where only A matches, is kept with B alone. If both match, the profile is
     * dropped.
     */
    private List<StructuredUserProfile> deleteLabelOfStructuredData(List<StructuredUserProfile> structuredUserProfiles,
                                                                    Map<String, String> dimension) {
        return structuredUserProfiles.stream().filter(Objects::nonNull)
            .filter(
                structuredUserProfile -> !structuredUserProfile.getContentList().isEmpty()).map(
                new DimensionContentRemover(dimension)).filter(
                structuredUserProfile -> !structuredUserProfile.getContentList().isEmpty()).collect(Collectors.toList());
    }

    /**
     * An empty parse result means the stored rows could not be turned into structured profiles,
     * which is reported as PARAM_INVALID rather than as a successful delete.
     */
    private CommonResponseData deleteLabelValue(UserProfileOption option, List<Map<String, String>> standardDataList,
                                                String caller) {
        List<StructuredUserProfile> structuredUserProfiles = getStructuredUserProfiles(standardDataList);
        if (structuredUserProfiles.isEmpty()) {
            Logger.info(TAG, "structuredUserProfiles is invalid");
            return new CommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        return deleteUserProfileLabel(option, structuredUserProfiles, caller);
    }

    private CommonResponseData deleteUserProfileLabel(UserProfileOption option,
                                                      List<StructuredUserProfile> structuredUserProfiles,
                                                      String caller) {
        // Builds the match map from the option's dimension schema and, if the option's value is
        // non-empty, adds that value under "value". For example, schema {"k":"x"} with value "v"
        // becomes {"k":"x","value":"v"}, so only contents with both pairs match. An empty schema
        // with an empty value matches nothing, so the method reports SUCCEED without writing.
        Map<String, String> dimension = Optional.ofNullable(option.getDimensionSchema()).orElse(new HashMap<>());
        if (option.getValue() != null && !option.getValue().isEmpty()) {
            dimension.put("value", option.getValue());
        }
        if (dimension.isEmpty()) {
            Logger.info(TAG, "no need to delete");
            return new CommonResponseData(IdsStatusCode.SUCCEED);
        }
        List<StructuredUserProfile> structuredProfiles = deleteLabelOfStructuredData(structuredUserProfiles, dimension);
        // Every content matched, so no row would remain and the rows are deleted outright.
        if (structuredProfiles.isEmpty()) {
            Logger.info(TAG, "data is deleted");
            return UserProfileTblUtil.getInstance().deleteByPrimaryKeys(option, caller);
        }
        List<ReducedUserProfile> reducedUserProfiles = dataStructureStarter.getProcessor().reduceToStorage(
            structuredProfiles);
        if (reducedUserProfiles.isEmpty()) {
            Logger.info(TAG, "reducedUserProfiles is invalid");
            return new CommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        // The old rows are deleted before the remaining rows are inserted, so the new rows replace
        // them instead of sitting beside them. The delete's own response is not part of the
        // result. The result is the first non-null insert response whose status is not SUCCEED, or
        // SUCCEED if there is none.
        UserProfileTblUtil.getInstance().deleteByPrimaryKeys(option, caller);
        return reducedUserProfiles.stream()
            .filter(Objects::nonNull)
            .map(reducedUserProfile -> {
                return UserProfileTblUtil.getInstance().insertReducedUserProfile(reducedUserProfile, caller);
            }).filter(Objects::nonNull).filter(
                commonResponseData -> commonResponseData.getStatusCode() != IdsStatusCode.SUCCEED).findFirst()
            .orElse(new CommonResponseData(IdsStatusCode.SUCCEED));
    }

    private String getCallerFromStandardData(StandardData<UserProfile, UserProfileOption> data) {
        return Optional.ofNullable(data).map(StandardData::getCaller).orElse(EMPTY_STRING);
    }

    private List<UserProfile> getDataEntitiesFromStandardData(StandardData<UserProfile, UserProfileOption> data) {
        return Optional.ofNullable(data).map(StandardData::getDataEntity).orElse(new ArrayList<>());
    }

    /**
     * Converts each non-null row map into a map of strings using String.valueOf, so a number such
     * as 5 becomes "5" and a null value becomes "null". Keys come from a map, so toMap cannot hit
     * duplicate keys.
     */
    private List<Map<String, String>> getStandardDataList(CommonResponseData responseData) {
        return responseData.getDataValues().stream().filter(Objects::nonNull).map(
            map -> map.entrySet().stream().collect(
                Collectors.toMap(Map.Entry::getKey, entry -> String.valueOf(entry.getValue())))).collect(
            Collectors.toList());
    }

    /**
     * Null rows are skipped. Each remaining row is parsed into a ReducedUserProfile, and the
     * processor then expands the whole list into structured profiles.
     */
    private List<StructuredUserProfile> getStructuredUserProfiles(List<Map<String, String>> standardDataList) {
        List<ReducedUserProfile> reducedUserProfileList = standardDataList.stream()
            .filter(Objects::nonNull)
            .map(ReducedUserProfile::parseFromMap)
            .collect(Collectors.toList());
        return dataStructureStarter.getProcessor().parseFromStorage(reducedUserProfileList);
    }

    /**
     * Adds a UserProfile only when the request content and the stored content match under
     * isDimensionEqual. Every stored key except "value" becomes a dimension-schema entry, and
     * "value" becomes the profile value. For example, stored {"k":"x","value":"v"} gives schema
     * {"k":"x"} with value "v", plus the stored profile's dataId, udid and uid.
     */
    private void getUserProfileData(List<UserProfile> userProfiles, StructuredUserProfile structuredUserProfile,
                                    StructuredUserProfile.UserProfileContent profileContent,
                                    StructuredUserProfile.UserProfileContent requestContent) {
        if (DimensionChecker.isDimensionEqual(requestContent.getContent(), profileContent.getContent())) {
            UserProfile.Builder builder = new UserProfile.Builder();
            builder.dataId(structuredUserProfile.getDataId())
                .udid(structuredUserProfile.getUdid())
                .uid(structuredUserProfile.getUid());
            for (Map.Entry<String, String> map : profileContent.getContent().entrySet()) {
                if ("value".equals(map.getKey())) {
                    continue;
                }
                builder.addDimensionSchema(map.getKey(), map.getValue());
            }
            builder.value(profileContent.getValue());
            userProfiles.add(builder.build());
        }
    }

    /**
     * Replaces the profile's whole content list with a single entry built from the update's
     * dimension schema and its value.
     */
    private void insertContentList(UserProfile updateProfile, StructuredUserProfile structuredUserProfile) {
        StructuredUserProfile.UserProfileContent userProfileContent = new StructuredUserProfile.UserProfileContent();
        updateProfile.getDimensionSchema().forEach((key, value) -> userProfileContent.getContent().put(key, value));
        userProfileContent.putValue(updateProfile.getValue());
        List<StructuredUserProfile.UserProfileContent> userProfileContents = new ArrayList<>();
        userProfileContents.add(userProfileContent);
        structuredUserProfile.setContentList(userProfileContents);
    }

    /**
     * Only appends a new content entry to the given list in memory; nothing is stored until the
     * caller reduces and writes the profile.
     */
    private void insertDimensionToDb(UserProfile updateProfile,
                                     List<StructuredUserProfile.UserProfileContent> contentList) {
        StructuredUserProfile.UserProfileContent userProfileContent = new StructuredUserProfile.UserProfileContent();
        updateProfile.getDimensionSchema().forEach((key, value) -> userProfileContent.getContent().put(key, value));
        userProfileContent.putValue(updateProfile.getValue());
        contentList.add(userProfileContent);
    }

    /**
     * Used when no row exists for the profile's keys. The profile is converted to structured form
     * and reduced to storage rows, and each row is inserted, giving one response per non-null row.
     */
    private List<CommonResponseData> insertUserProfile(UserProfile userProfile, String caller) {
        List<StructuredUserProfile> structuredUserProfiles = new ArrayList<>();
        structuredUserProfiles.add(DataTransferUtil.transUserToStruct(userProfile));
        return dataStructureStarter.getProcessor().reduceToStorage(structuredUserProfiles)
            .stream()
            .filter(Objects::nonNull)
            .map(
                reducedUserProfile -> UserProfileTblUtil.getInstance()
                    .insertReducedUserProfile(reducedUserProfile, caller))
            .collect(Collectors.toList());
    }

    private void querySingleOption(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                   String caller, UserProfileOption option) {
        queryAndGetResponseSingle(responseEntityResponses, option, caller);
    }

    /**
     * The caller has already ensured that every entity shares one primary-key triple, so the first
     * entity's keys select the stored rows and get(0) is safe. All entities are merged into one
     * structured profile, which is reduced to a single row. With no stored row, the row is
     * inserted. With one stored row, it is updated only when needed. With more than one,
     * PARAM_INVALID is reported.
     */
    private void overrideAndGetResponse(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                        List<UserProfile> dataEntities, String caller) {
        dataEntities.forEach(userProfile -> {
            DataTransferUtil.transAndFilterDimension(userProfile);
            ParamChecker.checkParam(userProfile);
        });
        CommonResponseData responseData = UserProfileTblUtil.getInstance()
            .queryByPrimaryKeys(dataEntities.get(0), caller);
        List<Map<String, String>> standardDataList = getStandardDataList(responseData);
        ReducedUserProfile reducedUserProfile = dataStructureStarter.getProcessor()
            .reduceToStorage(Collections.singletonList(DataTransferUtil.transUserProfileListToStruct(dataEntities)))
            .get(0);
        if (standardDataList.isEmpty()) {
            ResponseUtil.addEntityResponse(responseEntityResponses,
                UserProfileTblUtil.getInstance().insertReducedUserProfile(reducedUserProfile, caller));
        } else if (standardDataList.size() == 1) {
            List<ReducedUserProfile> reducedUserProfileList = standardDataList.stream()
                .filter(Objects::nonNull)
                .map(ReducedUserProfile::parseFromMap)
                .collect(Collectors.toList());
            ReducedUserProfile dbReducedProfile = reducedUserProfileList.get(0);
            // The row is written when the value differs or the update times are more than seven
            // days apart. For example, the same value with times 1,000,000,000 and 300,000,000
            // differs by 700,000,000 ms, which exceeds 604,800,000, so the row is updated. A gap
            // of one day with the same value returns SUCCEED without a write.
            if (!Objects.equals(reducedUserProfile.getValue(), dbReducedProfile.getValue()) || updateTimeOutOfRange(
                reducedUserProfile, dbReducedProfile)) {
                ResponseUtil.addEntityResponse(responseEntityResponses,
                    UserProfileTblUtil.getInstance().updateReducedUserProfile(reducedUserProfile, caller));
                return;
            }
            Logger.info(TAG, "update data is same and time within range");
            ResponseUtil.addEntityResponse(responseEntityResponses, new CommonResponseData(IdsStatusCode.SUCCEED));
        } else {
            Logger.warn(TAG, "query from db data size is invalid");
            ResponseUtil.addEntityResponse(responseEntityResponses,
                new CommonResponseData(IdsStatusCode.PARAM_INVALID));
        }
    }

    private IdsResponse<UserProfile> overrideUpdateAndGetResponse(StandardData<UserProfile, UserProfileOption> data) {
        List<UserProfile> dataEntities = getDataEntitiesFromStandardData(data);
        List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses = new ArrayList<>();
        // Counts distinct (udid, uid, dataId) lists. For example, two entities with equal keys
        // count as 1 and are accepted. If their dataIds differ, the count is 2 and the request is
        // rejected. An empty entity list counts as 0 and is rejected, which also keeps
        // overrideAndGetResponse from reading an empty list.
        long primaryKeyCount = dataEntities.stream().map(
            userProfile -> Arrays.asList(userProfile.getUdid(), userProfile.getUid(), userProfile.getDataId()))
            .distinct().count();
        if (primaryKeyCount == PRIMARY_KEY_UNIQUE) {
            overrideAndGetResponse(responseEntityResponses, dataEntities, getCallerFromStandardData(data));
        } else {
            Logger.error(TAG, "call override update with multi data id");
            ResponseUtil.addEntityResponse(responseEntityResponses,
                new CommonResponseData(IdsStatusCode.PARAM_INVALID));
        }
        return ResponseUtil.getUserProfileIdsResponse(responseEntityResponses);
    }

    /**
     * Follows the same pattern as deleteAndGetResponse: null data means no options, and each
     * option appends its own response to the shared list.
     */
    private IdsResponse<UserProfile> queryAndGetResponse(StandardData<UserProfile, UserProfileOption> data) {
        List<UserProfileOption> options = Optional.ofNullable(data).map(StandardData::getOptions)
            .orElse(new ArrayList<>());
        String caller = Optional.ofNullable(data).map(StandardData::getCaller).orElse(EMPTY_STRING);
        List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses = new ArrayList<>();
        options.forEach(
            option -> querySingleOption(responseEntityResponses, caller, option));
        return ResponseUtil.getUserProfileIdsResponse(responseEntityResponses);
    }

    private void queryAndGetResponseSingle(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                           UserProfileOption option, String caller) {
        if (option == null) {
            Logger.info(TAG, "option is invalid");
            ResponseUtil.addEntityResponse(responseEntityResponses,
                new CommonResponseData(IdsStatusCode.PARAM_INVALID));
            return;
        }
        // No usable dimension or value, so every content stored under the primary keys is
        // returned.
        if (DimensionChecker.isDimensionAndValueInValid(option)) {
            Logger.info(TAG, "query standard data by dataId or udid or uid");
            queryResponseByPrimaryKeys(responseEntityResponses, option, caller);
            // 此处没有查询value
            return;
        }
        CommonResponseData responseData = UserProfileTblUtil.getInstance().queryByPrimaryKeys(option, caller);
        List<Map<String, String>> standardDataList = getStandardDataList(responseData);
        if (standardDataList.isEmpty()) {
            Logger.info(TAG, "query by standardData list is empty");
            ResponseUtil.addEntityResponse(responseEntityResponses, responseData);
            return;
        }

        // The option is turned into request contents. Every stored content of every stored profile
        // is then checked against each request content.
        StructuredUserProfile requestProfile = DataTransferUtil.transOptionToStructuredProfile(option);
        List<StructuredUserProfile.UserProfileContent> profileOptionContents = requestProfile.getContentList();
        List<StructuredUserProfile> structuredUserProfiles = getStructuredUserProfiles(standardDataList);
        queryUserProfilesData(responseEntityResponses, profileOptionContents, structuredUserProfiles);
    }

    /**
     * Returns all stored contents. Each stored profile is expanded through
     * DataTransferUtil.transUserProfile, and all results go into a single SUCCEED response. An
     * empty lookup instead passes the query response back unchanged.
     */
    private void queryResponseByPrimaryKeys(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                            UserProfileOption option, String caller) {
        CommonResponseData responseData = UserProfileTblUtil.getInstance().queryByPrimaryKeys(option, caller);
        List<Map<String, String>> standardDataList = getStandardDataList(responseData);
        if (standardDataList.isEmpty()) {
            Logger.info(TAG, "query by standardData list is empty");
            ResponseUtil.addEntityResponse(responseEntityResponses, responseData);
            return;
        }
        List<ReducedUserProfile> reducedUserProfileList = standardDataList.stream()
            .filter(Objects::nonNull)
            .map(ReducedUserProfile::parseFromMap)
            .collect(Collectors.toList());
        List<StructuredUserProfile> structuredUserProfiles = dataStructureStarter.getProcessor()
            .parseFromStorage(reducedUserProfileList);
        List<UserProfile> userProfiles = new ArrayList<>();
        structuredUserProfiles.forEach(structuredUserProfile -> userProfiles.addAll(
            DataTransferUtil.transUserProfile(structuredUserProfile)));
        responseEntityResponses.add(new IdsResponse.EntityResponse<>(IdsStatusCode.SUCCEED, userProfiles));
    }

    private void queryUserProfilesData(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                       List<StructuredUserProfile.UserProfileContent> profileOptionContents,
                                       List<StructuredUserProfile> structuredUserProfiles) {
        // A SUCCEED response is added even when nothing matches, in which case it carries an empty
        // list.
        List<UserProfile> userProfiles = new ArrayList<>();
        structuredUserProfiles.forEach(
            structuredUserProfile -> collectProfileContents(profileOptionContents, userProfiles, structuredUserProfile));

        responseEntityResponses.add(new IdsResponse.EntityResponse<>(IdsStatusCode.SUCCEED, userProfiles));
    }

    private void collectUserProfileData(List<UserProfile> userProfiles, StructuredUserProfile structuredUserProfile,
                                        StructuredUserProfile.UserProfileContent profileContent,
                                        StructuredUserProfile.UserProfileContent requestContent) {
        getUserProfileData(userProfiles, structuredUserProfile, profileContent, requestContent);
    }

    /**
     * Selects the stored rows whose updateTime differs from the current time by more than
     * 604,800,000 ms, which is 7 × 24 × 3600 × 1000, or seven days. Each selected row is passed
     * unchanged to updateReducedUserProfile. For example, a row stamped eight days ago differs by
     * 691,200,000 ms and is rewritten. Math.abs means a stamp more than seven days in the future
     * is selected as well. If no row qualifies, the result is an empty list.
     */
    private List<CommonResponseData> refreshTimestamp(List<Map<String, String>> standardDataList, String caller) {
        return standardDataList.stream()
            .filter(Objects::nonNull)
            .map(ReducedUserProfile::parseFromMap)
            .collect(Collectors.toList())
            .stream()
            .filter(Objects::nonNull)
            .filter(reducedUserProfile -> {
                long timestamp = Math.abs(System.currentTimeMillis() - Long.parseLong(reducedUserProfile.getUpdateTime()));
                return timestamp > 604800000L;
            })
            .map(reducedUserProfile -> UserProfileTblUtil.getInstance().updateReducedUserProfile(reducedUserProfile,
                caller))
            .collect(Collectors.toList());
    }

    /**
     * Forms a nested loop with collectProfileContents. If one stored content matches two request
     * contents, it produces two UserProfile entries.
     */
    private void collectMatchingContents(List<StructuredUserProfile.UserProfileContent> profileOptionContents,
                                         List<UserProfile> userProfiles,
                                         StructuredUserProfile structuredUserProfile,
                                         StructuredUserProfile.UserProfileContent profileContent) {
        profileOptionContents.forEach(
            requestContent -> collectUserProfileData(userProfiles, structuredUserProfile, profileContent,
                requestContent));
    }

    /**
     * Each entity, null ones included, is handled in turn against the caller taken from the
     * request.
     */
    private IdsResponse<UserProfile> updateAndGetResponse(StandardData<UserProfile, UserProfileOption> data) {
        List<UserProfile> dataEntities = getDataEntitiesFromStandardData(data);
        List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses = new ArrayList<>();
        String caller = getCallerFromStandardData(data);
        dataEntities.forEach(
            userProfile -> updateSingleProfile(responseEntityResponses, caller, userProfile));
        return ResponseUtil.getUserProfileIdsResponse(responseEntityResponses);
    }

    /**
     * The entity's dimensions are normalized and checked before the lookup, so both the query and
     * any write use the filtered schema. When no row exists, the entity is inserted; otherwise it
     * is merged into the stored row.
     */
    private void updateAndGetResponseSingle(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                            UserProfile userProfile, String caller) {
        if (userProfile == null) {
            Logger.info(TAG, "user profile is invalid");
            ResponseUtil.addEntityResponse(responseEntityResponses,
                new CommonResponseData(IdsStatusCode.PARAM_INVALID));
            return;
        }
        DataTransferUtil.transAndFilterDimension(userProfile);
        ParamChecker.checkParam(userProfile);

        CommonResponseData responseData = UserProfileTblUtil.getInstance()
            .queryByPrimaryKeys(userProfile, caller);
        List<Map<String, String>> standardDataList = getStandardDataList(responseData);
        List<CommonResponseData> responses =
            standardDataList.isEmpty() ? insertUserProfile(userProfile, caller) : updateUserProfile(userProfile,
                standardDataList, caller);
        ResponseUtil.addEntityResponse(responseEntityResponses, responses);
    }

    /**
     * Returns true when the content list was changed. Contents whose dimensions match the update
     * under isUpdatedDimensionEqual are collected. If none match, a new content is appended. If
     * some match, those whose "value" differs are overwritten in place. For example, stored
     * {"k":"x","value":"1"} updated with k=x and value "2" becomes "2" and returns true; if the
     * value were "1", the method returns false. Each matched content is expected to hold a "value"
     * entry.
     */
    private boolean updateContentList(UserProfile updateProfile,
                                      List<StructuredUserProfile.UserProfileContent> contentList) {
        List<Map<String, String>> dimensionList = contentList.stream()
            .filter(Objects::nonNull)
            .map(StructuredUserProfile.UserProfileContent::getContent)
            .filter(
                content -> DimensionChecker.isUpdatedDimensionEqual(content, updateProfile.getDimensionSchema()))
            .collect(Collectors.toList());
        if (dimensionList.isEmpty()) {
            Logger.info(TAG, "dimension schema need to be inserted");
            insertDimensionToDb(updateProfile, contentList);
            return true;
        }
        List<Map<String, String>> valueChangedList = dimensionList.stream()
            .filter(content -> !content.get("value").equals(updateProfile.getValue()))
            .collect(Collectors.toList());
        if (valueChangedList.isEmpty()) {
            Logger.info(TAG, "update data is the same as data from db");
            return false;
        }
        // The maps are the contents' own maps, so these puts change the structured profiles that
        // the caller later reduces and writes.
        valueChangedList.forEach(valueChanged -> valueChanged.put("value", updateProfile.getValue()));
        return true;
    }

    /**
     * Compares the two update times in milliseconds against seven days. For example, 900,000,000
     * and 200,000,000 differ by 700,000,000, which exceeds 604,800,000, so the result is true. If
     * either time is not a number, the result is false, so the row is treated as in range.
     */
    private boolean updateTimeOutOfRange(ReducedUserProfile reducedUserProfile,
                                         ReducedUserProfile dbReducedUserProfile) {
        try {
            long updateTime = Long.parseLong(reducedUserProfile.getUpdateTime());
            long dbUpdateTime = Long.parseLong(dbReducedUserProfile.getUpdateTime());
            return Math.abs(updateTime - dbUpdateTime) > TimeUnit.DAYS.toMillis(7L);
        } catch (NumberFormatException numberFormatException) {
            Logger.warn(TAG, "time format invalid");
            return false;
        }
    }

    /**
     * Only the first structured profile is edited, and all of them are reduced and written
     * afterwards. If nothing changed, rows more than seven days old are rewritten instead, and if
     * none are that old, SUCCEED is reported.
     */
    private List<CommonResponseData> updateUserProfile(UserProfile userProfile,
                                                       List<Map<String, String>> standardDataList,
                                                       String caller) {
        List<StructuredUserProfile> structuredUserProfiles = getStructuredUserProfiles(standardDataList);
        if (structuredUserProfiles.isEmpty()) {
            Logger.info(TAG, "structuredUserProfiles is empty");
            return ResponseUtil.getCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        StructuredUserProfile structuredUserProfile = structuredUserProfiles.get(0);
        if (structuredUserProfile == null) {
            Logger.info(TAG, "structuredUserProfile is empty");
            return ResponseUtil.getCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        List<StructuredUserProfile.UserProfileContent> contentList = structuredUserProfile.getContentList();
        // With no stored contents, the profile's list is replaced by one built from the update
        // before updateContentList runs on the list read above.
        if (contentList.isEmpty()) {
            Logger.info(TAG, "content list is empty");
            insertContentList(userProfile, structuredUserProfile);
        }
        if (!updateContentList(userProfile, contentList)) {
            Logger.info(TAG, "update data is the same as data in database");
            List<CommonResponseData> timeRefreshResponses = refreshTimestamp(standardDataList, caller);
            // If no row needed its timestamp rewritten, a single SUCCEED is returned; otherwise
            // the rewrite responses are returned.
            return timeRefreshResponses.isEmpty() ? ResponseUtil.getCommonResponseData(IdsStatusCode.SUCCEED) :
                    timeRefreshResponses;
        }
        List<ReducedUserProfile> reducedUserProfiles = dataStructureStarter.getProcessor().reduceToStorage(
            structuredUserProfiles);
        if (reducedUserProfiles.isEmpty()) {
            Logger.info(TAG, "reducedUserProfiles is empty");
            return ResponseUtil.getCommonResponseData(IdsStatusCode.PARAM_INVALID);
        }
        // One update response is returned per non-null reduced row, in the processor's order.
        return reducedUserProfiles.stream()
            .filter(Objects::nonNull)
            .map(reducedUserProfile -> UserProfileTblUtil.getInstance()
                .updateReducedUserProfile(reducedUserProfile, caller))
            .collect(Collectors.toList());
    }

    /**
     * Visits each stored content of one profile; collectMatchingContents then pairs it with every
     * request content.
     */
    private void collectProfileContents(List<StructuredUserProfile.UserProfileContent> profileOptionContents,
                                        List<UserProfile> userProfiles,
                                        StructuredUserProfile structuredUserProfile) {
        structuredUserProfile.getContentList().forEach(
            profileContent -> collectMatchingContents(profileOptionContents, userProfiles, structuredUserProfile,
                profileContent));
    }

    private void updateSingleProfile(List<IdsResponse.EntityResponse<UserProfile>> responseEntityResponses,
                                     String caller, UserProfile userProfile) {
        updateAndGetResponseSingle(responseEntityResponses, userProfile, caller);
    }

    /**
     * Each public method follows the same order: parse the Params, run the matching pipeline, then
     * wrap the IdsResponse back into Params. An IdsException can come only from the ParamUtil
     * calls or from deeper calls whose behaviour is not visible here.
     */
    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "standardData delete call");
        StandardData<UserProfile, UserProfileOption> standardData = ParamUtil.parseParams(params);
        IdsResponse<UserProfile> response = deleteAndGetResponse(standardData);
        return ParamUtil.getResponseParam(response);
    }

    @Override
    public Params override(Params params) throws IdsException {
        Logger.info(TAG, "standardData override update call");
        StandardData<UserProfile, UserProfileOption> data = ParamUtil.parseParams(params);
        IdsResponse<UserProfile> response = overrideUpdateAndGetResponse(data);
        return ParamUtil.getResponseParam(response);
    }

    @Override
    public Params query(Params params) throws IdsException {
        Logger.info(TAG, "standardData query call");
        StandardData<UserProfile, UserProfileOption> data = ParamUtil.parseParams(params);
        IdsResponse<UserProfile> response = queryAndGetResponse(data);
        return ParamUtil.getResponseParam(response);
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "standardData update call");
        StandardData<UserProfile, UserProfileOption> data = ParamUtil.parseParams(params);
        IdsResponse<UserProfile> response = updateAndGetResponse(data);
        return ParamUtil.getResponseParam(response);
    }
}
