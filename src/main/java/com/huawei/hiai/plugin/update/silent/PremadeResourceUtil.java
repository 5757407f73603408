/*
 * Imports preset resource package descriptions from a region-specific directory into the resource
 * database, at most once per version number. initPremadeResources hands readPremadeResToDatabase
 * to a thread pool. That method reads the version from version.json and compares it with the last
 * imported version, which is kept in preferences. If the file version is newer, it parses every
 * JSON file in the config folder into a ResPackage and inserts it. Two static caches, each using
 * -1 for not yet known, spare repeated file and preference reads, and the synchronized reader
 * serializes runs that touch them.
 */
package com.huawei.hiai.plugin.update.silent;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.ProductPathConstants;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.ThreadPoolExecutorUtil;
import com.huawei.ids.core.resource.bean.ResPackage;
import com.huawei.ids.core.resource.utils.ResDatabaseUtil;
import com.huawei.ids.core.sdk.IdsException;

import java.io.File;
import java.util.List;
import java.util.Optional;

/**
 * 宏升资源预制工具类
 */
public class PremadeResourceUtil {
    private static final String TAG = "ResPackageUtil";

    private static final String VERSION = "version";

    private static final String CHINA_REGION_CODE = "china";

    // json存放路径
    private static final String CONFIG_JSONS_PATH = "config/";

    /**
     * Holds the version read from version.json. A failed read leaves it at -1, so the file is
     * tried again on the next run, while a successful value is kept for the life of the process.
     */
    private static int cachedJsonVersion = -1;

    /**
     * Mirrors the premadeResCurrentVersion preference and is updated together with it after an
     * import.
     */
    private static int cachedCurrentVersion = -1;

