/*
 * Converts user-profile records between a stored form, which has base fields plus a single string
 * value that is often JSON, and a structured form, which has base fields plus a list of content
 * entries tagged by time and/or learning key. For each record, the dimension configuration of its
 * dataId sets the conversion: zero, one or two dimensions, each with a schema. The public list
 * methods send every record through parseFromStorageImpl or reduceToStorageImpl, which dispatch on
 * that count. Errors are logged and reported through the logger and exception handler inherited
 * from DataStructureProcessor. filterLabel separately selects structured content entries by
 * matching field values.
 */
package com.huawei.ids.core.data.datastructure;

import com.huawei.ids.core.data.datastructure.bean.userprofile.BaseUserProfile;
import com.huawei.ids.core.data.datastructure.bean.userprofile.ReducedUserProfile;
import com.huawei.ids.core.data.datastructure.bean.userprofile.StructuredUserProfile;
import com.huawei.ids.core.data.datastructure.bean.userprofile.UserProfileFieldConstant;
import com.huawei.ids.core.data.datastructure.config.userprofile.DimensionConfig;
import com.huawei.ids.core.data.datastructure.config.userprofile.UserProfileDataStructureConfig;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureExceptionHandler;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureLog;
import com.huawei.ids.core.data.datastructure.outerimpl.IJsonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class UserProfileDataStructureProcessor extends DataStructureProcessor {
    /**
     * Log tag that prefixes every error logged by this processor.
     */
    private static final String TAG = "UserProfileDataStructureProcessor";

    public UserProfileDataStructureProcessor(IDataStructureLog logger, IDataStructureExceptionHandler exception, IJsonHandler jsonHandler) {
        super(logger, exception, jsonHandler);
    }

    /**
     * Expects the stored value to be a JSON object and turns each key/value pair into one content
     * entry with that learning key and value; the order of entries follows the iteration order of
     * the parsed HashMap.
     */
    private void addContentByLearningKey(ReducedUserProfile profile, StructuredUserProfile userProfileStructuredInfo) {
        ((Map<String, String>) getJsonHandler().fromJson(profile.getValue(), HashMap.class)).forEach((learningKey, value) -> {
            StructuredUserProfile.UserProfileContent content = new StructuredUserProfile.UserProfileContent();
            content.putLearningKey(learningKey);
            content.putValue(value);
            userProfileStructuredInfo.getContentList().add(content);
        });
    }

    /**
     * Expands one learning key's day list into content entries: position i is paired with the i-th
     * STANDARD_TIME_RECENT_DAY tag, so the list must have exactly STANDARD_TIME_RECENT_DAY_SIZE
     * positions.
     */
    private void addContentByLearningKeyAndTimeRecentDay(StructuredUserProfile profile, String learningKey, List<String> structuredValue) {
        if (structuredValue.size() != UserProfileFieldConstant.STANDARD_TIME_RECENT_DAY_SIZE) {
            handleInvalidParam("structuredValue");
        }
        for (int i = 0; i < UserProfileFieldConstant.STANDARD_TIME_RECENT_DAY_SIZE; i++) {
            String value = structuredValue.get(i);
            // Null or empty positions mean no data for that day and produce no entry; reduce later
            // restores them as "".
            if (value != null && !"".equals(value)) {
                StructuredUserProfile.UserProfileContent content = new StructuredUserProfile.UserProfileContent();
                content.putTime(UserProfileFieldConstant.STANDARD_TIME_RECENT_DAY.get(i));
                content.putLearningKey(learningKey);
                content.putValue(value);
                profile.getContentList().add(content);
            }
        }
    }

    /**
     * Expects the stored value to be a JSON array aligned position by position with timeTag. For
     * example, ["a","","c"] with tags [t0,t1,t2] yields the entries (t0,a) and (t2,c), and the
     * empty middle slot is skipped.
     */
    private void addContentByTime(ReducedUserProfile profile, StructuredUserProfile structuredInfo, List<String> timeTag) {
        List<String> list = (List) getJsonHandler().fromJson(profile.getValue(), List.class);
        // A size mismatch is reported as an invalid structuredValue through the exception handler.
        if (list.size() != timeTag.size()) {
            handleInvalidParam("structuredValue");
        }
        for (int i = 0; i < timeTag.size(); i++) {
            String jsonValue = list.get(i);
            if (jsonValue != null && !"".equals(jsonValue)) {
                StructuredUserProfile.UserProfileContent content = new StructuredUserProfile.UserProfileContent();
                content.putTime(timeTag.get(i));
                content.putValue(jsonValue);
                structuredInfo.getContentList().add(content);
            }
        }
    }

    /**
     * Reports an invalid parameter when the configuration has no entry for this dataId; both parse
     * and reduce call it before reading dimension configs.
     */
    private void checkDataIdExist(String dataId) {
        if (!UserProfileDataStructureConfig.getDataIdConfigByDataId(dataId).isPresent()) {
            handleInvalidParam("dataId: " + dataId);
        }
    }

    /**
     * Copies only udid, uid, dataId, updateTime and dataVersion; the stored value and the content
     * list are not copied, so each caller fills those itself.
     */
    private void copyBaseUserProfile(BaseUserProfile source, BaseUserProfile destination) {
        destination.setUdid(source.getUdid());
        destination.setUid(source.getUid());
        destination.setDataId(source.getDataId());
        destination.setUpdateTime(source.getUpdateTime());
        destination.setDataVersion(source.getDataVersion());
    }

    private StructuredUserProfile copyBasicStructuredData(StructuredUserProfile source) {
        StructuredUserProfile destination = new StructuredUserProfile();
        copyBaseUserProfile(source, destination);
        return destination;
    }

    private ReducedUserProfile createBasicReducedData(StructuredUserProfile source) {
        ReducedUserProfile reducedUserProfile = new ReducedUserProfile();
        copyBaseUserProfile(source, reducedUserProfile);
        return reducedUserProfile;
    }

    private StructuredUserProfile createBasicStructuredData(ReducedUserProfile source) {
        StructuredUserProfile userProfileStructuredInfo = new StructuredUserProfile();
        copyBaseUserProfile(source, userProfileStructuredInfo);
        return userProfileStructuredInfo;
    }

    /**
     * Logs the field name, then hands the same message to the exception handler's param-invalid
     * path.
     */
    private void handleInvalidParam(String fieldName) {
        getLogger().error(TAG, "param invalid, field:" + fieldName);
        getException().throwParamInvalidException("param invalid, field:" + fieldName);
    }

    /**
     * Rebuilds the fixed-length day list from content entries: each time maps to the value of its
     * last entry, then the values are read out in STANDARD_TIME_RECENT_DAY order. Missing days
     * become "", and times outside that standard list are dropped, so addContentByTime with the
     * same tags returns the same entries.
     */
    private List<String> handleReduceByTimeRecentDay(List<StructuredUserProfile.UserProfileContent> contents) {
        Map<String, String> timeAndValue = getTimeMapFromContent(contents);
        contents.forEach(content -> timeAndValue.put(content.getTime(), content.getValue()));
        List<String> reStructuredList = new ArrayList<>(UserProfileFieldConstant.STANDARD_TIME_RECENT_DAY_SIZE);
        UserProfileFieldConstant.STANDARD_TIME_RECENT_DAY.forEach(time -> reStructuredList.add(timeAndValue.getOrDefault(time, "")));
        return reStructuredList;
    }

    /**
     * Same rebuild as the recent-day version, but ordered by STANDARD_TIME_WEEK with
     * STANDARD_TIME_WEEK_SIZE slots.
     */
    private List<String> handleReduceByTimeWeek(List<StructuredUserProfile.UserProfileContent> contents) {
        Map<String, String> timeAndValue = getTimeMapFromContent(contents);
        contents.forEach(content -> timeAndValue.put(content.getTime(), content.getValue()));
        List<String> reStructuredList = new ArrayList<>(UserProfileFieldConstant.STANDARD_TIME_WEEK_SIZE);
        UserProfileFieldConstant.STANDARD_TIME_WEEK.forEach(time -> reStructuredList.add(timeAndValue.getOrDefault(time, "")));
        return reStructuredList;
    }

    /**
     * Collectors.toMap throws IllegalStateException when two entries share a learning key and
     * NullPointerException when a value is null, so reduced learning-key data needs unique keys
     * and non-null values.
     */
    private Map<String, String> handleReduceLearningKey(List<StructuredUserProfile.UserProfileContent> contents) {
        return contents.stream().collect(Collectors.toMap(StructuredUserProfile.UserProfileContent::getLearningKey, StructuredUserProfile.UserProfileContent::getValue));
    }

    /**
     * Used both for unsupported schema names and for unsupported dimension counts, which are
     * passed in as strings.
     */
    private void handleUnknownSchema(String unknownSchema) {
        getLogger().error(TAG, "unknown schema type " + unknownSchema);
        getException().throwUnknownErrorException("unknown schema type " + unknownSchema);
    }

    /**
     * With no dimensions, the whole stored value becomes a single content entry with no time or
     * learning key.
     */
    private StructuredUserProfile noDimensionParse(ReducedUserProfile profile) {
        StructuredUserProfile structuredInfo = createBasicStructuredData(profile);
        StructuredUserProfile.UserProfileContent content = new StructuredUserProfile.UserProfileContent();
        content.putValue(profile.getValue());
        structuredInfo.getContentList().add(content);
        return structuredInfo;
    }

    /**
     * Reverse of noDimensionParse: the structured profile must hold exactly one non-null content
     * entry, whose value becomes the stored value unchanged.
     */
    private ReducedUserProfile noDimensionReduce(StructuredUserProfile profile) {
        ReducedUserProfile reducedUserProfile = createBasicReducedData(profile);
        List<StructuredUserProfile.UserProfileContent> contentList = profile.getContentList();
        if (contentList.size() != 1 || contentList.get(0) == null) {
            handleInvalidParam("value");
        }
        reducedUserProfile.setValue(contentList.get(0).getValue());
        return reducedUserProfile;
    }

    /**
     * Fills the structured profile according to the single dimension's schema; time schemas expect
     * a JSON array and learningKey expects a JSON object.
     */
    private StructuredUserProfile oneDimensionParse(ReducedUserProfile profile, String schema1) {
        StructuredUserProfile structuredInfo = createBasicStructuredData(profile);
        switch (schema1) {
            case "timeWeek":
                addContentByTime(profile, structuredInfo, UserProfileFieldConstant.STANDARD_TIME_WEEK);
                break;
            case "timeRecentDay":
                addContentByTime(profile, structuredInfo, UserProfileFieldConstant.STANDARD_TIME_RECENT_DAY);
                break;
            case "learningKey":
                addContentByLearningKey(profile, structuredInfo);
                break;
            default:
                handleUnknownSchema(schema1);
                break;
        }
        return structuredInfo;
    }

    /**
     * Serialises the content list back to JSON: a time-ordered array for the time schemas, and a
     * learning-key object for learningKey.
     */
    private ReducedUserProfile oneDimensionReduce(StructuredUserProfile profile, String schema1) {
        String str;
        switch (schema1) {
            case "timeWeek":
                str = getJsonHandler().toJson(handleReduceByTimeWeek(profile.getContentList()));
                break;
            case "timeRecentDay":
                str = getJsonHandler().toJson(handleReduceByTimeRecentDay(profile.getContentList()));
                break;
            case "learningKey":
                str = getJsonHandler().toJson(handleReduceLearningKey(profile.getContentList()));
                break;
            default:
                handleUnknownSchema(schema1);
                // Leaves the stored value empty if the unknown-schema handler returns normally.
                str = "";
                break;
        }
        ReducedUserProfile reducedUserProfile = createBasicReducedData(profile);
        reducedUserProfile.setValue(str);
        return reducedUserProfile;
    }

    /**
     * Dispatches on the number of configured dimensions; for each count, the matching parse method
     * is paired with a reduce method of the same shape in reduceToStorageImpl.
     */
    private StructuredUserProfile parseFromStorageImpl(ReducedUserProfile reducedData) {
        String dataId = reducedData.getDataId();
        checkDataIdExist(dataId);
        // Dimension configs are keyed "1" and "2" for the first and second dimension
        Map<String, DimensionConfig> config = UserProfileDataStructureConfig.getDimensionConfigByDataId(dataId);
        int dimension = config.size();
        if (dimension == 0) {
            return noDimensionParse(reducedData);
        }
        // Counts above two are unsupported; if the handler returns, the result is an empty profile
        // without base fields.
        if (dimension != 1) {
            if (dimension != 2) {
                handleUnknownSchema(String.valueOf(dimension));
                return new StructuredUserProfile();
            }
            return twoDimensionParse(reducedData, getTargetSchema(config.get("1")), getTargetSchema(config.get("2")));
        }
        return oneDimensionParse(reducedData, getTargetSchema(config.get("1")));
    }

    /**
     * Mirrors parseFromStorageImpl, so a record that parses with a given dataId config reduces
     * with the same dimension branch.
     */
    private ReducedUserProfile reduceToStorageImpl(StructuredUserProfile userProfileStructuredInfo) {
        String dataId = userProfileStructuredInfo.getDataId();
        checkDataIdExist(dataId);
        Map<String, DimensionConfig> config = UserProfileDataStructureConfig.getDimensionConfigByDataId(dataId);
        int dimension = config.size();
        if (dimension == 0) {
            return noDimensionReduce(userProfileStructuredInfo);
        }
        if (dimension != 1) {
            if (dimension != 2) {
                handleUnknownSchema(String.valueOf(dimension));
                return new ReducedUserProfile();
            }
            return twoDimensionReduce(userProfileStructuredInfo, getTargetSchema(config.get("1")), getTargetSchema(config.get("2")));
        }
        return oneDimensionReduce(userProfileStructuredInfo, getTargetSchema(config.get("1")));
    }

    /**
     * The only supported two-dimension pairing is learningKey followed by timeRecentDay. The
     * stored value is then a JSON object mapping each learning key to its day list, for example
     * {"k":["a","",...]}, which becomes entries (k, dayTag0, a) and so on.
     */
    private StructuredUserProfile twoDimensionParse(ReducedUserProfile profile, String schema1, String schema2) {
        StructuredUserProfile structuredInfo = createBasicStructuredData(profile);
        if (!schema1.equals("learningKey")) {
            handleUnknownSchema(schema1);
        } else if (schema2.equals("timeRecentDay")) {
            Map<String, List<String>> map = (Map) getJsonHandler().fromJson(profile.getValue(), HashMap.class);
            // A null parse result is only logged, and the profile is returned with base fields but
            // no added content.
            if (map == null) {
                getLogger().error(TAG, "twoDimensionParse get map is null, dataId: " + profile.getDataId());
            } else {
                map.forEach((learningKey, structuredValue) -> addTimeRecentDayContents(structuredInfo, learningKey, structuredValue));
            }
        } else {
            handleUnknownSchema(schema2);
        }
        return structuredInfo;
    }

    /**
     * Groups the entries by learning key, reduces each group to a day list, and stores the
     * resulting map as JSON; any other first schema yields an empty value.
     */
    private ReducedUserProfile twoDimensionReduce(StructuredUserProfile profile, String schema1, String schema2) {
        String value;
        ReducedUserProfile reducedUserProfile = createBasicReducedData(profile);
        if (!schema1.equals("learningKey")) {
            handleUnknownSchema(schema1);
            value = "";
        } else {
            value = getTargetReducedStringForLearningKey(getFirstDimensionMap(profile), schema2);
        }
        reducedUserProfile.setValue(value);
        return reducedUserProfile;
    }

    private void addTimeRecentDayContents(StructuredUserProfile profile, String learningKey, List<String> structuredValue) {
        addContentByLearningKeyAndTimeRecentDay(profile, learningKey, structuredValue);
    }

    /**
     * Builds a time-to-value map and rejects empty time tags through putTimeValue; a later entry
     * with the same time overwrites an earlier one.
     */
    private Map<String, String> getTimeMapFromContent(List<StructuredUserProfile.UserProfileContent> contents) {
        Map<String, String> result = new HashMap<>();
        contents.forEach(content -> putTimeValue(result, content));
        return result;
    }

    /**
     * A schema of "unknown" falls back to the dimension's type, so either field can carry the
     * schema name.
     */
    private String getTargetSchema(DimensionConfig config) {
        return "unknown".equals(config.getSchema()) ? config.getType() : config.getSchema();
    }

    private void putTimeValue(Map<String, String> map, StructuredUserProfile.UserProfileContent content) {
        String time = content.getTime();
        String value = content.getValue();
        if ("".equals(time)) {
            handleInvalidParam("handleTimeRecentDay");
        }
        map.put(time, value);
    }

    /**
     * Groups content entries by learning key and keeps each group's original order; entries with a
     * null learning key form their own group under the null key.
     */
    private Map<String, List<StructuredUserProfile.UserProfileContent>> getFirstDimensionMap(StructuredUserProfile structuredInfo) {
        Map<String, List<StructuredUserProfile.UserProfileContent>> firstDimensionMap = new HashMap<>();
        structuredInfo.getContentList().forEach(userProfileContent -> {
            String firstDimensionKey = userProfileContent.getLearningKey();
            if (firstDimensionMap.containsKey(firstDimensionKey)) {
                firstDimensionMap.get(firstDimensionKey).add(userProfileContent);
            } else {
                List<StructuredUserProfile.UserProfileContent> list = new ArrayList<>();
                list.add(userProfileContent);
                firstDimensionMap.put(firstDimensionKey, list);
            }
        });
        return firstDimensionMap;
    }

    /**
     * Rejects any second dimension except timeRecentDay, then produces a JSON object of learning
     * key to day list.
     */
    private String getTargetReducedStringForLearningKey(Map<String, List<StructuredUserProfile.UserProfileContent>> getFirstDimensionMap, String schema2) {
        if (!schema2.equals("timeRecentDay")) {
            handleUnknownSchema(schema2);
            return "";
        }
        Map<String, List<String>> finalMap = new HashMap<>();
        getFirstDimensionMap.forEach((firstDimensionKey, userProfileContentList) -> putReducedTimeRecentDay(finalMap, firstDimensionKey, userProfileContentList));
        return getJsonHandler().toJson(finalMap);
    }

    private void putReducedTimeRecentDay(Map<String, List<String>> finalMap, String firstDimensionKey, List<StructuredUserProfile.UserProfileContent> userProfileContentList) {
        finalMap.put(firstDimensionKey, handleReduceByTimeRecentDay(userProfileContentList));
    }

    /**
     * Keeps only the content entries whose getContent value equals the required value for every
     * label key; an empty label keeps every entry. The result has the original's base fields and a
     * new list.
     */
    public StructuredUserProfile filterLabel(StructuredUserProfile original, Map<String, String> label) {
        StructuredUserProfile structuredInfo = copyBasicStructuredData(original);
        structuredInfo.setContentList(original.getContentList().stream().filter(content -> {
            for (Map.Entry<String, String> entry : label.entrySet()) {
                if (!content.getContent(entry.getKey()).equals(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList()));
        return structuredInfo;
    }

    /**
     * Converts each stored record independently and keeps the input order in the returned list.
     */
    public List<StructuredUserProfile> parseFromStorage(List<ReducedUserProfile> reducedData) {
        return reducedData.stream().map(profile -> parseFromStorageImpl(profile)).collect(Collectors.toList());
    }

    /**
     * Reduces each structured record independently and keeps the input order.
     */
    public List<ReducedUserProfile> reduceToStorage(List<StructuredUserProfile> structuredInfo) {
        return structuredInfo.stream().map(profile -> reduceToStorageImpl(profile)).collect(Collectors.toList());
    }
}
