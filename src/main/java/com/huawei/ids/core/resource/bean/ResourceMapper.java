/*
 * Converts a ResDetailCore to a flat map keyed by the RES_DOWNLOAD_ constants, and back again.
 * resDetailToResMap stores each value with its own type and adds a timestamp. resMapToResDetail
 * reads each key back as text and parses the size and the sub-resource flag. appCustom is carried
 * in neither direction, and the timestamp is never read back.
 */
package com.huawei.ids.core.resource.bean;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ResourceMapper {
    public static final String RES_DOWNLOAD_RESID = "res_id";
    public static final String RES_DOWNLOAD_DOMAIN = "domain";
    public static final String RES_DOWNLOAD_PRIORITY = "priority";
    public static final String RES_DOWNLOAD_RESDIGEST = "resDigest";
    public static final String RES_DOWNLOAD_RESVERSION = "resVersion";
    public static final String RES_DOWNLOAD_SUPPORTSUB = "supportSubRes";
    public static final String RES_DOWNLOAD_SUBRESNAME = "subResName";
    public static final String RES_DOWNLOAD_SUBRESVERSION = "subResVersion";
    public static final String RES_DOWNLOAD_TIMESTAMP = "timestamp";
    public static final String RES_DOWNLOAD_RESSIZE = "resSize";
    public static final String RES_DOWNLOAD_RESURL = "resUrl";
    private static final String TAG = "ResourceMapper";
    private static final String EMPTY_STRING = "";

    private ResourceMapper() {
    }

    /**
     * An absent key and a null value both become the empty string. Anything else goes through
     * toString, so an Integer 1024 becomes the text 1024.
     */
    private static String getFieldString(Map<String, Object> resMap, String key) {
        String result = EMPTY_STRING;
        Object object = resMap.get(key);
        if (object != null) {
            result = object.toString();
        }
        return result;
    }

    /**
     * Resource info mapping.
     *
     * @param resDetailCore Res detailcore info
     * @return ResMap
     */
    public static Map<String, Object> resDetailToResMap(ResDetailCore resDetailCore) {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put(RES_DOWNLOAD_RESID, resDetailCore.getResId());
        resMap.put(RES_DOWNLOAD_DOMAIN, resDetailCore.getDomain());
        // When StringUtils.isBlank reports the priority as blank, the text of ResourcePriority.LOW
        // is stored instead, which is low.
        resMap.put(RES_DOWNLOAD_PRIORITY,
                StringUtils.isBlank(resDetailCore.getPriority()) ? ResourcePriority.LOW.getPriority() : resDetailCore.getPriority());
        resMap.put(RES_DOWNLOAD_RESDIGEST, resDetailCore.getResDigest());
        resMap.put(RES_DOWNLOAD_RESVERSION, resDetailCore.getResVersion());
        resMap.put(RES_DOWNLOAD_RESSIZE, resDetailCore.getResSize());
        resMap.put(RES_DOWNLOAD_RESURL, resDetailCore.getResUrl());
        resMap.put(RES_DOWNLOAD_SUBRESNAME, resDetailCore.getSubResName());
        resMap.put(RES_DOWNLOAD_SUBRESVERSION, resDetailCore.getSubResVersion());
        // The flag is stored as the text true or false, which resMapToResDetail turns back into a
        // boolean with Boolean.parseBoolean.
        resMap.put(RES_DOWNLOAD_SUPPORTSUB, resDetailCore.isSupportSub() ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        // The time in milliseconds when the mapping was made; resMapToResDetail ignores this key.
        resMap.put(RES_DOWNLOAD_TIMESTAMP, System.currentTimeMillis());
        Logger.debug(TAG, resMap.toString());
        return resMap;
    }

    /**
     * Resource info mapping.
     *
     * @param resMap Res info map
     * @return ResDetailCore
     */
    public static ResDetailCore resMapToResDetail(Map<String, Object> resMap) throws NumberFormatException {
        // A null map gives an empty ResDetailCore, with null fields and a false flag, instead of
        // an exception.
        if (resMap == null) {
            Logger.error(TAG, "resMap is null");
            return new ResDetailCore();
        }
        String resDigest;
        String priority;
        ResDetailCore.ResDetailCoreBuilder builder = ResDetailCore.builder();
        builder.resId(getFieldString(resMap, RES_DOWNLOAD_RESID));
        builder.domain(getFieldString(resMap, RES_DOWNLOAD_DOMAIN));
        // The priority is read back as given, so an absent priority becomes the empty string, not
        // low.
        priority = getFieldString(resMap, RES_DOWNLOAD_PRIORITY);
        builder.priority(priority);
        resDigest = getFieldString(resMap, RES_DOWNLOAD_RESDIGEST);
        builder.resDigest(resDigest);
        builder.resVersion(getFieldString(resMap, RES_DOWNLOAD_RESVERSION));
        // The size must be present and numeric. A stored 1024 parses to 1024, but an absent key or
        // null value yields the empty string, and Integer.parseInt then throws
        // NumberFormatException to the caller. The same happens for a map written from a
        // ResDetailCore whose resSize was null.
        builder.resSize(Integer.parseInt(getFieldString(resMap, RES_DOWNLOAD_RESSIZE)));
        builder.resUrl(getFieldString(resMap, RES_DOWNLOAD_RESURL));
        builder.subResName(getFieldString(resMap, RES_DOWNLOAD_SUBRESNAME));
        builder.subResVersion(getFieldString(resMap, RES_DOWNLOAD_SUBRESVERSION));
        // parseBoolean returns true only for the text true in any letter case, so an absent key or
        // any other text gives false.
        builder.isSupportSub(Boolean.parseBoolean(getFieldString(resMap, RES_DOWNLOAD_SUPPORTSUB)));
        // Absent string fields come back as empty strings rather than null, and appCustom stays
        // null. A round trip through both methods can therefore fail valueEquals, although
        // getResVersionInfo gives the same result.
        ResDetailCore detailCore = builder.build();
        Logger.debug(TAG, detailCore.toString());
        return detailCore;
    }
}