    /**
     * 获取已读json文件版本号
     *
     * @return int
     */
    private static int getCurrentVersion() {
        HiAILog.i(TAG, "getCurrentVersion called");
        // 查询缓存中是否有版本号， 没有则从preference 获取
        if (cachedCurrentVersion != -1) {
            HiAILog.i(TAG, "Use cached current version number");
            return cachedCurrentVersion;
        }
        // With no stored preference the default 0 is used, so a version.json version of 0 never
        // imports and 1 or more does.
        final int currentVersion = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(),
                "premadeResCurrentVersion", 0);
        cachedCurrentVersion = currentVersion;
        return cachedCurrentVersion;
    }

    /**
     * 获取version.json文件中的版本号
     * @param versionPath 预制文件路径
     * @return int
     */
    private static int getVersionByJsonFile(String versionPath) {
        // Every failure path returns -1, which the caller treats as invalid and which also matches
        // the cache's unset marker.
        if (TextUtils.isEmpty(versionPath)) {
            HiAILog.e(TAG, "getVersionByJsonFile versionPath is null or empty");
            return -1;
        }

        File versionJsonFile = new File(versionPath);
        if (!versionJsonFile.exists()) {
            HiAILog.e(TAG, "getVersionByJsonFile versionJsonFile is not exists");
            return -1;
        }

        Optional<String> jsonFileContentOptional = FileUtil2.readJsonContent(versionJsonFile);
        if (!jsonFileContentOptional.isPresent()) {
            HiAILog.e(TAG, "getVersionByJsonFile jsonFileContentOptional is null");
            return -1;
        }
        String jsonFileContent = jsonFileContentOptional.get();

        // 将版本号json文件解析为JsonObject
        JsonObject jsonObject = null;
        try {
            jsonObject = new Gson().fromJson(jsonFileContent, JsonObject.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            HiAILog.e(TAG, "getVersionByJsonFile:JsonSyntaxException");
            return -1;
        }
        if (jsonObject == null) {
            HiAILog.e(TAG, "getVersionByJsonFile jsonObject is null");
            return -1;
        }

        final JsonElement versionJsonElement = jsonObject.get(VERSION);
        if (versionJsonElement == null) {
            HiAILog.e(TAG, "getVersionByJsonFile versionJsonElement is null");
            return -1;
        }

        try {
            // For content such as {"version": 3} this returns 3; a string that does not parse as a
            // number yields -1.
            return versionJsonElement.getAsInt();
        } catch (NumberFormatException numberFormatException) {
            HiAILog.e(TAG, "getVersionByJsonFile:NumberFormatException");
            return -1;
        }
    }

    /**
     * 将预制资源信息写入数据库
     * @param jsonPath    预制资源所在目录
     * @param resJsonPath 预制资源Json文件路径
     */
    private static void insertPremadeResource(String jsonPath, String resJsonPath) {
        // Failures return quietly, so one unreadable or unparsable file does not stop the loop
        // over the remaining files.
        if (jsonPath == null) {
            HiAILog.e(TAG, "jsonPath is null");
            return;
        }
        if (resJsonPath == null) {
            HiAILog.e(TAG, "resJsonPath is null");
            return;
        }

        Optional<StringBuffer> premadeJsonFileContentOptional = FileUtil2.readJsonFileContent(resJsonPath);
        if (!premadeJsonFileContentOptional.isPresent()) {
            HiAILog.e(TAG, "premade json file content is null");
            return;
        }

        Optional<ResPackage> resPackageOptional = ResPackageJsonParser.parseResPackage(premadeJsonFileContentOptional);
        if (!resPackageOptional.isPresent()) {
            HiAILog.e(TAG, "resPackage.getResMetaData() is null");
            return;
        }

        // An IdsException from the insert is only logged; the car registration below still runs
        // for the parsed package.
        try {
            // 将预制资源Json文件内容存入数据库
            ResDatabaseUtil.insertDownloadDataToDatabase(jsonPath, resPackageOptional);
        } catch (IdsException exception) {
            HiAILog.w(TAG, "insertDownloadDataToDatabase occurs ids exception");
        }

        // The package's resource id and domain are registered with calling uid ids only on the car
        // product type; the returned status is logged and not acted on.
        if ("car".equals(ProductTypeUtil.getProductType())) {
            int status = new EntitiesResPackagesBuilder.LocalRegisterSupportMobileBuilder().setResId(
                    resPackageOptional.get().getResId()).setDomain(resPackageOptional.get()
                    .getDomain()).setCallingUid("ids").build().execute(AppContextHolder.getAppContext());
            HiAILog.i(TAG, "registerResSupportCarDownload result:" + status);
        }
    }

    /**
     * 初始化预制资源，代码入口
     */
    public static void initPremadeResources() {
        HiAILog.i(TAG, "ResPackageUtil premadeResources called");
        // Runs the import off the calling thread, so this method returns before any file is read.
        ThreadPoolExecutorUtil.getInstance().execute(PremadeResourceUtil::readPremadeResToDatabase);
    }

    /**
     * 读取预制资源到数据库
     */
    public static synchronized void readPremadeResToDatabase() {
        HiAILog.i(TAG, "ResPackageUtil readPremadeResToDatabase called");
        // For example, with RegionUtil unavailable the files are read from productRootPath +
        // china/aimodel/version.json and from productRootPath + china/aimodel/config/.
        String countryID = RegionUtil.isAvailable() ? "oversea" : CHINA_REGION_CODE;
        String jsonPath = ProductPathConstants.productRootPath + countryID + "/aimodel/";
        // 获取版本号存放的路径
        String versionJsonPath = jsonPath + "version.json";
        // 读取预制资源版本号
        int version = (cachedJsonVersion != -1) ? cachedJsonVersion : getVersionByJsonFile(versionJsonPath);
        cachedJsonVersion = version;
        if (version < 0) {
            HiAILog.e(TAG, "readPremadeResToDatabase version < 0,version is invalid");
            return;
        }

        // 获取已读json的版本号
        int currentVersion = getCurrentVersion();
        // With a file version of 4 and a stored 3 the import runs; equal or lower versions stop
        // here, so the same files are not inserted twice.
        if (version <= currentVersion) {
            HiAILog.e(TAG, "readPremadeResToDatabase version <= currentVersion");
            return;
        }

        final Optional<List<String>> jsonPathOptional = FileUtil2.listJsonFilePaths(jsonPath + CONFIG_JSONS_PATH);
        if (!jsonPathOptional.isPresent()) {
            HiAILog.e(TAG, "jsonPathOptional is null");
            return;
        }

        final List<String> jsonPathList = jsonPathOptional.get();
        // A missing or empty config folder returns before the version is stored, so a later run
        // will try again.
        if (jsonPathList.size() == 0) {
            HiAILog.e(TAG, "jsonPathList size is 0");
            return;
        }

        for (String resJsonPath : jsonPathList) {
            insertPremadeResource(jsonPath, resJsonPath);
        }

        // 更新json已读取版本号
        PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "premadeResCurrentVersion", version);
        cachedCurrentVersion = version;
    }
}
