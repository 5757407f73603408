package com.huawei.ids.dao.kv.cloud;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.b;
import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.dao.kv.cloud.hiaia.c;
import com.huawei.ids.dao.kv.cloud.hiaia.f;
import com.huawei.ids.dao.kv.cloud.hiaia.k;

import galnorix.hiaia.galnorix.galnorix.hiaic.a;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * kv cloudDao层
 *
 */
abstract class BaseKvCloudDao implements a {
    private static final String TAG = "BaseKvCloudDao";

    private f mDataNeedUpdateStrategy;

    BaseKvCloudDao() {
        mDataNeedUpdateStrategy = c.d();
    }

    @Override
    public IdsResponseData delete(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
            IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "delete");
        String environment = getAndUpdateEnvironment(idsControls);
        Optional<String> deleteIdsUrl = getDataServiceUrl(environment);
        if (!deleteIdsUrl.isPresent()) {
            HiAILog.e(TAG, "deleteIdsUrl is null");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.d);
            return null;
        }
        Optional<String> requestJson = buildRequestJson(idsEntitiesMetadata, idsMainData, 1);
        if (!requestJson.isPresent()) {
            HiAILog.i(TAG, "request json is error");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.g);
            return null;
        }
        Optional<String> postJson = executePost(deleteIdsUrl.get(), idsEntitiesMetadata, requestJson.get(),
            1, environment);
        if (!postJson.isPresent() || TextUtils.isEmpty(postJson.get())) {
            HiAILog.e(TAG, "access server post is error");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.i);
        } else {
            galnorix.hiaia.galnorix.hiaii.f.b(dataServiceCallback, postJson.get());
            mDataNeedUpdateStrategy.b(idsEntitiesMetadata, idsMainData, deleteIdsUrl.get(), postJson.get());
        }
        return null;
    }

    @Override
    public IdsResponseData query(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
            IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "query");
        String environment = getAndUpdateEnvironment(idsControls);
        Optional<String> queryUrlOptional = getDataServiceUrl(environment);
        if (!queryUrlOptional.isPresent()) {
            HiAILog.e(TAG, "queryIdsUrl is null");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.d);
            return new IdsResponseData();
        }
        Optional<String> requestJson = buildRequestJson(idsEntitiesMetadata, idsMainData, 2);
        if (!requestJson.isPresent()) {
            HiAILog.i(TAG, "request json is error");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.g);
            return new IdsResponseData();
        }
        Optional<String> postJson = executePost(queryUrlOptional.get(), idsEntitiesMetadata, requestJson.get(),
            2, environment);
        if (!postJson.isPresent() || TextUtils.isEmpty(postJson.get())) {
            HiAILog.e(TAG, "access server post is error");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.i);
            return new IdsResponseData();
        }
        List<String> parseResponse = parseResponse(dataServiceCallback, postJson.get());
        IdsResponseData idsResponseData = new IdsResponseData();
        idsResponseData.setIdsDataValues(parseResponse.stream().map(item -> {
            IdsMainData.IdsDataValues idsDataValues = new IdsMainData.IdsDataValues();
            idsDataValues.setValue(item);
            return idsDataValues;
        }).collect(Collectors.toList()));
        return idsResponseData;
    }

    @Override
    public IdsResponseData update(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
            IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "update");
        String environment = getAndUpdateEnvironment(idsControls);
        Optional<String> updateIdsUrl = getDataServiceUrl(environment);
        if (!updateIdsUrl.isPresent()) {
            HiAILog.e(TAG, "updateIdsUrl is null");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.d);
            return null;
        }
        if (!mDataNeedUpdateStrategy.a(idsEntitiesMetadata, idsMainData, updateIdsUrl.get())) {
            HiAILog.i(TAG, "not need upload the same data again");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.c);
            return null;
        }
        Optional<String> requestJson = buildRequestJson(idsEntitiesMetadata, idsMainData, 0);
        if (!requestJson.isPresent()) {
            HiAILog.i(TAG, "request json is error");
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, k.g);
            return null;
        }
        Optional<String> postJson = executePost(updateIdsUrl.get(), idsEntitiesMetadata, requestJson.get(),
            0, environment);
        if (!postJson.isPresent() || TextUtils.isEmpty(postJson.get())) {
            HiAILog.e(TAG, "access server post is error");
            k status = k.i;
            galnorix.hiaia.galnorix.hiaii.f.a(dataServiceCallback, status);
            postJson = Optional.of(galnorix.hiaia.galnorix.hiaii.f.Q(status));
        } else {
            galnorix.hiaia.galnorix.hiaii.f.b(dataServiceCallback, postJson.get());
        }
        mDataNeedUpdateStrategy.c(idsEntitiesMetadata, idsMainData, updateIdsUrl.get(), postJson.get());
        return null;
    }

    /**
     * Get the appropriate URL base on the environment
     *
     * @param environment develop environment name
     * @return service URL
     */
    protected abstract Optional<String> getDataServiceUrl(String environment);

    /**
     * Get the appropriate message name for that Agent
     *
     * @param operation operation code: 0 update, 1 delete, 2 query
     * @return message name base on the type of operation
     */
    protected abstract String getMessageName(int operation);

    /**
     * Get the required Json base on the type of operation
     *
     * @param metadata  {@link IdsEntitiesMetadata}
     * @param data      {@link IdsMainData}
     * @param operation operation code: 0 update, 1 delete, 2 query
     * @return required Json base on the type of operation
     */
    protected abstract Optional<String> buildRequestJson(IdsEntitiesMetadata metadata, IdsMainData data,
            int operation);

    /**
     * Execute the post operation
     *
     * @param serviceUrl  service url for post operation
     * @param metadata    {@link IdsEntitiesMetadata}
     * @param requestJson A json string sent to the access server
     * @param operation   operation code: 0 update, 1 delete, 2 query
     * @param environment develop environment name
     * @return A optional json form server.
     */
    protected Optional<String> executePost(String serviceUrl, IdsEntitiesMetadata metadata,
            String requestJson, int operation, String environment) {
        HiAILog.d(TAG, "executePost");
        com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.c serverMessage = getServerMessage();
        serverMessage.i(getMessageName(operation));
        serverMessage.h(environment);
        return new com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.a().a(serverMessage, requestJson);
    }

    /**
     * Parse the response
     *
     * @param dataServiceCallback {@link IDataServiceCallback}
     * @param postJson            from access server
     * @return list of data string
     */
    protected List<String> parseResponse(IDataServiceCallback dataServiceCallback, String postJson) {
        return Collections.emptyList();
    }

    /**
     * Get the environment and reset the access url if one that the app's routes give is named.
     *
     * @param idsControls {@link IdsControls} used for testing
     * @return develop environment name
     */
    private String getAndUpdateEnvironment(IdsControls idsControls) {
        String environment;
        if (idsControls != null) {
            environment = idsControls.getExtensionJson();
            try {
                JSONObject exJson = new JSONObject(environment);
                if (exJson.has("access_url")) {
                    environment = "INITIATIVE_SET";
                    String accessUrl = exJson.getString("access_url");
                    // only a server that the app's own routes give (master or dev) may be named
                    if (accessUrl.equals(b.d().b("master").orElse(null))
                        || accessUrl.equals(b.d().b("dev").orElse(null))) {
                        b.d().g("INITIATIVE_SET", accessUrl);
                    }
                } else {
                    environment = exJson.getString("develop_envi");
                }
            } catch (JSONException e) {
                HiAILog.e(TAG, "JSONException");
            }
            HiAILog.i(TAG, "idsControls is not null");
        } else {
            HiAILog.i(TAG, "idsControls is null");
            environment = "master";
        }
        return environment;
    }

    /**
     * Build the access server message for the IDS service.
     *
     * @return server message
     */
    private com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.c getServerMessage() {
        com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.c accessMessage = new com.huawei.hiai.hiaid.hiaid.hiaia.hiaia.c();
        accessMessage.g("/hiai/v3/ids");
        accessMessage.j("NativeIDS");
        accessMessage.k("IDS");
        return accessMessage;
    }

    /**
     * Callback to the client.
     *
     * @param dataServiceCallback {@link IDataServiceCallback}
     * @param callbackMessage     message block for the client
     */
    protected void callback(IDataServiceCallback dataServiceCallback, String callbackMessage) {
        if (dataServiceCallback == null) {
            HiAILog.i(TAG, "dataServiceCallback is null");
            return;
        }
        try {
            dataServiceCallback.onResult(callbackMessage);
        } catch (RemoteException e) {
            HiAILog.e(TAG, "call back remote exception");
        }
    }
}
