/*
 * Keeps model resource metadata in a system data service reached through a content provider's call
 * interface. Entries use a fixed databus key with up to three sub-keys, the first being the
 * resource name. A single lazily created instance seeds the store once from preset JSON files
 * under the product path: loadPresetModels lists the files, parseJsonToDatabase reads and converts
 * each one, and updateModelMetaData writes it on a thread pool worker. Queries, deletes and
 * updates each wrap their keys in a request Bundle, call the provider, and read the response
 * Parcelable's return code or JSON values, where 0 means success.
 */
package com.huawei.hiai.plugin.update.model;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.silent.ModelJsonUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.ProductPathConstants;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.ThreadPoolExecutorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 数据库管理类
 *
 */
public class ModelDataManager {

    /**
     * ModelDataManager 的constructor
     */
    private ModelDataManager() {
        // Runs during holder class initialization, so preset loading starts on whichever thread
        // first calls getInstance.
        initPresetData();
    }

    /**
     * The JVM initializes InstanceHolder, and so runs the constructor, only on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static final ModelDataManager INSTANCE = new ModelDataManager();
    }

    /**
     * 获取当前实例
     *
     * @return ModelDataManager
     */
    public static ModelDataManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 注意：只在 ModelDataManager 构造方法中调用一次
     * ModelDataManager 对象不会被回收，所以直接在构造方法中调用异步方法没有影响
     */
    private void initPresetData() {
        // The flag is stored once preset files are found, and cleared again if a file cannot be
        // read or an async write fails, so a failed preset is retried on a later start.
        boolean doPreset = PreferencesUtil.getPrefBoolean(AppContextHolder.getAppContext(), "doPreset", false);
        HiAILog.i("ModelDataManager", "init, doPreset:" + doPreset);
        // When the flag is already true the constructor does no file work at all.
        if (!doPreset) {
            loadPresetModels();
        }
    }

