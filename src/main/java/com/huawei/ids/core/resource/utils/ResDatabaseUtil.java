/*
 * Stores downloaded resource packages and their metadata through the shared IResolver, and answers
 * download questions against three tables: package rows, metadata rows keyed by origin id, and
 * mobile-download permission rows. insertDownloadDataToDatabase drives the write path. It checks
 * the stored package version, then collects the package's existing origin ids and old directory
 * via getOldOriginData. It converts and inserts or updates each metadata entry, writes the package
 * row, and finally deletes leftover origin rows and the old directory. Read paths query through
 * getValidCursor or direct resolver calls and map package rows with getResPackageList. The static
 * oldResourcePath links getOldOriginData to insertDownloadDataToDatabase, so overlapping insert
 * calls would share it.
 */
package com.huawei.ids.core.resource.utils;

import com.huawei.ids.core.base.utils.FileUtil;
import com.huawei.ids.core.data.utils.VersionUtil;
import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.IFileProvider;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResMetaData;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Provide static methods for operating the database
 */
public class ResDatabaseUtil {
    private static final String TAG = "ResDatabaseUtil";

    /**
     * Looked up once when the class is initialised, so a Container with an IResolver component
     * must be current before any method here is first used. Every query, insert, update and delete
     * in this class goes through this one resolver.
     */
    private static final IResolver RESOLVER = Container.getCurrent().getComponent(IResolver.class);

    /**
     * Result codes shared by the check methods and the insert switches. Unknown means the check
     * could not run (blank id or a query rejected with IllegalArgumentException), not found leads
     * to an insert, greater leads to an update, and lower leads to refusal.
     */
    private static final int RESULT_UNKWOWN = -1;

    private static final int RESULT_NOT_FOUND = 0;

    private static final int RESULT_VERSION_LOWER = 1;

    private static final int RESULT_VERSION_GREATER = 2;

    /**
     * Selection templates: each ? is bound in order to the elements of the argument array passed
     * alongside. For example, this one takes {resId, subResName}, and isNeedDownloadSubResource
     * runs it against the package table.
     */
    private static final String QUERY_RES_META_DATA_SELECT_SUB_RESOURCE_NAME = "res_id = ? AND subResName = ?";

    private static final String QUERY_RES_PACKAGE_SELECT_RES_ID = "res_id = ?";

    private static final String UPDATE_RES_PACKAGE_WHERE = "res_id = ?";

    private static final String UPDATE_RES_META_DATA_WHERE = "origin_id = ?";

    private static final String QUERY_RES_META_DATA_SELECT_ORIGIN_ID = "origin_id = ?";

    /**
     * Domain-only selection, used by getSupportMobileDownloadRespackage to fetch every package of
     * a domain that is granted as a whole.
     */
    private static final String QUERY_RES_PACKAGE_SUPPORT_MOBILE_DOMAIN = "domain = ?";

    /**
     * Used on both the permission table and the package table. checkSupportMobileDownload binds an
     * empty res_id to it to find domain-wide permission rows.
     */
    private static final String QUERY_RES_PACKAGE_SUPPORT_MOBILE_DOMAIN_ID = "domain = ? AND res_id = ?";

    /**
     * Written as the encrypt mode when a metadata entry carries none.
     */
    private static final String DEFAULT_ENCRPT_MODE = "0";

    /**
     * Prepended by getVersionByResId to the hex text produced by VersionUtil.
     */
    private static final String HEX_PREFIX = "0x";

    private static final int FIRST_INDEX = 0;

    /**
     * Written in place of blank optional values, so those columns get an empty string.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Directory of the previous install of a package. getOldOriginData sets it, and the end of a
     * successful insertDownloadDataToDatabase deletes it and resets it to null. It is static, and
     * insertDownloadDataToDatabase also clears it before collecting the old rows of a package.
     */
    private static String oldResourcePath;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ResDatabaseUtil() {
    }

    /**
     * Check the operation form of metadata insert or update
     *
     * @param resMetaData The resource's data
     * @return RESULT_NOT_FOUND the resource not exists in the database
     *     RESULT_VERSION_GREATER the resource exists in the database
     *     RESULT_UNKWOWN unknown results
     */
    private static int checkResMeteDateOperationForm(ResMetaData resMetaData) {
        if (resMetaData == null) {
            Logger.error(TAG, "resMetaDataCheckResult resMetaData is null");
            return RESULT_UNKWOWN;
        }

        final RowValues metaDataCursor;
        try {
            // Looks up rows by origin id alone, so a row stored under a different res_id also
            // counts as existing.
            metaDataCursor = RESOLVER.query(
                ResourceConstants.getContentUri(ResourceConstants.ResMetaData.TABLE_NAME), null,
                QUERY_RES_META_DATA_SELECT_ORIGIN_ID, new String[] {resMetaData.getOriginId()}, null);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "resMetaDataCheckResult:query IllegalArgumentException");
            return RESULT_UNKWOWN;
        }

