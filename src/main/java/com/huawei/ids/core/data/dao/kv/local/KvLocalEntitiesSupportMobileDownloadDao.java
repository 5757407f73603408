/*
 * Keeps a per-package list of res_id and domain rows, where packageName is always bound to the
 * calling app. getPackageName takes the package from metadata only when it belongs to the calling
 * uid; otherwise it looks up the calling pid's first package. insert, getSelectionArgs and
 * checkIdsDataIsEqual all depend on that package. getSelection and getSelectionArgs must produce
 * matching placeholders and arguments. Query rows come back as "res_id&domain&packageName"
 * strings, and equality checks compare against that joined form.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.data.dao.bean.DeleteMethodData;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.utils.DaoUtil;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 资源实体下域名白名单
 */
public class KvLocalEntitiesSupportMobileDownloadDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesSupportMobileDownloadDao";

    /**
     * Checks the given name against every package sharing the calling Binder uid. It returns false
     * when the platform reports no packages for that uid.
     */
    private boolean checkCallingPackageName(String packageName) {
        PackageManager packageManager = EnvironmentUtil.getAppContext().getPackageManager();
        int uid = Binder.getCallingUid();
        String[] packages = packageManager.getPackagesForUid(uid);
        if (packages == null || packages.length <= 0) {
            Logger.error(TAG, "get calling package failed");
            return false;
        }

        return Arrays.asList(packages).contains(packageName);
    }

    private Optional<String> getPackageName(KvEntitiesMetadata metadata) {
        // A package named in metadata is accepted only if the calling uid owns it. A mismatch
        // yields empty rather than falling back to the binder lookup.
        if (metadata != null && metadata.getCallingPackage() != null) {
            if (!checkCallingPackageName(metadata.getCallingPackage())) {
                Logger.error(TAG, "calling packageName invalid");
                return Optional.empty();
            }
            return Optional.of(metadata.getCallingPackage());
        }

        Logger.info(TAG, "package is null");
        return getPackageNameFromBinder();
    }

    /**
     * Wraps a column name in double quotes and doubles any quote inside it, so ab"c becomes
     * "ab""c" and is read as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private Optional<String> getPackageNameFromBinder() {
        // Used only when metadata names no package; the first package name for the calling pid is
        // taken.
        return Optional.of(Container.getCurrent().getComponent(IAppUtil.class)
            .getFirstPackageNameByPid(Binder.getCallingPid()));
    }

    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData response, KvEntitiesMetadata metadata, KvMainData kvMainData) {
        if (response == null || kvMainData == null) {
            return false;
        }

        // 值是否相等
        List<KvMainData.IdsDataValues> mainDatas = response.getIdsDataValues();
        if (mainDatas == null || mainDatas.isEmpty()) {
            return false;
        }

        Optional<String> optional = getPackageName(metadata);
        if (!optional.isPresent()) {
            Logger.error(TAG, "get packageName failed");
            return false;
        }

        // The incoming value is expected in "res&domain" form. For example, "r1&d1" with package
        // "p" matches a stored row read back as "r1&d1&p".
        String kvMainDataValue = kvMainData.getIdsDataValues().getValue();
        for (KvMainData.IdsDataValues values : mainDatas) {
            // Any one matching row is enough to report equality.
            if (values.getValue().equals(kvMainDataValue + "&" + optional.get())) {
                return true;
            }
        }

        return false;
    }

    @Override
    Optional<ContentValues> getContentValues(KvMainData kvMainData, KvControls controls) {
        ContentValues values = new ContentValues();
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        if (keyMap == null || keyMap.isEmpty()) {
            return Optional.empty();
        }
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Keys with empty values are left out, so they are never written as columns.
            if (!TextUtils.isEmpty(value)) {
                values.put(key, value);
            }
        }
        return Optional.of(values);
    }

    @Override
    Optional<DeleteMethodData> getDeleteMethodData(KvEntitiesMetadata metadata, KvMainData kvMainData,
        KvControls controls) {
        // A delete needs entity keys, including a non-empty domain. Without a domain it returns
        // empty before the base class builds anything.
        if (!isContainKeys(kvMainData)) {
            return Optional.empty();
        }
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        if (TextUtils.isEmpty(keyMap.get("domain"))) {
            Logger.error(TAG, "delete domain can not be empty");
            return Optional.empty();
        }
        return super.getDeleteMethodData(metadata, kvMainData, controls);
    }

    @Override
    Optional<String> getSelection(KvMainData kvMainData) {
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        if (keyMap == null || keyMap.isEmpty()) {
            return Optional.empty();
        }

        StringBuilder selection = new StringBuilder();
        // Only keys with non-empty values get a placeholder. getSelectionArgs skips the same keys,
        // in the same map order, so the placeholders and arguments line up.
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                selection.append(quoteIdentifier(entry.getKey())).append(" = ").append("? and ");
            }
        }
        // The package clause is always last, matching the package argument that getSelectionArgs
        // appends. For keys {domain:"d1", res_id:""} this gives "domain" = ? and packageName = ?,
        // with arguments ["d1", package].
        selection.append("packageName").append(" = ").append("?");
        return Optional.of(selection.toString());
    }

    @Override
    Optional<String[]> getSelectionArgs(KvEntitiesMetadata metadata, KvMainData kvMainData) {
        Map<String, String> keyMap = kvMainData.getEntitiesKeys();
        if (keyMap == null || keyMap.isEmpty()) {
            return Optional.empty();
        }

        List<String> selectionArgs = new ArrayList<>(keyMap.size());
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                selectionArgs.add(entry.getValue());
            }
        }

        // The key arguments are collected first. If no package can be resolved, the whole
        // selection is abandoned.
        String[] args = selectionArgs.toArray(new String[0]);
        Optional<String> optional = getPackageName(metadata);
        if (!optional.isPresent()) {
            Logger.error(TAG, "get packageName failed");
            return Optional.empty();
        }

        // 添加packageName到最后
        String[] tmp = Arrays.copyOf(args, args.length + 1);
        tmp[args.length] = optional.get();
        return Optional.of(tmp);
    }

    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        List<KvMainData.IdsDataValues> mainDatas = new ArrayList<>();
        while (values.moveToNext()) {
            KvMainData.IdsDataValues kvMainData = new KvMainData.IdsDataValues();
            int resIdx = values.getColumnIndex("res_id");
            int domainIdx = values.getColumnIndex("domain");
            int packageIdx = values.getColumnIndex("packageName");
            // The three columns are joined with "&" in a fixed order that checkIdsDataIsEqual
            // relies on.
            kvMainData.setValue(
                values.getString(resIdx) + "&" + values.getString(domainIdx) + "&" + values.getString(packageIdx));
            mainDatas.add(kvMainData);
        }

        return new IdsKvResponseData(IdsStatusCode.SUCCEED, mainDatas);
    }

    @Override
    public long insert(KvEntitiesMetadata metadata, KvMainData kvMainData, KvControls controls, CoreCallback callback,
        String version) {
        Logger.info(TAG, "insert called");
        if (kvMainData == null) {
            return -1;
        }

        Optional<String> optional = getPackageName(metadata);

        if (!optional.isPresent()) {
            Logger.error(TAG, "get packageName failed");
            return -1;
        }

        // Inserts need a non-empty domain. The resolved package is then written into the key map,
        // replacing any packageName the caller gave, so getContentValues stores it as a column.
        if (kvMainData.getEntitiesKeys() != null
            && !TextUtils.isEmpty(kvMainData.getEntitiesKeys().get("domain"))) {
            // packageName是名单的一部分
            kvMainData.getEntitiesKeys().put("packageName", optional.get());
        } else {
            Logger.error(TAG, "insert domain can not be empty");
            // Every failed insert, whether from null data, an unresolved package or a missing
            // domain, returns -1.
            return -1;
        }
        return super.insert(metadata, kvMainData, controls, callback, version);
    }

    @Override
    public IdsKvResponseData queryAll() {
        Logger.info(TAG, "query All");
        // The whole table is read with no projection, selection or package filter, so every
        // package's rows are returned.
        RowValues values =
            resolver.query(Contract.getUri("t_entities_support_mobile_download", "DE"), null, null, null, null);
        IdsKvResponseData response = handleQueryResult(values);
        // The cursor is closed only after handleQueryResult has read all rows from it.
        DaoUtil.closeCursor(values);
        return response;
    }
}
