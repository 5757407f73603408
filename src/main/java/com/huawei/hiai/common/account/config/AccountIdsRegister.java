/*
 * Registers the account config resource group with the IDS key-value store and keeps the local
 * whitelist file in step with it. Every query and registration uses calling uid "hiaiaccount" and
 * resource id "account_config_group". registerResObserver records the version seen at registration
 * and watches the resource's content URI. On each change, if the version has risen, it copies the
 * downloaded file into the directory AccountIdsManager reads, then has the manager reload.
 */
package com.huawei.hiai.common.account.config;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileLabelUtil2;
import com.huawei.hiai.utils.GsonUtil2;
import com.huawei.ids.core.base.utils.IoUtil;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.ResMetaDataValues;
import com.huawei.ids.sdk.kv.bean.ResPackageUpdateValue;
import com.huawei.ids.sdk.kv.builder.EntitiesResMetaDataBuilder;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * AccountIdsRegister
 */
public class AccountIdsRegister {
    private static final String TAG = "AccountIdsRegister";
    private static final String USER  = "common";

    /**
     * Sets district, device type, product, ROM and OS version all to "common"; an empty optional
     * from serialization becomes an empty string.
     */
    private static String buildCommonResData() {
        ResPackageUpdateValue resPkgUpdateValue = new ResPackageUpdateValue();
        resPkgUpdateValue.setDistrict(USER);
        resPkgUpdateValue.setDeviceType(USER);
        resPkgUpdateValue.setProductName(USER);
        resPkgUpdateValue.setRomVersion(USER);
        resPkgUpdateValue.setOsVersion(USER);

        return GsonUtil2.toJsonString(resPkgUpdateValue).orElse("");
    }

    /**
     * Copies only when the version rose: old -1 (a failed query) with new 3 copies, while old 3
     * with new 3 returns early. Because oldVersion is fixed when the observer is registered, every
     * later change above that baseline copies again.
     */
    private static void copyConfigIfNewer(int oldVersion, int newVersion) {
        HiAILog.i(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);

        if (newVersion <= oldVersion) {
            HiAILog.i(TAG, "no new config need to copy");
            return;
        }

        List<ResMetaDataValues> resMetaDataValuesList = queryResMetaData();
        if (resMetaDataValuesList == null || resMetaDataValuesList.isEmpty()) {
            HiAILog.e(TAG, "query meta data failed");
            return;
        }

        // Only the first metadata entry is used as the source path.
        String remoteDir = resMetaDataValuesList.get(0).getResMetaQueryValue().getResPath();
        String fileProviderAuthority = AppContextHolder.getAppContext().getPackageName() + ".idsFileprovider";
        if (remoteDir != null && remoteDir.startsWith("content://")) {
            remoteDir = AccountIdsManager.dataDir + remoteDir.replace("content://" + fileProviderAuthority, "/files");
        }

        // These path literals must stay equal to CONFIG_DIR and CONFIG_FILENAME in
        // AccountIdsManager, which reads the copied file from there.
        String localConfigPath = AccountIdsManager.dataDir + "/hiai/accountconfig/";
        if (!ensureDirectory(remoteDir, localConfigPath)) {
            HiAILog.e(TAG, "dir is invalid");
            return;
        }

        String localPath = localConfigPath + "accountIds_Config_whitelist.json";
        HiAILog.d(TAG, "remoteDir=" + remoteDir + ",localPath=" + localPath);

        IoUtil.copy(remoteDir, localPath);
        // The label is applied to the config directory, not to the copied file itself.
        File file = new File(localConfigPath);
        FileLabelUtil2.labelFile(AppContextHolder.getAppContext(), file);
    }

    /**
     * True exactly when the support-mobile query returns a non-empty list; a null result counts as
     * unsupported.
     */
    public static boolean isSupportMobileDownload() {
        Context context = AppContextHolder.getAppContext();
        EntitiesResPackagesBuilder.LocalQueryAllSupportMobileBuilder builder =
                new EntitiesResPackagesBuilder.LocalQueryAllSupportMobileBuilder();
        List<KvMainData.IdsDataValues> supportMobileDownloadRes =
                builder.setCallingUid("hiaiaccount").build().execute(context);

        if (supportMobileDownloadRes == null || supportMobileDownloadRes.isEmpty()) {
            return false;
        }

        HiAILog.d(TAG, "supportMobileDownloadRes:" + supportMobileDownloadRes.stream()
                .map(KvMainData.IdsDataValues::getValue).collect(Collectors.toList()).toString());
        return true;
    }