    /**
     * 扫描指定目录获取模型
     */
    private void loadPresetModels() {
        // RegionUtil.isAvailable() selects the "oversea" preset folder, otherwise "china", giving
        // paths such as productRootPath + "china/aimodel/modelConfig/".
        String folderName = RegionUtil.isAvailable()
                ? "oversea"
                : "china";
        String jsonFilePath = ProductPathConstants.productRootPath + folderName + "/aimodel/";
        Optional<List<String>> jsonDetailFilePathOptional = FileUtil2.listJsonFilePaths(jsonFilePath
                + "modelConfig/");
        // A missing or empty listing returns before the flag is stored, so the scan is attempted
        // again on the next start.
        if (!jsonDetailFilePathOptional.isPresent()) {
            HiAILog.e("ModelDataManager", "doPreset, jsonDetailFilePathOptional is null");
            return;
        }

        List<String> jsonFilePathList = jsonDetailFilePathOptional.get();
        if (jsonFilePathList.isEmpty()) {
            HiAILog.e("ModelDataManager", "doPreset, invalid jsonFileDetailPathList");
            return;
        }
        // The flag is stored before any file is parsed, so a later false written by a failed read
        // or a worker overrides it instead of being overwritten by it.
        PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "doPreset", true);
        // only do model preinstall and parse json config once
        for (String jsonFileDetailPath : jsonFilePathList) {
            // Each path is handled independently; a failure in one does not stop the remaining
            // files.
            parseJsonToDatabase(jsonFileDetailPath);
        }
    }

    /**
     * Description：生成本地 databus 请求信息
     */
    private Bundle buildDatabusBundle(String exkey1, String exkey2, String exkey3) {
        // Builds the request shared by query and delete: the fixed model update key plus the three
        // sub-keys, and metadata carrying Binder.getCallingUid(), which is this process's own uid
        // when not inside an incoming binder call.
        IdsMainData idsMainData = new IdsMainData();
        idsMainData.setDataType("databus");
        IdsMainData.DatabusKeys databusKeys = new IdsMainData.DatabusKeys.Builder()
                .setKey("com.huawei.hiai_model_update")
                .setExkey1(exkey1)
                .setExkey2(exkey2)
                .setExkey3(exkey3)
                .build();
        idsMainData.setDatabusKeys(databusKeys);

        IdsRequestData databusRequest = new IdsRequestData();
        databusRequest.setIdsMainData(idsMainData);

        IdsEntitiesMetadata entitiesMetadata = new IdsEntitiesMetadata.Builder().setCallingUid(
                String.valueOf(Binder.getCallingUid())).build();

        Bundle databus = new Bundle();
        // The provider reads the request and the metadata under these two Bundle keys;
        // updateModelMetaData uses the same keys.
        databus.putParcelable("idsrequestdata", databusRequest);
        databus.putParcelable("idsentitiesmetadata", entitiesMetadata);
        return databus;
    }

    /**
     * 解析预置json文件并更新数据库
     *
     * @param modelJsonPath json path.
     */
    private void parseJsonToDatabase(String modelJsonPath) {
        HiAILog.d("ModelDataManager", "parseJsonToDatabase called");
        if (modelJsonPath == null) {
            HiAILog.e("ModelDataManager", "parseModelJsonToDatabase, jsonFileDetailPath is null");
            return;
        }

        // 读取json文件
        Optional<StringBuffer> optionalJsonStr = FileUtil2.readJsonFileContent(modelJsonPath);
        if (!optionalJsonStr.isPresent()) {
            HiAILog.e("ModelDataManager", "parseModelJsonToDatabase, preset json file content is null");
            // An unreadable file clears the flag so that every preset is parsed again on a later
            // start.
            PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "doPreset", false);
            return;
        }

        // 转换为对象
        Optional<ModelResource> modelMetaData = ModelJsonUtil.convertResJson(optionalJsonStr);
        // A conversion failure returns without touching the flag, so while the flag stays true
        // this file is not retried.
        if (!modelMetaData.isPresent()) {
            HiAILog.e("ModelDataManager", "parseModelJsonToDatabase, modelMetaData is not present");
            return;
        }

        // 在线程池中异步更新数据库
        ThreadPoolExecutorUtil.getInstance().execute(() -> updateModelMetaDataAsync(modelMetaData));
    }

    private void updateModelMetaDataAsync(Optional modelMetaData) {
        // The raw Optional is cast back to ModelResource; get() cannot fail because
        // parseJsonToDatabase only schedules a present value. A false result clears the flag so
        // all presets are retried.
        if (!updateModelMetaData((ModelResource) modelMetaData.get())) {
            PreferencesUtil.storePrefBoolean(AppContextHolder.getAppContext(), "doPreset", false);
        }
    }

    /**
     * 删除某一Resource.
     *
     * @param resourceName resource name.
     * @return operation result.
     */
    public boolean deleteModelMetaData(String resourceName) {
        HiAILog.d("ModelDataManager", "deleteModelMetaData called");
        // deleteDatabus dereferences getSystemContext() directly, so the context is checked here
        // first; an empty name also returns false.
        if (TextUtils.isEmpty(resourceName) || !AppContextHolder.hasSystemContext()) {
            HiAILog.d("ModelDataManager", "queryModelMetaData, invalid resourceName");
            return false;
        }
        return deleteModelMetaDataByKey(resourceName, "", "");
    }

    /**
     * 删除模型元数据
     *
     * @param exkey1 resourceName
     * @param exkey2 "" for model
     * @param exkey3 "" for model
     * @return true for succ, false for others
     */
    public boolean deleteModelMetaDataByKey(String exkey1, String exkey2, String exkey3) {
        Bundle resultBundle = deleteDatabus("local", buildDatabusBundle(exkey1, exkey2, exkey3));
        // Returns false on a null result Bundle, on a response that is missing or not an
        // IdsResponseData, or on a nonzero return code.
        if (resultBundle == null) {
            HiAILog.e("ModelDataManager", "deleteModelMetaData, invalid resultBundle");
            return false;
        }

        Parcelable parcelable = resultBundle.getParcelable("idsresponsedata");
        if (!(parcelable instanceof IdsResponseData)) {
            HiAILog.e("ModelDataManager", "deleteModelMetaData, invalid parcelable");
            return false;
        }

        IdsResponseData response = (IdsResponseData) parcelable;
        int resultCode = response.getRetCode();
        HiAILog.d("ModelDataManager", "deleteModelMetaData, resultCode:" + resultCode
                + ", resultDescription:" + response.getDescription());
        return resultCode == 0;
    }

    /**
     * 删除Databus.
     *
     * @param scheme :databus scheme.
     * @param databus :数据总线.
     * @return Bundle :删除的结果.
     */
    public Bundle deleteDatabus(String scheme, Bundle databus) {
        // ContentResolver.call passes the scheme as the arg string and the request as extras. The
        // returned Bundle can be null, which the callers here check.
        return AppContextHolder.getSystemContext().getContentResolver()
                .call(Uri.parse("content://com.huawei.provider.hiaiengine"), "ids_databus_delete",
                        scheme, databus);
    }

    /**
     * 数据服务，查询Databus.
     *
     * @param scheme :databus scheme.
     * @param databus :数据总线.
     * @return Bundle :查询的结果.
     */
    public Bundle queryDatabus(String scheme, Bundle databus) {
        // Same provider and argument layout as deleteDatabus, with the query method name.
        return AppContextHolder.getSystemContext().getContentResolver()
            .call(Uri.parse("content://com.huawei.provider.hiaiengine"), "ids_databus_query",
                    scheme, databus);
    }

    /**
     * 更新databus数据
     *
     * @param scheme :databus scheme.
     * @param databus :数据总线.
     * @return Bundle :更新的结果.
     */
    public Bundle updateDatabus(String scheme, Bundle databus) {
        // Same provider and argument layout as deleteDatabus, with the update method name.
        return AppContextHolder.getSystemContext().getContentResolver()
            .call(Uri.parse("content://com.huawei.provider.hiaiengine"), "ids_databus_update",
                    scheme, databus);
    }

    /**
     * 批量查询Model.
     *
     * @return List<ModelResource>.
     */
    public List<ModelResource> queryAllModelMetaData() {
        // Returns an empty list, not null, when there is no system context. All three sub-keys are
        // passed empty, unlike queryModelMetaData, which sets the resource name.
        if (!AppContextHolder.hasSystemContext()) {
            HiAILog.e("ModelDataManager", "ProviderContext is null");
            return new ArrayList<>();
        }
        HiAILog.d("ModelDataManager", "queryModelMetaData called");
        return queryModelMetaDataByKey("", "", "");
    }

    /**
     * 批量查询Model.
     *
     * @param resourceName resource name
     * @return List<ModelResource>.
     */
    public List<ModelResource> queryModelMetaData(String resourceName) {
        HiAILog.d("ModelDataManager", "queryModelMetaData called");
        // An empty name or a missing system context yields an empty list instead of a provider
        // call.
        if (TextUtils.isEmpty(resourceName) || !AppContextHolder.hasSystemContext()) {
            HiAILog.d("ModelDataManager", "queryModelMetaData, invalid resourceName");
            return new ArrayList<>();
        }
        return queryModelMetaDataByKey(resourceName, "", "");
    }

    /**
     * 查询模型元数据
     *
     * @param exkey1 resource name
     * @param exkey2 "" for model
     * @param exkey3 "" for model
     * @return List<ModelResource> model resource info
     */
    public List<ModelResource> queryModelMetaDataByKey(String exkey1, String exkey2, String exkey3) {
        Bundle resultBundle = queryDatabus("local",
                buildDatabusBundle(exkey1, exkey2, exkey3));
        List<ModelResource> modelResourceList = new ArrayList<>();
        // Every failure path returns the same empty mutable list, so callers receive a list rather
        // than null.
        if (resultBundle == null) {
            HiAILog.e("ModelDataManager", "queryModelMetaData, invalid resultBundle");
            return modelResourceList;
        }

        Parcelable parcelable = resultBundle.getParcelable("idsresponsedata");
        if (!(parcelable instanceof IdsResponseData)) {
            HiAILog.e("ModelDataManager", "queryModelMetaData, invalid parcelable");
            return modelResourceList;
        }

        IdsResponseData response = (IdsResponseData) parcelable;
        HiAILog.d("ModelDataManager", "queryModelMetaData, resultDescription:"
                + response.getDescription());

        List<IdsMainData.IdsDataValues> idsDataValuesList = response.getIdsDataValues();
        HiAILog.d("ModelDataManager", "queryModelMetaData, idsDataValuesList size:"
            + idsDataValuesList.size());
        // Each stored value is a ModelResource JSON string. Entries that parse to null or throw
        // JsonParseException are logged and skipped, so the result can be shorter than the
        // response; three values with one malformed give two resources.
        for (IdsMainData.IdsDataValues idsDataValues : idsDataValuesList) {
            try {
                String modelMetaDataJson = idsDataValues.getValue();
                ModelResource modelMetaData = GsonUtil.getGson()
                        .fromJson(modelMetaDataJson, ModelResource.class);
                if (modelMetaData == null) {
                    HiAILog.e("ModelDataManager", "queryModelMetaData, invalid modelMetaData");
                    continue;
                }
                modelResourceList.add(modelMetaData);
            } catch (JsonParseException exception) {
                HiAILog.e("ModelDataManager", "queryModelMetaData failed, JsonParseException:"
                        + exception.getMessage());
            }
        }

        return modelResourceList;
    }

    /**
     * 更新Model.
     *
     * @param modelMetaData model resource info json format
     * @return true for succ, false for others
     */
    public boolean updateModelMetaData(ModelResource modelMetaData) {
        HiAILog.d("ModelDataManager", "updateModelMetaData called");
        if (modelMetaData == null) {
            HiAILog.e("ModelDataManager", "updateModelMetaData, modelMetaData is null");
            return false;
        }

        // Builds its own Bundle instead of calling buildDatabusBundle because it must attach the
        // serialized model as the data value; only the first sub-key, the resource name, is set.
        IdsMainData idsMainData = new IdsMainData();
        idsMainData.setDataType("databus");
        IdsMainData.DatabusKeys databusKeys = new IdsMainData.DatabusKeys.Builder()
                .setKey("com.huawei.hiai_model_update")
                .setExkey1(modelMetaData.getResourceName())
                .build();
        idsMainData.setDatabusKeys(databusKeys);

        IdsMainData.IdsDataValues idsDataValues = new IdsMainData.IdsDataValues();
        idsDataValues.setValue(GsonUtil.getGson().toJson(modelMetaData));
        idsMainData.setIdsDataValues(idsDataValues);

        IdsRequestData databusRequest = new IdsRequestData();
        databusRequest.setIdsMainData(idsMainData);

        IdsEntitiesMetadata entitiesMetadata = new IdsEntitiesMetadata.Builder().setCallingUid(
                String.valueOf(Binder.getCallingUid())).build();

        Bundle databus = new Bundle();
        databus.putParcelable("idsrequestdata", databusRequest);
        databus.putParcelable("idsentitiesmetadata", entitiesMetadata);

        // The system context is checked only after the request is built, just before updateDatabus
        // dereferences it.
        if (!AppContextHolder.hasSystemContext()) {
            HiAILog.e("ModelDataManager", "context is not ready");
            return false;
        }
        Bundle resultBundle = updateDatabus("local", databus);
        if (resultBundle == null) {
            HiAILog.e("ModelDataManager", "updateModelMetaData, invalid resultBundle");
            return false;
        }

        Parcelable parcelable = resultBundle.getParcelable("idsresponsedata");
        if (!(parcelable instanceof IdsResponseData)) {
            HiAILog.e("ModelDataManager", "updateModelMetaData, invalid parcelable");
            return false;
        }

        IdsResponseData response = (IdsResponseData) parcelable;
        int resultCode = response.getRetCode();
        HiAILog.i("ModelDataManager", "updateModelMetaData, resultCode:" + resultCode
                + ", resultDescription:" + response.getDescription());
        // True only for return code 0. A null Bundle or a wrong response type also gives false,
        // which updateModelMetaDataAsync turns into a cleared preset flag.
        return resultCode == 0;
    }
}
