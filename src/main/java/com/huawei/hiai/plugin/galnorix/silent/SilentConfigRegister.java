/*
 * Registers a shared plugin update configuration resource with the local resource store, watches
 * that resource for changes, and copies the newer configuration file into app storage when its
 * version rises. registerRes and registerResSupportMobileDownload register the resource id under a
 * package key whose fields are all "common". registerConfigObserver records the current version
 * and installs a content observer. On each change the observer re-queries the version,
 * copyNewConfig resolves the stored file path, copies it to a fixed local JSON file and labels its
 * directory, and SilentConfigManager then reloads its configuration.
 */
package com.huawei.hiai.plugin.galnorix.silent;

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

public class SilentConfigRegister {
    // 注册时使用的packageKey，对应公共部分的配置文件
    private static String getCommonPackageKey() {
        ResPackageUpdateValue packageUpdateValue = new ResPackageUpdateValue();
        packageUpdateValue.setDistrict("common");
        packageUpdateValue.setDeviceType("common");
        packageUpdateValue.setProductName("common");
        packageUpdateValue.setRomVersion("common");
        packageUpdateValue.setOsVersion("common");
        return GsonUtil2.toJsonString(packageUpdateValue).orElse("");
    }

    // 拷贝新的静默配置文件
    private static void copyNewConfig(int oldVersion, int newVersion) {
        HiAILog.i("SilentConfigRegister", "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Copies only on a strict version increase: oldVersion 3 with newVersion 4 copies, while 4
        // with 4, or a failed query returning -1, exits here.
        if (newVersion <= oldVersion) {
            HiAILog.i("SilentConfigRegister", "no new config need to copy");
            return;
        }
        //查询updateConfig配置文件路径
        List<ResMetaDataValues> result = queryConfigMetaData();
        if (result == null || result.isEmpty()) {
            HiAILog.e("SilentConfigRegister", "query meta data failed");
            return;
        }
        // Only the first metadata entry is consulted for the source path.
        String remoteDir = result.get(0).getResMetaQueryValue().getResPath();
        remoteDir = resolveRemotePath(remoteDir);
        //如果文件路径不存在，就新建路径
        String localDir = SilentConfigManager.appDataDir + "/hiai/pluginconfig/";
        if (!ensureDirectory(remoteDir, localDir)) {
            HiAILog.e("SilentConfigRegister", "dir is invalid");
            return;
        }
        String localPath = localDir + "hiai_plugin_update_config.json";
        //对路径进行拷贝
        HiAILog.d("SilentConfigRegister", "remoteDir=" + remoteDir + ",localPath=" + localPath);
        // Every copy targets the same local file name.
        IoUtil.copy(remoteDir, localPath);
        //进行文件打标
        File file = new File(localDir);
        // The label is applied to the containing directory rather than to the copied file alone.
        FileLabelUtil2.labelFile(AppContextHolder.getAppContext(), file);
    }

    private static String resolveRemotePath(String remoteDir) {
        String authority = AppContextHolder.getAppContext().getPackageName() + ".idsFileprovider";
        if (remoteDir.startsWith("content://")) {
            remoteDir = remoteDir.replace("content://" + authority, "/files");
            remoteDir = SilentConfigManager.appDataDir + remoteDir;
        }
        return remoteDir;
    }

    public static boolean hasSupportMobileDownloadRes() {
        List<KvMainData.IdsDataValues> supportMobile = new EntitiesResPackagesBuilder.LocalQueryAllSupportMobileBuilder()
                .setCallingUid("pluginupdate").build().execute(AppContextHolder.getAppContext());
        // True when at least one resource is registered for mobile download; the collected values
        // are only logged.
        if (supportMobile != null && !supportMobile.isEmpty()) {
            List<String> packageLists = supportMobile.stream()
                    .map(KvMainData.IdsDataValues::getValue)
                    .collect(Collectors.toList());
            HiAILog.d("SilentConfigRegister", "supportMobileDownloadRes:" + packageLists.toString());
            return true;
        }
        return false;
    }

    private static boolean ensureDirectory(String remoteDir, String localDir) {
        if (TextUtils.isEmpty(remoteDir) || TextUtils.isEmpty(localDir)) {
            return false;
        }
        File dir = new File(localDir);
        // Succeeds if the local directory already exists or is created; remoteDir is only checked
        // for emptiness here.
        return dir.exists() || dir.mkdirs();
    }

    private static List<ResMetaDataValues> queryConfigMetaData() {
        return new EntitiesResMetaDataBuilder.LocalQueryBuilder()
                .setCallingUid("pluginupdate")
                .setResId("plugin_update_config_group")
                .build().execute(AppContextHolder.getAppContext());
    }

    public static int queryResVersion() {
        List<KvMainData.IdsDataValues> result = new EntitiesResPackagesBuilder.LocalQueryBuilder()
                .setCallingUid("pluginupdate")
                .setResId("plugin_update_config_group")
                .build().execute(AppContextHolder.getAppContext());
        // Without a match this returns -1. A newer version can never be -1, since the stored
        // version is at least -1, so copyNewConfig treats a failed query as nothing new.
        if (result == null || result.isEmpty()) {
            HiAILog.e("SilentConfigRegister", "query res failed");
            return -1;
        }
        int version = result.get(0).getDataVersion();
        HiAILog.e("SilentConfigRegister", "query res version=" + version);
        return version;
    }

    public static void registerConfigObserver() {
        String authority = Contract.getAuthority("DE") + File.separator
                + "t_entities_res_datas";
        // Captured once at registration and never refreshed, so every later change is compared
        // with this version, not with the version seen at the previous change.
        final int oldVersion = queryResVersion();
        AppContextHolder.getAppContext().getContentResolver().
                registerContentObserver(Uri.withAppendedPath(Uri.parse(authority), "plugin_update_config_group"),
                        true, new ContentObserver(null) {
                            @Override
                            public void onChange(boolean selfChange, Uri uri) {
                                super.onChange(selfChange, uri);
                                if (uri == null) {
                                    return;
                                }
                                HiAILog.i("SilentConfigRegister", "onChange uri = " + uri.toString());
                                int newVersion = queryResVersion();
                                copyNewConfig(oldVersion, newVersion);
                                HiAILog.i("SilentConfigRegister", "Data onChange loadConfig again");
                                // The reload runs after every non-null change, whether or not a
                                // newer file was copied.
                                SilentConfigManager.getInstance().loadConfig();
                            }
                        });
    }

    public static boolean registerRes(int version) {
        int result = new EntitiesResPackagesBuilder.LocalRegisterBuilder()
                .setCallingUid("pluginupdate")
                .setDomain("hiai")
                .setResId("plugin_update_config_group")
                .setValue(getCommonPackageKey(), version)
                .build().execute(AppContextHolder.getAppContext());
        HiAILog.i("SilentConfigRegister", "registerRes result:" + result);
        // A result of 0 means success; any other code is reported as false.
        return result == 0;
    }

    public static boolean registerResSupportMobileDownload() {
        int result = new EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder()
                .setResId("plugin_update_config_group")
                .setDomain("hiai")
                .setCallingPackage(Optional.of(AppContextHolder.getAppContext().getPackageName()))
                .setCallingUid("pluginupdate")
                .build().execute(AppContextHolder.getAppContext());
        HiAILog.i("SilentConfigRegister", "registerResSupportMobileDownload result:" + result);
        return result == 0;
    }
}