    /**
     * False for an empty remote or local path, or when the missing local directory cannot be
     * created; an existing path passes without further checks.
     */
    private static boolean ensureDirectory(String remoteDir, String localConfigPath) {
        if (TextUtils.isEmpty(remoteDir) || TextUtils.isEmpty(localConfigPath)) {
            return false;
        }

        File dir = new File(localConfigPath);
        // if the folder does not exist, then create the dir.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }

        return true;
    }

    private static List<ResMetaDataValues> queryResMetaData() {
        Context context = AppContextHolder.getAppContext();
        EntitiesResMetaDataBuilder.LocalQueryBuilder builder = new EntitiesResMetaDataBuilder.LocalQueryBuilder();
        List<ResMetaDataValues> resMetaDataValuesList = builder
                .setCallingUid("hiaiaccount")
                .setResId("account_config_group")
                .build().execute(context);

        return resMetaDataValuesList;
    }

    /**
     * Returns the data version of the first matching package entry, or -1 when the query yields
     * nothing.
     */
    public static int queryResVersion() {
        Context context = AppContextHolder.getAppContext();
        EntitiesResPackagesBuilder.LocalQueryBuilder idsResPacBuilder = new EntitiesResPackagesBuilder.LocalQueryBuilder();
        List<KvMainData.IdsDataValues> idsResPacHolderList = idsResPacBuilder
            .setCallingUid("hiaiaccount")
            .setResId("account_config_group")
            .build()
            .execute(context);

        if (idsResPacHolderList != null && !idsResPacHolderList.isEmpty()) {
            int version = idsResPacHolderList.get(0).getDataVersion();
            HiAILog.e(TAG, "query res version=" + version);
            return version;
        }

        HiAILog.e(TAG, "query res failed");
        return -1;
    }

    public static void registerResObserver() {
        String authority = Contract.getAuthority("DE")
            + File.separator + "t_entities_res_datas";
        // Captured once here and held by the observer for its lifetime; later updates do not
        // refresh it.
        final int oldVersion = queryResVersion();
        Uri uri = Uri.withAppendedPath(Uri.parse(authority), "account_config_group");
        // Watches descendant URIs too (second argument true); the null handler means onChange is
        // not posted to a particular Looper.
        AppContextHolder.getAppContext().getContentResolver().
                registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);

                if (uri == null) {
                    return;
                }

                HiAILog.i(TAG, "onChange uri = " + uri.toString());
                int newVersion = queryResVersion();
                copyConfigIfNewer(oldVersion, newVersion);

                // Reload runs on every non-null change, even when nothing was copied; a reload
                // that falls back to the preset registers again but adds no second observer.
                HiAILog.i(TAG, "Data onChange loadConfig again");
                AccountIdsManager.getInstance().loadConfig();
            }
        });
    }

    /**
     * Registers the common resource value at the given version; a store result of 0 means success
     * and any other value is reported as failure.
     */
    public static boolean registerRes(int version) {
        Context context = AppContextHolder.getAppContext();
        EntitiesResPackagesBuilder.LocalRegisterBuilder builder = new EntitiesResPackagesBuilder.LocalRegisterBuilder();
        int result = builder
                .setCallingUid("hiaiaccount")
                .setDomain("hiai")
                .setResId("account_config_group")
                .setValue(buildCommonResData(), version)
                .build()
                .execute(context);

        HiAILog.i(TAG, "registerRes result:" + result);
        return result == 0;
    }

    /**
     * Registers the same group for mobile-network download under this app's package name, with the
     * same rule that only a 0 result succeeds.
     */
    public static boolean registerResSupportMobile() {
        Context context = AppContextHolder.getAppContext();
        EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder builder =
                new EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder();
        int result = builder
            .setResId("account_config_group")
            .setDomain("hiai")
            .setCallingPackage(Optional.of(AppContextHolder.getAppContext().getPackageName()))
            .setCallingUid("hiaiaccount")
            .build()
                .execute(context);

        HiAILog.i(TAG, "registerResSupportMobileDownload result:" + result);
        return result == 0;
    }
}
