/*
 * Maps KV resource entity records to database inserts and queries, scoping every row by the
 * calling app's package name and a business value. Entity keys from the request become columns,
 * and getSelection and getSelectionArgs turn the same keys into a quoted "= ?" clause and its
 * matching argument array. handleQueryResult packs rows that are read back into JSON extension
 * strings, which checkIdsDataIsEqual later compares against a request. The caller's package comes
 * from the request metadata when the binder caller's uid owns it, and otherwise from the binder
 * caller's pid.
 */
package com.huawei.ids.core.data.dao.kvres.local;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class KvResLocalEntitiesSupportMobileDownloadDao extends BaseKvResLocalDao {
    private static final String TAG = "KvResLocalEntitiesSupportMobileDownloadDao";

    /**
     * Returns true only when the first returned item's res_id, domain, packageName and business
     * all match the request. Null inputs, an empty result list or an unresolved package all yield
     * false.
     */
    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData idsKvResponseData, KvMainData kvMainData,
            KvEntitiesMetadata kvEntitiesMetadata) {
        Logger.info(TAG, "checkIdsDataIsEqual");
        if (idsKvResponseData == null || kvMainData == null) {
            return false;
        }
        List<KvMainData.IdsDataValues> idsDataValuesList = idsKvResponseData.getIdsDataValues();
        if (idsDataValuesList == null || idsDataValuesList.isEmpty()) {
            Logger.error(TAG, "KvMainData is null");
            return false;
        }
        Optional<String> callerOpt = getPackageName(kvEntitiesMetadata);
        if (!callerOpt.isPresent()) {
            Logger.error(TAG, "package name is null");
            return false;
        }
        // Only the first item is checked; any further items are ignored.
        KvMainData.IdsDataValues idsDataValues = idsDataValuesList.get(0);
        // The parsed JSON has the shape written by handleQueryResult: res_id, domain, packageName
        // and, when requested, business as keys.
        Map<String, String> queryResultMap = GsonUtil.parseStrToObject(idsDataValues.getExtensionJson(),
                HashMap.class);
        boolean isResIdEquals = Objects.equals(queryResultMap.get("res_id"),
                kvMainData.getEntitiesKeys().get("res_id"));
        boolean isDomainEquals = Objects.equals(queryResultMap.get("domain"),
                kvMainData.getEntitiesKeys().get("domain"));
        boolean isPackageNameEquals = Objects.equals(queryResultMap.get("packageName"), callerOpt.get());
        boolean isBusinessEquals = Objects.equals(queryResultMap.get("business"), getBusiness(kvMainData));
        return isResIdEquals && isDomainEquals && isPackageNameEquals && isBusinessEquals;
    }

    /**
     * Produces the insert row: every entity key becomes a column, plus business and packageName.
     * Empty keys, a missing or empty data value, or an unresolved package give an empty result.
     */
    @Override
    protected Optional<ContentValues> getContentValues(KvMainData kvMainData, KvEntitiesMetadata kvEntitiesMetadata) {
        Logger.info(TAG, "getContentValues called");
        ContentValues contentValues = new ContentValues();
        Map<String, String> entitiesKeys = kvMainData.getEntitiesKeys();
        KvMainData.IdsDataValues idsDataValues = kvMainData.getIdsDataValues();
        Optional<String> callerOpt = getPackageName(kvEntitiesMetadata);
        if (entitiesKeys == null || entitiesKeys.isEmpty() || idsDataValues == null
                || TextUtils.isEmpty(idsDataValues.getValue()) || !callerOpt.isPresent()) {
            return Optional.empty();
        }
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            contentValues.put(entry.getKey(), entry.getValue());
        }
        // These are written after the loop, so they override any entity key of the same name.
        contentValues.put("business", getBusiness(kvMainData));
        contentValues.put("packageName", callerOpt.get());
        return Optional.of(contentValues);
    }

    /**
     * Builds a where clause that joins one quoted "= ?" test per key with "and". packageName is
     * always included, and business only when isContainBusiness is set.
     */
    @Override
    protected Optional<String> getSelection(KvMainData kvMainData, KvEntitiesMetadata kvEntitiesMetadata,
            boolean isContainBusiness) {
        // getSelectionArgs fills an identically built HashMap with the same puts, so both maps
        // iterate in the same order and each placeholder lines up with its argument. Keep the two
        // methods in step when changing either.
        Map<String, String> selectionMap = new HashMap<>(kvMainData.getEntitiesKeys());
        Optional<String> callerOpt = getPackageName(kvEntitiesMetadata);
        if (!callerOpt.isPresent()) {
            return Optional.empty();
        }
        if (isContainBusiness) {
            selectionMap.put("business", getBusiness(kvMainData));
        }
        selectionMap.put("packageName", callerOpt.get());
        if (selectionMap.isEmpty()) {
            return Optional.empty();
        }
        StringBuilder selectionBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : selectionMap.entrySet()) {
            selectionBuilder.append(quoteIdentifier(entry.getKey())).append(" = ? and ");
        }
        // Drops the trailing " and ". For example, with keys res_id and packageName the text
        // "res_id" = ? and "packageName" = ? and (with a trailing space) becomes "res_id" = ? and
        // "packageName" = ?.
        final int suffixLength = 5;
        return Optional.of(selectionBuilder.substring(0, selectionBuilder.length() - suffixLength));
    }

    /**
     * Returns the values in the map's iteration order, matching the placeholders that getSelection
     * builds from the same inputs.
     */
    @Override
    protected Optional<String[]> getSelectionArgs(KvMainData kvMainData, KvEntitiesMetadata kvEntitiesMetadata,
            boolean isContainBusiness) {
        Map<String, String> selectionMap = new HashMap<>(kvMainData.getEntitiesKeys());
        Optional<String> callerOpt = getPackageName(kvEntitiesMetadata);
        if (!callerOpt.isPresent()) {
            return Optional.empty();
        }
        if (isContainBusiness) {
            selectionMap.put("business", getBusiness(kvMainData));
        }
        selectionMap.put("packageName", callerOpt.get());
        if (selectionMap.isEmpty()) {
            return Optional.empty();
        }
        List<String> selectionArgs = new ArrayList<>(selectionMap.size());
        for (Map.Entry<String, String> entry : selectionMap.entrySet()) {
            selectionArgs.add(entry.getValue());
        }
        return Optional.of(selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * Reads each row's key columns, with business only when requested, into a JSON object stored
     * as the item's extension JSON; no other item fields are set. The status is always success,
     * and the list is empty when there are no rows.
     */
    @Override
    protected IdsKvResponseData handleQueryResult(RowValues rowValues, boolean isContainBusiness) {
        Logger.info(TAG, "handleQueryResult called isContainBusiness: " + isContainBusiness);
        List<KvMainData.IdsDataValues> idsDataValuesList = new ArrayList<>();
        while (rowValues.moveToNext()) {
            Map<String, String> keys = new HashMap<>();
            KvMainData.IdsDataValues idsDataValues = new KvMainData.IdsDataValues();
            keys.put("res_id", rowValues.getString(rowValues.getColumnIndex("res_id")));
            keys.put("domain", rowValues.getString(rowValues.getColumnIndex("domain")));
            keys.put("packageName",
                    rowValues.getString(rowValues.getColumnIndex("packageName")));
            if (isContainBusiness) {
                keys.put("business",
                        rowValues.getString(rowValues.getColumnIndex("business")));
            }
            idsDataValues.setExtensionJson(GsonUtil.parseObjectToStr(keys));
            idsDataValuesList.add(idsDataValues);
        }
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, idsDataValuesList);
    }

    /**
     * A package named in the metadata is accepted only if the binder caller's uid owns it, and a
     * mismatch gives an empty result. Absent metadata or an absent package falls back to the pid
     * lookup.
     */
    private Optional<String> getPackageName(KvEntitiesMetadata kvEntitiesMetadata) {
        if (kvEntitiesMetadata == null || kvEntitiesMetadata.getCallingPackage() == null) {
            Logger.info(TAG, "callingPackage is null");
            return getPackageNameFromBinder();
        }
        if (checkCallingPackageName(kvEntitiesMetadata.getCallingPackage())) {
            return Optional.of(kvEntitiesMetadata.getCallingPackage());
        }
        Logger.error(TAG, "calling packageName invalid");
        return Optional.empty();
    }

    /**
     * Binder.getCallingUid names the remote caller only while a binder call is being handled;
     * outside one it returns this process's own uid. A uid with no packages yields false.
     */
    private boolean checkCallingPackageName(String packageName) {
        PackageManager packageManager = EnvironmentUtil.getAppContext().getPackageManager();
        int callingUid = Binder.getCallingUid();
        String[] callingPackage = packageManager.getPackagesForUid(callingUid);
        if (callingPackage != null && callingPackage.length > 0) {
            return Arrays.asList(callingPackage).contains(packageName);
        }
        Logger.error(TAG, "get calling package failed");
        return false;
    }

    /**
     * Wraps a column name in double quotes and doubles any inner quotes, so a"b becomes "a""b". A
     * null name becomes "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Optional.of throws NullPointerException if the pid lookup returns null, so this path never
     * returns an empty result.
     */
    private Optional<String> getPackageNameFromBinder() {
        IAppUtil appUtil = Container.getCurrent().getComponent(IAppUtil.class);
        int callingPid = Binder.getCallingPid();
        return Optional.of(appUtil.getFirstPackageNameByPid(callingPid));
    }
}
