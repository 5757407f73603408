/*
 * Implements IConfigRegister against the local key-value resource store, always as calling uid
 * "ids" and resource id ids_config_group. It registers the config resource package, with every
 * match field set to "common", and its mobile-download entry, and it watches the resource's
 * content URI. When the store reports a change, the observer reads the resource's data version,
 * copies the downloaded config file into the app's ids/config directory if the version rose,
 * labels that directory and makes ConfigManager reload.
 */
package com.huawei.ids.core.resource.config;

import android.database.ContentObserver;
import android.net.Uri;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.IoUtil;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.local.common.IFileLabelUtil;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.bean.ResMetaDataValues;
import com.huawei.ids.sdk.kv.bean.ResPackageUpdateValue;
import com.huawei.ids.sdk.kv.builder.EntitiesResMetaDataBuilder;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * config register.
 *
 */
public class ConfigRegister implements IConfigRegister {
    private static final String TAG = "ConfigRegister";

    // ids自定义的domain
    private static final String DOMAIN = "ids";

    private static final String RES_ID = "ids_config_group";

    private static final String CONTENT = "content://";

    private static final String CALLING_UID = "ids";

    private static final String FILES = "/files";

    private static final String COMMON = "common";

    /**
     * Returned by queryResource when no resource entry is found.
     */
    private static final int INVALID_VERSION = -1;

    @Override
    public boolean hasRegisterResSupportMobileDownload() {
        // True only when the support-mobile query returns at least one entry for this uid; a null
        // or empty result counts as not registered.
        List<KvMainData.IdsDataValues> result = new EntitiesResPackagesBuilder.LocalQueryAllSupportMobileBuilder()
            .setCallingUid(CALLING_UID)
            .build()
            .execute(EnvironmentUtil.getAppContext());
        if (result == null || result.isEmpty()) {
            return false;
        }
        Logger.debug(TAG, "supportMobileDownloadRes:" + result.stream()
            .map(KvMainData.IdsDataValues::getValue)
            .collect(Collectors.toList())
            .toString());
        return true;
    }

    /**
     * Serialized with GsonUtil and passed by registerRes as the registered package value.
     */
    private String buildResPackageUpdateValue() {
        // common代表各产品型号通用
        return GsonUtil.parseObjectToStr(ResPackageUpdateValue.builder()
            .district(COMMON)
            .deviceType(COMMON)
            .productName(COMMON)
            .romVersion(COMMON)
            .osVersion(COMMON)
            .build());
    }

    /**
     * Copies only when newVersion is strictly greater: old 0 and new 1 copies, while a failed
     * query that returns -1 never exceeds a valid oldVersion. Only the first metadata entry's path
     * is used as the source, and it is written to the idsConfig.json that ConfigManager reads.
     */
    private void copyData(int oldVersion, int newVersion) {
        Logger.info(TAG, "oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        if (newVersion <= oldVersion) {
            Logger.info(TAG, "no new config need to copy");
            return;
        }
        // 获取解析data得到的元数据文件数据
        List<ResMetaDataValues> metaDataList = queryMetaData();
        if (metaDataList == null || metaDataList.isEmpty()) {
            Logger.error(TAG, "query meta data failed");
            return;
        }
        // 需要copy的文件
        final String copyFromFilePath = getRemoteDir(metaDataList.get(0).getResMetaQueryValue().getResPath());
        // 存放config的文件夹
        String configDirPath =
            ContextHolder.getAppContext().getFilesDir().getParent() + ConfigManager.IDS_CONFIG_RELATIVE_PATH;
        if (!isDirValid(copyFromFilePath, configDirPath)) {
            Logger.error(TAG, "dir is invalid");
            return;
        }
        // copy文件到内部沙盒中
        IoUtil.copy(copyFromFilePath, configDirPath + ConfigManager.IDS_CONFIG_FILE);
        // 对文件夹设置label
        File file = new File(configDirPath);
        // The S2 label is applied to the directory after each copy.
        Container.getCurrent().getComponent(IFileLabelUtil.class).setDirLabel(file, IFileLabelUtil.FileLabel.S2);
    }

