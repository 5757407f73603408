/*
 * Registers the ids config resource package with the local data service and watches it for
 * updates. registerRes and registerResSupportMobileDownload create the package entries.
 * registerObserver records the package's data version, then listens on the resource table URI.
 * When a notification arrives with a higher version, copyData passes the resource's path and the
 * local idsConfig.json path to i.b, and ConfigManager reloads. The static block fills
 * supportMobileDownloadDao once, when the class is loaded.
 */
package com.huawei.ids.config;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResPackageUpdateValue;
import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesResMetaDataBuilder;
import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesResPackagesBuilder;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.q;
import com.huawei.hiai.utils.r;
import com.huawei.hiai.utils.t;

import galnorix.hiaia.galnorix.galnorix.hiaic.a;
import galnorix.hiaia.galnorix.hiaic.b;
import galnorix.hiaia.galnorix.hiaii.i;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 配置注册类
 *
 */
public class ConfigRegister {
    private static final String TAG = "ConfigRegister";

    private static final String DOMAIN = "ids";

    private static final String CALLING_UID = "ids";

    /**
     * The same resource id is used for registering, querying and the observed URI suffix, so these
     * calls all address one package.
     */
    private static final String RES_ID = "ids_config_group";

    private static final String FILE_PROVIDER_AUTHORITIES = "com.huawei.hiai.fileprovider";

    private static final String RES_TABLE_URI = "content://com.huawei.deprovider.hiai/t_entities_res_datas";

    private static final String CONTENT = "content://";

    private static final String FILES = "/files";

    private static final String COMMON = "common";

    /**
     * 如果数据中不存在版本，则将版本设置为-1，内容中一般不会出现负数的情况
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Stays null if b.a returns empty; hasRegisterResSupportMobileDownload then always reports
     * false.
     */
    private static a supportMobileDownloadDao;

    private ConfigRegister() {
    }

    /**
     * Every matching field is set to "common"; if t.c yields nothing, an empty string is
     * registered as the value.
     */
    private static String buildResPackageUpdateValue() {
        ResPackageUpdateValue updateValue = new ResPackageUpdateValue();
        updateValue.setDistrict(COMMON);
        updateValue.setDeviceType(COMMON);
        updateValue.setProductName(COMMON);
        updateValue.setRomVersion(COMMON);
        updateValue.setOsVersion(COMMON);

        return t.c(updateValue).orElse("");
    }