        // Any stored row yields the update result, with no version comparison here. As a result,
        // insertResMetaData overwrites every existing metadata row with the new values.
        if (metaDataCursor.getCount() <= 0) {
            closeCursor(metaDataCursor);
            return RESULT_NOT_FOUND;
        }

        closeCursor(metaDataCursor);
        return RESULT_VERSION_GREATER;
    }

    /**
     * Check the operation form of res package insert or update
     *
     * @param resId The resource id
     * @param version current resource package's version
     * @return RESULT_NOT_FOUND the resource not exists in the database
     *     RESULT_VERSION_GREATER the resource exists in the database
     *     RESULT_UNKWOWN unknown results
     */
    private static int checkResPackageUpdateForm(String resId, String version) {
        // Decides only by whether a package row with this res_id exists, unlike
        // isNeedUpdateResPackage, which also compares versions. insertResPackage uses this method
        // for packages that support sub-resources.
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "resPackageCheckResult resMetaData is null");
            return RESULT_UNKWOWN;
        }

        final RowValues resPackageCursor;
        try {
            resPackageCursor = RESOLVER.query(
                ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME), null,
                QUERY_RES_PACKAGE_SELECT_RES_ID, new String[] {resId}, null);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "resPackageCheckResult:query IllegalArgumentException");
            return RESULT_UNKWOWN;
        }

        if (resPackageCursor.getCount() <= 0) {
            closeCursor(resPackageCursor);
            return RESULT_NOT_FOUND;
        }

        closeCursor(resPackageCursor);
        return RESULT_VERSION_GREATER;
    }

    /**
     * Reports whether the permission table allows mobile download of this resource. It tries an
     * exact row for the domain and res_id first, then a domain-wide row whose res_id is empty.
     * Example: with only a row (domain "news", res_id "") stored, checking ("r1", "news") misses
     * on the first query and hits on the second. A blank resId returns false without any query.
     */
    public static boolean checkSupportMobileDownload(String resId, String domain) {
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "getResPackageByResId: resId is empty or dataBaseManager is null");
            return false;
        }
        final Optional<RowValues> supportMobileDownloadCursorDomainOptional =
                getValidCursor(ResourceConstants.getContentUri(ResourceConstants.SupportMobileDownload.TABLE_NAME),
                QUERY_RES_PACKAGE_SUPPORT_MOBILE_DOMAIN_ID, new String[] {domain, resId});

        // getValidCursor has already closed empty cursors, so only a present cursor needs closing
        // here.
        if (supportMobileDownloadCursorDomainOptional.isPresent()) {
            closeCursor(supportMobileDownloadCursorDomainOptional.get());
            return true;
        }

        final Optional<RowValues> supportMobileDownloadCursorOptional =
                getValidCursor(ResourceConstants.getContentUri(ResourceConstants.SupportMobileDownload.TABLE_NAME),
                        QUERY_RES_PACKAGE_SUPPORT_MOBILE_DOMAIN_ID, new String[] {domain, EMPTY_STRING});
        if (supportMobileDownloadCursorOptional.isPresent()) {
            closeCursor(supportMobileDownloadCursorOptional.get());
            return true;
        }

        return false;
    }

    /**
     * Accepts null, so callers can close in every branch without a check of their own.
     */
    private static void closeCursor(RowValues metaDataCursor) {
        if (metaDataCursor != null) {
            metaDataCursor.close();
        }
    }

    /**
     * Convert resource core entity {@code ResMetaData} to {@code ColumnValues}
     *
     * @param premadeJsonFilePath The path of relative resource package file in the premade
     * @param resMetaData The resource metadata
     * @param resPackage The entity of res package
     * @return {@link Optional} containing contentValues. If the execution failed , an
     *             empty {@code Optional} is returned.
     */
    public static Optional<ColumnValues> convertResMetaDataToContentValues(String premadeJsonFilePath,
                                                                          ResMetaData resMetaData,
                                                                          ResPackage resPackage) {
        // Each call takes a new instance from the container's ColumnValues component, which is
        // filled with one metadata row.
        final ColumnValues columnValues =
                Container.getCurrent().getComponent(ColumnValues.class).newInstance();
        columnValues.putString(ResourceConstants.ResMetaData.ORIGIN_ID, resMetaData.getOriginId());
        columnValues.putString(ResourceConstants.ResMetaData.DOMAIN, resMetaData.getDomain());
        // The res_id comes from the package, not from the metadata entry, so every metadata row
        // written is tied to the package being installed.
        columnValues.putString(ResourceConstants.ResMetaData.RES_ID, resPackage.getResId());
        columnValues.putString(ResourceConstants.ResMetaData.RES_VALUE, resMetaData.getResValue());
        // Relative resource paths are resolved against the premade directory. Example: premade
        // path "/data/pre" and resPath "img/a.png" give "/data/pre/img/a.png". When resPath is
        // blank, RES_PATH is stored empty and no RES_URI column is set at all.
        if (!StringUtils.isBlank(resMetaData.getResPath())) {
            Optional<String> prefexPremadeJsonFilePathOptional = getPrefixPremadeFile(premadeJsonFilePath);
            if (prefexPremadeJsonFilePathOptional.isPresent()) {
                String resPath = prefexPremadeJsonFilePathOptional.get() + resMetaData.getResPath();
                columnValues.putString(ResourceConstants.ResMetaData.RES_PATH, resPath);
                IUri resUri = null;
                try {
                    // A provider that rejects the file is logged, and the URI is stored as an
                    // empty string instead of failing the conversion.
                    resUri = Container.getCurrent().getComponent(IFileProvider.class).getFileUri(new File(resPath));
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "getUrifailed");
                    columnValues.putString(ResourceConstants.ResMetaData.RES_URI, EMPTY_STRING);
                }

                if (resUri != null) {
                    columnValues.putString(ResourceConstants.ResMetaData.RES_URI, resUri.getUriString());
                } else {
                    columnValues.putString(ResourceConstants.ResMetaData.RES_URI, EMPTY_STRING);
                }
            } else {
                Logger.error(TAG, "prefexPremadeJsonFilePathOptional is null");
                // An empty result becomes a null values argument in insertDownloadDataToDatabase,
                // which insertResMetaData rejects, ending the install.
                return Optional.empty();
            }
        } else {
            columnValues.putString(ResourceConstants.ResMetaData.RES_PATH, EMPTY_STRING);
        }

        // A blank encrypt mode falls back to DEFAULT_ENCRPT_MODE, so the column is always filled.
        if (!StringUtils.isBlank(resMetaData.getEncryptMode())) {
            columnValues.putString(ResourceConstants.ResMetaData.ENCRYPT_MODE, resMetaData.getEncryptMode());
        } else {
            columnValues.putString(ResourceConstants.ResMetaData.ENCRYPT_MODE, DEFAULT_ENCRPT_MODE);
        }

        columnValues.putString(ResourceConstants.ResMetaData.DATA_VERSION, resMetaData.getDataVersion());
        return Optional.of(columnValues);
    }

    /**
     * Convert resource core entity {@code ResPackage} to {@code ColumnValues}
     *
     * @param resPackage The entity of res package
     * @return The {@link ColumnValues}
     */
    public static ColumnValues convertResPackageToContentValues(ResPackage resPackage) {
        final ColumnValues columnValues =
                Container.getCurrent().getComponent(ColumnValues.class).newInstance();
        columnValues.putString(ResourceConstants.ResPackage.RES_ID, resPackage.getResId());
        columnValues.putString(ResourceConstants.ResPackage.DOMAIN, resPackage.getDomain());
        // Optional attributes go through fillColumnValues, which turns blank values into an empty
        // string.
        fillColumnValues(ResourceConstants.ResPackage.DISTRICT, resPackage.getDistrict(), columnValues);
        fillColumnValues(ResourceConstants.ResPackage.DEVICE_TYPE, resPackage.getDeviceType(), columnValues);
        fillColumnValues(ResourceConstants.ResPackage.PRODUCT_NAME, resPackage.getProductName(), columnValues);
        fillColumnValues(ResourceConstants.ResPackage.ROM_VERSION, resPackage.getRomVersion(), columnValues);
        fillColumnValues(ResourceConstants.ResPackage.OS_VERSION, resPackage.getOsVersion(), columnValues);
        columnValues.putString(ResourceConstants.ResPackage.VERSION, resPackage.getVersion());
        // The sub-resource flag is stored as the text "true" or "false". Without sub-resource
        // support, the name and version columns are written empty, so updating a row that once had
        // sub-resource values clears them.
        if (resPackage.isSupportSub()) {
            columnValues.putString(ResourceConstants.ResPackage.SUPPORT_SUB_RESOURCE, Boolean.TRUE.toString());
            columnValues.putString(ResourceConstants.ResPackage.SUB_RESOURCE_NAME, resPackage.getSubResName());
            columnValues.putString(ResourceConstants.ResPackage.SUB_RESOURCE_VERSION, resPackage.getSubResVersion());
        } else {
            columnValues.putString(ResourceConstants.ResPackage.SUPPORT_SUB_RESOURCE, Boolean.FALSE.toString());
            columnValues.putString(ResourceConstants.ResPackage.SUB_RESOURCE_NAME, EMPTY_STRING);
            columnValues.putString(ResourceConstants.ResPackage.SUB_RESOURCE_VERSION, EMPTY_STRING);
        }

        return columnValues;
    }

    /**
     * delete old origin data form database
     *
     * @param oldOriginIds old origin ids
     */
    private static void deleteOldOriginRecord(List<String> oldOriginIds) {
        if (oldOriginIds == null || oldOriginIds.isEmpty()) {
            Logger.info(TAG, "There are no records that need to be deleted.");
            return;
        }
        // Issues one delete per id, matching on origin_id alone. insertDownloadDataToDatabase
        // passes only ids that the current install did not rewrite.
        oldOriginIds.forEach(originId -> {
            Logger.debug(TAG, "delete origin id:%s", originId);
            RESOLVER.delete(ResourceConstants.getContentUri(ResourceConstants.ResMetaData.TABLE_NAME),
                    UPDATE_RES_META_DATA_WHERE, new String[] {originId});
        });

    }

    /**
     * Set the ColumnValue of ColumnValues according to the value
     *
     * @param key The key of ColumnValue
     * @param value The value of ColumnValue
     * @param columnValues The ColumnValues which need to be set
     */
    private static void fillColumnValues(String key, String value, ColumnValues columnValues) {
        if (!StringUtils.isBlank(value)) {
            columnValues.putString(key, value);
        } else {
            columnValues.putString(key, EMPTY_STRING);
        }
    }

    /**
     *  get all resource packages list
     *
     *  @return res package list
     */
    public static List<ResPackage> getAllRespackage() {
        Logger.info(TAG, "getAllRespackage called");
        // Null selection and arguments fetch every package row. An empty table gives an empty
        // immutable list.
        final Optional<RowValues> supportMobileDownloadCursorOptional =
                getValidCursor(ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME),
                        null, null);
        if (!supportMobileDownloadCursorOptional.isPresent()) {
            Logger.error(TAG, "getALLRespackage RowValues failed");
            return Collections.emptyList();
        }

        // getResPackageList reads the cursor to its end and closes it.
        return getResPackageList(supportMobileDownloadCursorOptional.get());
    }

    /**
     * Collects the origin ids stored for the resource and remembers the old resource directory
     *
     * @param resId The resource ID of the downloaded resource package,
     *              that is, the resource ID in the downloaded resource package
     * @return The list of old origin id
     */
    private static List<String> getOldOriginData(String resId) {
        // Selects every metadata row of this package. Their origin ids become candidates for
        // deletion once the new install has written its own rows.
        String sql = "res_id = ?";
        List<String> oldOriginData = new ArrayList<>();
        final RowValues resMetaDataCursor;
        try {
            resMetaDataCursor = RESOLVER.query(
                    ResourceConstants.getContentUri(ResourceConstants.ResMetaData.TABLE_NAME), null,
                    sql, new String[]{resId}, null);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "cacheOldOriginData:query IllegalArgumentException");
            return oldOriginData;
        }

        // No stored rows gives an empty list, and oldResourcePath is left untouched.
        if (resMetaDataCursor.getCount() <= 0) {
            closeCursor(resMetaDataCursor);
            return oldOriginData;
        }
        final String pathFlag = "path2/";
        int fixedPathPosition;
        while (resMetaDataCursor.moveToNext()) {
            oldOriginData.add(resMetaDataCursor.getString(resMetaDataCursor.getColumnIndex(
                ResourceConstants.ResMetaData.ORIGIN_ID)));
            String resourceFilePath = resMetaDataCursor.getString(resMetaDataCursor.getColumnIndex(
                    ResourceConstants.ResMetaData.RES_PATH));
            // A row without a path still contributes its origin id, but it cannot name the old
            // directory.
            if (resourceFilePath.isEmpty()) {
                Logger.error(TAG, "resourceFilePath is null");
                continue;
            }
            // Paths without the "path2/" marker are skipped for the directory lookup. Only the
            // download layout under that marker yields a directory to delete.
            fixedPathPosition = resourceFilePath.indexOf(pathFlag);
            if (fixedPathPosition <= -1) {
                Logger.error(TAG, "fixedPathPosition error %d", fixedPathPosition);
                continue;
            }
            // The old resource directory ends with the first path segment after the "path2/" marker
            fixedPathPosition += pathFlag.length();
            // Example: in "/files/respackage/path2/r1/a.json" the marker starts at 18, and adding
            // its 6 characters gives 24. restPath is then "r1/a.json", and its first segment "r1"
            // adds 2. The prefix "/files/respackage/path2/r1", 26 characters long, becomes the
            // directory.
            String restPath = resourceFilePath.substring(fixedPathPosition);
            fixedPathPosition += restPath.split(File.separator)[0].length();
            String path = resourceFilePath.substring(0, fixedPathPosition);
            // Only the first directory found is kept. The caller resets the field to null before
            // calling, so a value left over from an earlier install is not reused.
            if (StringUtils.isBlank(oldResourcePath)) {
                oldResourcePath = path;
            }
        }

        closeCursor(resMetaDataCursor);
        return oldOriginData;
    }

    /**
     * Returns the premade path ending in the platform separator; blank input gives an empty
     * result. Example: "/data/pre" becomes "/data/pre/", while "/data/pre/" is returned unchanged.
     */
    private static Optional<String> getPrefixPremadeFile(String premadeJsonFilePath) {
        if (StringUtils.isBlank(premadeJsonFilePath)) {
            Logger.error(TAG, "premadeJsonFilePath is null");
            return Optional.empty();
        }

        final int minLength = 1;
        if (premadeJsonFilePath.length() < minLength) {
            Logger.error(TAG, "premadeJsonFilePath.length() < 1");
            return Optional.empty();
        }

        final char separator = File.separatorChar;
        if (premadeJsonFilePath.charAt(premadeJsonFilePath.length() - 1) != separator) {
            premadeJsonFilePath += separator;
        }

        return Optional.of(premadeJsonFilePath);
    }

    /**
     * Maps rows from the cursor's current position to its end into ResPackage objects, then closes
     * the cursor, so callers must not use it afterwards. Only the eight basic columns are read;
     * sub-resource columns and metadata are not set.
     */
    private static List<ResPackage> getResPackageList(RowValues resPackageCursor) {
        final List<ResPackage> resPackageList = new ArrayList<>();
        while (resPackageCursor.moveToNext()) {
            final ResPackage resPackage = new ResPackage();
            resPackage.setResId(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.RES_ID)));
            resPackage.setDomain(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.DOMAIN)));
            resPackage.setDistrict(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.DISTRICT)));
            resPackage.setDeviceType(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.DEVICE_TYPE)));
            resPackage.setProductName(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.PRODUCT_NAME)));
            resPackage.setRomVersion(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.ROM_VERSION)));
            resPackage.setOsVersion(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.OS_VERSION)));
            resPackage.setVersion(resPackageCursor.getString(
                    resPackageCursor.getColumnIndex(ResourceConstants.ResPackage.VERSION)));
            resPackageList.add(resPackage);
        }

        closeCursor(resPackageCursor);
        return resPackageList;
    }

    /**
     * get mobile downloadable ResPackage
     *
     *@return mobile downloadable ResPackage
     */
    public static List<ResPackage> getSupportMobileDownloadRespackage() {
        Logger.info(TAG, "getSupportMobileDownloadRespackage called");
        // Reads every permission row first, then queries the package table once for each grant.
        final Optional<RowValues> supportMobileDownloadCursorOptional =
                getValidCursor(ResourceConstants.getContentUri(ResourceConstants.SupportMobileDownload.TABLE_NAME),
                        null, null);
        if (!supportMobileDownloadCursorOptional.isPresent()) {
            return Collections.emptyList();
        }

        final Set<String> domainSet = new HashSet<>();
        final Set<String[]> domainResIdSet = new HashSet<>();

        while (supportMobileDownloadCursorOptional.get().moveToNext()) {
            final int resIdIndex = supportMobileDownloadCursorOptional.get().getColumnIndex(
                    ResourceConstants.SupportMobileDownload.RES_ID);
            final String resId = supportMobileDownloadCursorOptional.get().getString(resIdIndex);

            final int domainIndex = supportMobileDownloadCursorOptional.get().getColumnIndex(
                    ResourceConstants.SupportMobileDownload.DOMAIN);
            final String domain = supportMobileDownloadCursorOptional.get().getString(domainIndex);
            // A blank res_id grants the whole domain; otherwise the row grants a single package
            // within that domain.
            if (StringUtils.isBlank(resId)) {
                domainSet.add(domain);
            } else {
                domainResIdSet.add(new String[] {domain, resId});
            }
        }

        // The permission cursor is closed before any package query starts.
        closeCursor(supportMobileDownloadCursorOptional.get());
        final List<ResPackage> respackageList = new ArrayList<>();
        // Each domain granted as a whole contributes every package row stored under that domain.
        for (String domain : domainSet) {
            final Optional<RowValues> resPackageCursorOpional =
                    getValidCursor(ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME),
                            QUERY_RES_PACKAGE_SUPPORT_MOBILE_DOMAIN, new String[] {domain});
            resPackageCursorOpional.ifPresent(resPackageCursor -> respackageList.addAll(getResPackageList(resPackageCursor)));
        }

        for (String[] domainAndResIdArray : domainResIdSet) {
            // A pair whose domain is already granted as a whole is skipped, because the loop above
            // already added its package. Example: rows (music, ""), (music, r1), (video, r2) yield
            // every music package plus the video package r2.
            if (domainSet.contains(domainAndResIdArray[0])) {
                continue;
            }
            final Optional<RowValues> resPackageCursorOpional =
                    getValidCursor(ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME),
                            QUERY_RES_PACKAGE_SUPPORT_MOBILE_DOMAIN_ID, domainAndResIdArray);
            resPackageCursorOpional.ifPresent(resPackageCursor ->
                    respackageList.addAll(getResPackageList(resPackageCursor)));
        }

        return respackageList;
    }

    /**
     * Runs the query and returns the cursor only when it has rows, closing it otherwise. The
     * caller owns a returned cursor and must close it.
     */
    private static Optional<RowValues> getValidCursor(IUri resourceConstants, String selection,
                                                      String[] selectionArgs) {
        final RowValues cursor = RESOLVER.query(
                resourceConstants, null, selection, selectionArgs, null);
        if (cursor.getCount() <= 0) {
            closeCursor(cursor);
            return Optional.empty();
        }
        return Optional.of(cursor);
    }

    /**
     * get the version of resource package by resource id
     *
     * @param resId The resource id
     * @return Version of Resource Package
     */
    public static String getVersionByResId(String resId) {
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "getVersionByResId resId is empty");
            return EMPTY_STRING;
        }

        final RowValues resPackageCursor;
        try {
            resPackageCursor = RESOLVER.query(
                ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME), null, QUERY_RES_PACKAGE_SELECT_RES_ID,
                new String[] {resId}, null);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "getVersionByResId:query IllegalArgumentException");
            return EMPTY_STRING;
        }

        if (resPackageCursor.getCount() <= 0) {
            closeCursor(resPackageCursor);
            return EMPTY_STRING;
        }

        String version = null;
        // If several rows share the res_id, the version of the last row read is used.
        while (resPackageCursor.moveToNext()) {
            version = resPackageCursor.getString(resPackageCursor.getColumnIndex(
                    ResourceConstants.ResPackage.VERSION));
        }

        closeCursor(resPackageCursor);
        // The stored version is converted by VersionUtil.numberStrToHexStr and prefixed with "0x".
        // A blank id, a rejected query or a missing row give an empty string instead.
        return HEX_PREFIX + VersionUtil.numberStrToHexStr(version).orElse(null);
    }

    /**
     * insert download data to database
     *
     * @param premadeJsonFilePath The path of relative resource package file in the premade
     * @param resPackageOptional resource package
     * @return insert to download database result
     * @throws IdsException ids-exception
     */
    public static boolean insertDownloadDataToDatabase(String premadeJsonFilePath,
                                                Optional<ResPackage> resPackageOptional) throws IdsException {
        if (StringUtils.isBlank(premadeJsonFilePath)) {
            Logger.error(TAG, "premadeJsonFilePath is null");
            return false;
        }

        if (!resPackageOptional.isPresent()) {
            Logger.error(TAG, "resPackage is null");
            return false;
        }

        final ResPackage resPackage = resPackageOptional.get();
        final List<ResMetaData> resMetaDatas = resPackage.getResMetaData();
        if (resMetaDatas == null) {
            Logger.error(TAG, "readJsonToDatabase getResMetaData is null");
            return false;
        }

        // Packages without sub-resources are refused when the stored version is not lower than the
        // offered one. Packages with sub-resources skip this check, and insertResPackage later
        // updates their existing row whatever its version.
        if (!resPackage.isSupportSub()
                && isNeedUpdateResPackage(resPackage.getResId(), resPackage.getVersion()) == RESULT_VERSION_LOWER) {
            Logger.info(TAG, "ResDatabaseUtil insertDownloadDataToDatabase currentVersion <= oldVerion");
            return false;
        }

        // Cleared before getOldOriginData, so the field records only this package's old directory.
        oldResourcePath = null;
        // Collected before any write, because the metadata updates below remove from this list
        // every origin id that the new package still contains.
        List<String> oldOriginData = getOldOriginData(resPackage.getResId());

        for (int i = 0; i < resMetaDatas.size(); i++) {
            ResMetaData resMetaData = resMetaDatas.get(i);
            if (resMetaData == null) {
                Logger.error(TAG, "readJsonToDatabase resMetaData is null");
                return false;
            }
            final Optional<ColumnValues> resMetaDataValuesOptional =
                    convertResMetaDataToContentValues(premadeJsonFilePath, resMetaData, resPackage);

            // A failed conversion passes null, which insertResMetaData rejects. Any failed entry
            // stops the install at once: earlier entries stay written, and the package row and
            // cleanup steps below are skipped.
            if (!insertResMetaData(resPackage, resMetaData, resMetaDataValuesOptional.orElse(null), oldOriginData)) {
                return false;
            }
        }

        // The package row is written only after every metadata entry succeeded.
        final ColumnValues resPackageValues = convertResPackageToContentValues(resPackage);
        if (!insertResPackage(resPackage, resPackageValues)) {
            Logger.error(TAG, "insertResPackage fail");
            return false;
        }

        // Ids left in the list belong to the old install but not the new one, so their rows are
        // removed. Example: old ids {a, b, c} with new entries that update a and c leave only b to
        // delete.
        if (oldOriginData.size() != 0) {
            deleteOldOriginRecord(oldOriginData);
        }

        // The old directory is removed last, and the shared field is reset so the next call starts
        // with it empty.
        if (!StringUtils.isBlank(oldResourcePath)) {
            FileUtil.deleteFile(oldResourcePath);
            oldResourcePath = null;
        }

        return true;
    }

    /**
     * Insert res Meta Data to database
     *
     * @param resPackage The entity of res package of current metadata
     * @param resMetaData The resource metadata
     * @param values The values which need to insert to the resource meta data table
     * @param oldOriginData The old origin ids; an updated origin id is removed from it
     * @return The flag of result
     */
    private static boolean insertResMetaData(ResPackage resPackage, ResMetaData resMetaData,
                                             ColumnValues values, List<String> oldOriginData) {
        if (resPackage == null) {
            Logger.error(TAG, "insertResMetaData resPackage is null");
            return false;
        }
        if (resMetaData == null) {
            Logger.error(TAG, "insertResMetaData resMetaData is null");
            return false;
        }
        if (values == null) {
            Logger.error(TAG, "insertResMetaData resMetaDatavalues is null");
            return false;
        }

        // Chooses insert or update by whether the origin id is already stored anywhere in the
        // metadata table.
        final int resMetaDataOperationalForm = checkResMeteDateOperationForm(resMetaData);
        switch (resMetaDataOperationalForm) {
            case RESULT_NOT_FOUND: {
                final long result =
                        RESOLVER.insert(ResourceConstants.getContentUri(ResourceConstants.ResMetaData.TABLE_NAME),
                                values);
                // An insert result of zero or less is treated as failure.
                if (result <= 0) {
                    Logger.error(TAG, "ResMetaData insert failed");
                    return false;
                }
                break;
            }
            case RESULT_VERSION_LOWER: {
                Logger.info(TAG, "ResDatabaseUtil insertResMetaData currentVersion <= oldVerion");
                return false;
            }
            case RESULT_VERSION_GREATER: {
                // Updates match on origin_id. Only -1 counts as failure, so zero affected rows
                // still succeeds.
                final int affectedRow = RESOLVER.update(ResourceConstants.getContentUri(ResourceConstants.ResMetaData.TABLE_NAME),
                        values, UPDATE_RES_META_DATA_WHERE, new String[] {resMetaData.getOriginId()});
                Logger.info(TAG, "insertResMetaData ResMetaData affectedRow:%d", affectedRow);
                if (affectedRow != -1) {
                    // Removing the id keeps its row out of deleteOldOriginRecord. This changes the
                    // list owned by insertDownloadDataToDatabase.
                    oldOriginData.remove(resMetaData.getOriginId());
                    break;
                }
                return false;
            }

            case RESULT_UNKWOWN: {
                Logger.error(TAG, "insertResMetaData Abnormal results");
                return false;

            }
            // Any other code is logged and falls through to a true result.
            default: {
                Logger.error(TAG, "insertResMetaData unKnown index");
            }
        }

        return true;
    }

    /**
     * Insert resPackage to database
     *
     * @param resPackage The entity of res package of current metadata
     * @param values The values of resPackage need to insert to the resource package table
     * @return The flag of result
     */
    private static boolean insertResPackage(ResPackage resPackage, ColumnValues values) {
        final int resPackageOperationalForm;
        // Sub-resource packages are matched by existence only, so an existing row is updated
        // whatever its version. Other packages compare versions and are refused when the stored
        // version is not lower.
        if (resPackage.isSupportSub()) {
            resPackageOperationalForm = checkResPackageUpdateForm(resPackage.getResId(),
                    resPackage.getVersion());
        } else {
            resPackageOperationalForm = isNeedUpdateResPackage(resPackage.getResId(),
                    resPackage.getVersion());
        }

        switch (resPackageOperationalForm) {
            case RESULT_NOT_FOUND: {
                try {
                    final long result =
                            RESOLVER.insert(ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME),
                                    values);
                    // An insert result of zero or less is treated as failure, like a rejected
                    // insert.
                    if (result <= 0) {
                        Logger.error(TAG, "ResPackage insert failed");
                        return false;
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "insertResPackage:insert IllegalArgumentException");
                    return false;
                }

                break;
            }
            case RESULT_VERSION_LOWER: {
                Logger.info(TAG, "ResDatabaseUtil insertResPackage currentVersion <= oldVerion");
                return false;
            }
            case RESULT_VERSION_GREATER: {
                try {
                    final int affectedRow =
                            RESOLVER.update(ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME),
                                    values, UPDATE_RES_PACKAGE_WHERE, new String[] {resPackage.getResId()});
                    Logger.info(TAG, "update insertResPackage ResPackage affectedRow:%d", affectedRow);
                    // Only -1 counts as failure; zero affected rows is still accepted.
                    if (affectedRow == -1) {
                        return false;
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG, "insertResPackage:update IllegalArgumentException");
                    return false;
                }

                break;
            }
            case RESULT_UNKWOWN: {
                Logger.error(TAG, "insertResPackage Abnormal results");
                return false;
            }
            default: {
                Logger.error(TAG, "insertResPackage unKnown index");
            }
        }

        return true;
    }

    /**
     * Determines whether the sub-resource needs to be downloaded
     *
     * @param resId The resource ID of the downloaded resource package,
     *              that is, the resource ID in the downloaded resource package
     * @param subResName sub-resource name
     * @param subResVersion sub-resource version
     * @return It is necessary to download the result of the sub-resource
     */
    private static boolean isNeedDownloadSubResource(String resId, String subResName, String subResVersion) {
        final RowValues resMetaDataCursor;
        try {
            // Looks up package rows that record this sub-resource name under the given res_id.
            resMetaDataCursor = RESOLVER.query(
                ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME), null,
                QUERY_RES_META_DATA_SELECT_SUB_RESOURCE_NAME, new String[] {resId, subResName},
                null);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "resMetaDataCheckResult:query IllegalArgumentException");
            return false;
        }

        // No such row means this sub-resource was never stored, so it must be downloaded.
        if (resMetaDataCursor.getCount() <= 0) {
            Logger.info(TAG, "resDetailDataCheckResult resMetaDataCursor count <= 0");
            closeCursor(resMetaDataCursor);
            return true;
        }

        String oldVersion = "";
        // If several rows match, the sub-resource version of the last row read is compared.
        while (resMetaDataCursor.moveToNext()) {
            oldVersion = resMetaDataCursor.getString(resMetaDataCursor.getColumnIndex(
                    ResourceConstants.ResPackage.SUB_RESOURCE_VERSION));
        }
        closeCursor(resMetaDataCursor);

        // Any difference from the stored sub-resource version, higher or lower, triggers a
        // download. Only an equal version answers no.
        if (!VersionUtil.isVersionEqual(subResVersion, oldVersion)) {
            Logger.debug(TAG, "current version is not equal to the odl version");
            return true;
        }

        return false;
    }

    /**
     * Determines whether the resource package needs to be downloaded
     *
     * @param resourceCoreEntity Resource core information
     * @return The need to download the resource package result
     */
    public static boolean isNeedToDownloadResource(ResDetailCore resourceCoreEntity) {
        Logger.info(TAG, "resDetailDataCheckResult resMetaDataCheckResult called");
        if (resourceCoreEntity == null) {
            Logger.error(TAG, "resMetaDataCheckResult resMetaData is null or dataBaseManager is null");
            return false;
        }

        final String resId = resourceCoreEntity.getResId();
        // A missing package or a higher offered version means download. Any other result,
        // including unknown from a blank id or a rejected query, leaves the decision to the
        // sub-resource check, and only when the package supports sub-resources.
        final int resPackageUpdateForm = isNeedUpdateResPackage(resId, resourceCoreEntity.getResVersion());
        if (resPackageUpdateForm == RESULT_NOT_FOUND || resPackageUpdateForm == RESULT_VERSION_GREATER) {
            Logger.info(TAG, "The version of the resource is higher or does not exist in the database.");
            return true;
        } else {
            if (!resourceCoreEntity.isSupportSub()) {
                Logger.debug(TAG, "The resource package is not supports sub");
                return false;
            }

            return isNeedDownloadSubResource(resId, resourceCoreEntity.getSubResName(), resourceCoreEntity.getSubResVersion());
        }

    }

    /**
     * Determines whether the res package needs to be downloaded
     *
     * @param resId The resource ID of the downloaded resource package,
     *              that is, the resource ID in the downloaded resource package
     * @param version current resource package's version
     * @return NOT FOUND, LOWER, GREATER, UNKOWN
     */
    private static int isNeedUpdateResPackage(String resId, String version) {
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "resPackageCheckResult resMetaData is null");
            return RESULT_UNKWOWN;
        }

        final RowValues resPackageCursor;
        try {
            resPackageCursor = RESOLVER.query(
                ResourceConstants.getContentUri(ResourceConstants.ResPackage.TABLE_NAME), null,
                QUERY_RES_PACKAGE_SELECT_RES_ID, new String[] {resId}, null);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "resPackageCheckResult:query IllegalArgumentException");
            return RESULT_UNKWOWN;
        }

        if (resPackageCursor.getCount() <= 0) {
            closeCursor(resPackageCursor);
            return RESULT_NOT_FOUND;
        }

        String oldVersion = EMPTY_STRING;
        // If several rows share the res_id, the version of the last row read is compared.
        while (resPackageCursor.moveToNext()) {
            oldVersion = resPackageCursor.getString(resPackageCursor.getColumnIndex(
                    ResourceConstants.ResPackage.VERSION));
        }
        closeCursor(resPackageCursor);

        // Greater only when VersionUtil reports the offered version as higher than the stored one.
        // Every other outcome yields lower, which callers treat as a reason not to install.
        if (VersionUtil.isHigherVersion(version, oldVersion)) {
            return RESULT_VERSION_GREATER;
        } else {
            return RESULT_VERSION_LOWER;
        }
    }
}