    private String getRemoteDir(String resPath) {
        // FileProvider的authority
        String authority = EnvironmentUtil.getAppContext().getPackageName() + ".idsFileprovider";
        // content uri 转换为沙盒内路径格式
        if (resPath.startsWith(CONTENT)) {
            return ContextHolder.getAppContext().getFilesDir().getParent()
                + resPath.replace(CONTENT + authority, FILES);
        }
        return resPath;
    }

    /**
     * Fails on a blank source or target path. The target directory is created with its parents
     * when absent, and false is returned if that creation fails.
     */
    private boolean isDirValid(String copyFromFilePath, String configDirPath) {
        if (StringUtils.isBlank(copyFromFilePath) || StringUtils.isBlank(configDirPath)) {
            return false;
        }
        File file = new File(configDirPath);
        return file.exists() || file.mkdirs();
    }

    private List<ResMetaDataValues> queryMetaData() {
        return new EntitiesResMetaDataBuilder.LocalQueryBuilder().setCallingUid(CALLING_UID)
            .setResId(RES_ID)
            .build()
            .execute(EnvironmentUtil.getAppContext());
    }

    /**
     * Returns the data version of the first matching resource package, or -1 when the query
     * returns nothing.
     */
    private int queryResource() {
        List<KvMainData.IdsDataValues> execute = new EntitiesResPackagesBuilder.LocalQueryBuilder().setCallingUid(
            CALLING_UID).setResId(RES_ID).build().execute(EnvironmentUtil.getAppContext());
        if (execute == null || execute.isEmpty()) {
            Logger.error(TAG, "query res failed");
            return INVALID_VERSION;
        }
        return execute.get(0).getDataVersion();
    }

    /**
     * register observer
     */
    @Override
    public void registerObserver() {
        // Watches t_entities_res_datas/ids_config_group under the DE provider authority, with
        // descendant URIs included.
        String resUri = Contract.getAuthority("DE") + File.separator + "t_entities_res_datas";
        Uri uri = Uri.withAppendedPath(Uri.parse(resUri), RES_ID);
        // The version is read once here, so each later change is compared with the version at
        // registration time, not with the one seen at the previous change.
        final int oldVersion = queryResource();
        // 注册数据变化回调
        EnvironmentUtil.getAppContext()
            .getContentResolver()
            .registerContentObserver(uri, true, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // Change notifications that arrive without a URI are ignored.
                    if (uri == null) {
                        return;
                    }
                    Logger.info(TAG, "onChange uri = " + uri.toString());
                    // 查询更新后的版本号
                    int newVersion = queryResource();
                    // copy出来，并且设置文件夹label
                    copyData(oldVersion, newVersion);
                    // 重新加载配置
                    ConfigManager.getInstance().loadConfig();
                }
            });
    }

    @Override
    public boolean registerRes(int version) {
        // Registers the resource package for domain ids at the given data version; ConfigManager
        // passes 0 for the preset.
        int executeCode =
            new EntitiesResPackagesBuilder.LocalRegisterBuilder().setCallingUid(CALLING_UID)
                .setDomain(DOMAIN)
                .setResId(RES_ID)
                .setValue(buildResPackageUpdateValue(), version)
                .build()
                .execute(EnvironmentUtil.getAppContext());
        Logger.info(TAG, "registerRes result:" + executeCode);
        // Any status other than SUCCEED counts as a failure.
        return executeCode == IdsStatusCode.SUCCEED.getCode();
    }

    @Override
    public boolean registerResSupportMobileDownload() {
        // Registers the support-mobile entry for the same resource id and domain, tagged with this
        // app's package name. ConfigManager checks hasRegisterResSupportMobileDownload first, so
        // this runs only when that entry is missing.
        int executeCode = new EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder().setResId(RES_ID)
            .setDomain(DOMAIN)
            .setCallingPackage(Optional.of(EnvironmentUtil.getAppContext().getPackageName()))
            .setCallingUid(CALLING_UID)
            .build()
            .execute(EnvironmentUtil.getAppContext());
        Logger.info(TAG, "registerResSupportMobileDownload result:" + executeCode);
        return executeCode == IdsStatusCode.SUCCEED.getCode();
    }
}