    /**
     * Copies only when the version rose. For example, old 2 and new 3 copies; old 3 and new 3
     * returns. A missing package gives -1, so old -1 and new 0 also copies.
     */
    private static void copyData(int oldVersion, int newVersion) {
        HiAILog.i(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        if (newVersion <= oldVersion) {
            HiAILog.i(TAG, "no new config need to copy");
            return;
        }

        List<ResMetaDataValues> metaDataValuesList = queryMetaData();
        if (metaDataValuesList == null || metaDataValuesList.isEmpty()) {
            HiAILog.e(TAG, "query meta data failed");
            return;
        }
        // Only the first metadata row's resource path is used.
        String remoteDirPath = getRemoteDir(metaDataValuesList.get(0).getResMetaQueryValue().getResPath());
        String localDirPath = ConfigManager.IDS_CONFIG_BASE_PATH + ConfigManager.IDS_CONFIG_RELATIVE_PATH;
        if (!isDirValid(remoteDirPath, localDirPath)) {
            HiAILog.e(TAG, "dir is invalid");
            return;
        }

        // The target is the same idsConfig.json path that ConfigManager.loadConfigFromFile parses.
        i.b(remoteDirPath, localDirPath + ConfigManager.IDS_CONFIG_FILE);

        File dir = new File(localDirPath);
        r.e(q.a(), dir);
    }

    /**
     * A content URI is mapped onto the local files path. For example, CONTENT +
     * FILE_PROVIDER_AUTHORITIES + "/x.json" becomes IDS_CONFIG_BASE_PATH + "/files/x.json".
     * replace acts on every occurrence of that prefix text, and other strings are returned
     * unchanged.
     */
    private static String getRemoteDir(String rawDir) {
        if (rawDir.startsWith(CONTENT)) {
            return ConfigManager.IDS_CONFIG_BASE_PATH + rawDir.replace(CONTENT + FILE_PROVIDER_AUTHORITIES, FILES);
        }
        return rawDir;
    }

    /**
     * 是否有注册了支持移动网络下载的资源包
     *
     * @return 是否已注册
     */
    public static boolean hasRegisterResSupportMobileDownload() {
        if (supportMobileDownloadDao == null) {
            HiAILog.e(TAG, "supportMobileDownloadDao is null");
            return false;
        }

        // Each call queries the whole support-mobile table; a null or empty list means nothing is
        // registered.
        List<IdsMainData.IdsDataValues> existSupportMobileResList = supportMobileDownloadDao.queryAll().getIdsDataValues();
        if (existSupportMobileResList == null || existSupportMobileResList.isEmpty()) {
            return false;
        }
        HiAILog.d(TAG, "supportMobileDownloadRes:" + existSupportMobileResList.stream().map(IdsMainData.IdsDataValues::getValue).collect(Collectors.toList()).toString());
        return true;
    }

    private static void initSupportMobileDownloadDao() {
        Optional<a> optional = b.a("local", "t_entities_support_mobile_download");
        if (!optional.isPresent()) {
            return;
        }
        supportMobileDownloadDao = optional.get();
    }

    /**
     * The remote path is checked only for emptiness, not existence. The local directory is created
     * when absent, and false comes back only when mkdirs fails.
     */
    private static boolean isDirValid(String remoteDirPath, String localDirPath) {
        if (TextUtils.isEmpty(remoteDirPath) || TextUtils.isEmpty(localDirPath)) {
            return false;
        }

        File localDir = new File(localDirPath);
        return localDir.exists() || localDir.mkdirs();
    }

    private static List<ResMetaDataValues> queryMetaData() {
        return new EntitiesResMetaDataBuilder
            .LocalQueryBuilder()
            .setCallingUid(CALLING_UID)
            .setResId(RES_ID)
            .build()
            .execute(q.a());
    }

    private static int queryResource() {
        List<IdsMainData.IdsDataValues> idsDataValuesList = new EntitiesResPackagesBuilder
            .LocalQueryBuilder()
            .setCallingUid(CALLING_UID)
            .setResId(RES_ID)
            .build()
            .execute(q.a());
        if (idsDataValuesList == null || idsDataValuesList.isEmpty()) {
            HiAILog.e(TAG, "query res failed");
            return INVALID_VERSION;
        }

        // The first row's data version is taken as the package version.
        return idsDataValuesList.get(0).getDataVersion();
    }

    /**
     * 注册资源包更新监听
     */
    public static void registerObserver() {
        Uri uri = Uri.parse(RES_TABLE_URI);
        // Captured once at registration and never updated, so every later notification compares
        // against this starting version, not the last copied one.
        final int oldVersion = queryResource();
        // Descendant URIs also notify. The observer gets no Handler, so onChange runs on whatever
        // thread delivers the notification.
        q.a().getContentResolver().registerContentObserver(Uri.withAppendedPath(uri, RES_ID), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                if (uri == null) {
                    return;
                }
                HiAILog.i(TAG, "onChange uri = " + uri.toString());
                final int newVersion = queryResource();

                copyData(oldVersion, newVersion);
                // Reloads even when copyData skipped the copy; ConfigManager then notifies
                // listeners only for jobs whose config differs.
                ConfigManager.getInstance().loadConfig();
            }
        });
    }

    /**
     * 注册配置资源包
     *
     * @param version 预置资源版本
     * @return 注册是否成功
     */
    public static boolean registerRes(int version) {
        int code = new EntitiesResPackagesBuilder.LocalRegisterBuilder()
            .setCallingUid(CALLING_UID)
            .setDomain(DOMAIN)
            .setResId(RES_ID)
            .setValue(buildResPackageUpdateValue(), version)
            .build().execute(q.a());
        HiAILog.i(TAG, "registerRes result:" + code);
        // A result code of 0 is treated as success; any other code returns false.
        return code == 0;
    }

    /**
     * 注册支持移动网络下载的资源包
     *
     * @return 注册是否成功
     */
    public static boolean registerResSupportMobileDownload() {
        int code = new EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder()
            .setResId(RES_ID)
            .setDomain(DOMAIN)
            .setCallingUid(CALLING_UID)
            .build()
            .execute(q.a());
        HiAILog.i(TAG, "registerResSupportMobileDownload result:" + code);
        return code == 0;
    }

    static {
        // Runs once when the class is first used, before any static method reads
        // supportMobileDownloadDao.
        initSupportMobileDownloadDao();
    }
}
