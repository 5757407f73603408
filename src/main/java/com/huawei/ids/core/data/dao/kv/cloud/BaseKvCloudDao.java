/*
 * Base for cloud-backed key-value storage. Delete, update and query each work out a develop
 * environment from the controls' extension JSON, ask the subclass for a service url and a request
 * body, and post through the shared RequestManager. An IdsException on that path is passed to the
 * callback as its status code, and an empty response is returned. Update asks
 * DataNeedUpdateStrategy whether to skip re-sending unchanged data. After a successful post,
 * update and delete report the url and reply back to that strategy. Query turns the parsed reply
 * strings into data values.
 */
package com.huawei.ids.core.data.dao.kv.cloud;

import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestMessage;
import com.huawei.ids.core.data.dao.kv.IKvDataDao;
import com.huawei.ids.core.data.dao.kv.cloud.callback.CallBackUnity;
import com.huawei.ids.core.data.dao.kv.cloud.strategy.DataNeedUpdateStrategy;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the message name, service url and request body for each request type. The
 * environment handling, posting and callback reporting are shared here.
 */
abstract class BaseKvCloudDao implements IKvDataDao {
    private static final String TAG = "BaseKvCloudDao";

    /**
     * Fetched once from the Container when the object is built and shared by update and delete:
     * update asks it whether data changed for a url, and both report their replies to it.
     */
    private final DataNeedUpdateStrategy dataNeedUpdateStrategy =
            Container.getCurrent().getComponent(DataNeedUpdateStrategy.class);

    /**
     * Get the developEnvironment from the extension json of idsControls. If the json carries an access url that
     * the app's routes give for master or dev, the url is registered for the "INITIATIVE_SET" environment.
     * If the json cannot be parsed, the raw extension json is returned.
     *
     * @param idsControls IdsControls
     * @return developEnvironment (idsControls is not null) | "master" (idsControls is null)
     */
    private String getAndUpdateEnvironment(KvControls idsControls) {
        String developEnvironment;
        if (idsControls != null) {
            String extensionJson = idsControls.getExtensionJson();
            // Preset to the raw extension JSON, so this value is returned if any JSON step below
            // throws.
            developEnvironment = extensionJson;
            try {
                JSONObject jsonObject = new JSONObject(extensionJson);
                if (jsonObject.has(CloudConstants.ACCESS_URL)) {
                    // Set before the url is checked, so an access url that matches neither master
                    // nor dev still yields INITIATIVE_SET, but this call registers no server for
                    // it.
                    developEnvironment = "INITIATIVE_SET";
                    String accessUrl = jsonObject.getString(CloudConstants.ACCESS_URL);
                    RequestManager requestManager = Container.getCurrent().getComponent(RequestManager.class);
                    // only a server that the app's own routes give (master or dev) may be named
                    if (accessUrl.equals(requestManager.getAccessServerUrl("master"))
                        || accessUrl.equals(requestManager.getAccessServerUrl("dev"))) {
                        requestManager.setAccessServerUrl("INITIATIVE_SET", accessUrl);
                    }
                } else {
                    // Without an access url the environment comes from the "develop_envi" key; if
                    // that key is missing, getString throws and the raw extension JSON is returned
                    // instead.
                    developEnvironment = jsonObject.getString("develop_envi");
                }
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException");
            }
            Logger.info(TAG, "idsControls is not null");
        } else {
            Logger.info(TAG, "idsControls is null");
            developEnvironment = "master";
        }
        return developEnvironment;
    }

    /**
     * Builds a fresh message for every post, because executePost then sets the message name and
     * environment on it per request.
     */
    private RequestMessage getRequestMessage() {
        return RequestMessage.builder().asUrl("/hiai/v3/ids").sender("NativeIDS").serverName(
                "IDS").build();
    }

    @Override
    public IdsKvResponseData delete(KvEntitiesMetadata idsEntitiesMetadata,
        KvMainData idsMainData, KvControls idsControls, CoreCallback baseCallback, String jsonExtra)
        throws IdsException {
        Logger.info(TAG, "delete");
        String url;
        String resObject;
        try {
            // Runs first because it may register the INITIATIVE_SET server in RequestManager, and
            // its result feeds both the url lookup and the post.
            String developEnvironment = getAndUpdateEnvironment(idsControls);
            url = getDataServiceUrl(developEnvironment);
            String requestJson = buildRequestJson(idsEntitiesMetadata, idsMainData,
                CloudConstants.REQUEST_TYPE_DELETE);
            resObject = executePost(
                url, idsEntitiesMetadata, requestJson, CloudConstants.REQUEST_TYPE_DELETE, developEnvironment);
        } catch (IdsException ex) {
            Logger.info(TAG, "ids exception:%s", ex);
            // On failure the callback gets the exception's status code and the strategy is not
            // told, so no upload info changes for a failed delete.
            CallBackUnity.callbackWithStatusCode(baseCallback, ex.getStatusCode());
            return new IdsKvResponseData();
        }
        CallBackUnity.callbackWithMessage(baseCallback, resObject);
        // Called after the callback has the reply; the strategy receives the url and raw reply
        // along with the deleted data.
        dataNeedUpdateStrategy.deleteUploadInfo(idsEntitiesMetadata, idsMainData, url, resObject);
        return new IdsKvResponseData();
    }

    @Override
    public IdsKvResponseData update(KvEntitiesMetadata idsEntitiesMetadata,
        KvMainData idsMainData, KvControls idsControls, CoreCallback baseCallback, String jsonExtra)
        throws IdsException {
        Logger.info(TAG, "update");
        String url;
        String resObject;
        try {
            String developEnvironment = getAndUpdateEnvironment(idsControls);
            url = getDataServiceUrl(developEnvironment);
            // When the strategy reports the same data was already uploaded to this url, no request
            // is sent. The callback still receives the SUCCEED code with a same-data description.
            if (!dataNeedUpdateStrategy.isDataNeedUpdate(idsEntitiesMetadata, idsMainData, url)) {
                Logger.info(TAG, "not need upload the same data again");
                CallBackUnity.callbackWithStatusCode(baseCallback, new IdsStatusCode(
                    IdsStatusCode.SUCCEED.getCode(), CloudConstants.UPLOAD_SAME_DATA_DESCRIPTION
                ));
                return new IdsKvResponseData();
            }
            String requestJson = buildRequestJson(idsEntitiesMetadata, idsMainData, CloudConstants.REQUEST_TYPE_UPDATE);
            resObject = executePost(
                url, idsEntitiesMetadata, requestJson, CloudConstants.REQUEST_TYPE_UPDATE, developEnvironment);
        } catch (IdsException ex) {
            Logger.info(TAG, "ids exception:%s", ex);
            CallBackUnity.callbackWithStatusCode(baseCallback, ex.getStatusCode());
            return new IdsKvResponseData();
        }
        CallBackUnity.callbackWithMessage(baseCallback, resObject);
        // Records the data, url and reply so a later identical update to the same url can be
        // skipped by the check above.
        dataNeedUpdateStrategy.updateUploadInfo(idsEntitiesMetadata, idsMainData, url, resObject);
        return new IdsKvResponseData();
    }

    @Override
    public IdsKvResponseData query(KvEntitiesMetadata idsEntitiesMetadata,
        KvMainData idsMainData, KvControls idsControls, CoreCallback baseCallback, String jsonExtra)
        throws IdsException {
        Logger.info(TAG, "query");
        String resObject;
        try {
            String developEnvironment = getAndUpdateEnvironment(idsControls);
            String url = getDataServiceUrl(developEnvironment);
            String requestJson = buildRequestJson(idsEntitiesMetadata, idsMainData, CloudConstants.REQUEST_TYPE_QUERY);
            resObject = executePost(
                url, idsEntitiesMetadata, requestJson, CloudConstants.REQUEST_TYPE_QUERY, developEnvironment);
        } catch (IdsException ex) {
            Logger.info(TAG, "ids exception:%s", ex);
            CallBackUnity.callbackWithStatusCode(baseCallback, ex.getStatusCode());
            return new IdsKvResponseData();
        }
        // The base parseResponse returns an empty list, so without an override, query answers with
        // no values. Each returned string is wrapped as one value in the same order, for example
        // two strings give two values.
        List<String> bizStrList = parseResponse(baseCallback, resObject);
        IdsKvResponseData responseDatas = new IdsKvResponseData();
        List<KvMainData.IdsDataValues> valuesList = bizStrList.stream().map(value -> {
            KvMainData.IdsDataValues values = new KvMainData.IdsDataValues();
            values.setValue(value);
            return values;
        }).collect(Collectors.toList());
        responseDatas.setIdsDataValues(valuesList);
        return responseDatas;
    }

    /**
     * execute post request to identify
     *
     * @param url url of identify
     * @param idsEntitiesMetadata idsEntitiesMetadata
     * @param requestJson request json message
     * @param type message type
     * @param developEnvironment develop environment of the request
     * @return reply from server
     */
    protected String executePost(String url, KvEntitiesMetadata idsEntitiesMetadata, String requestJson, int type,
        String developEnvironment) {
        Logger.debug(TAG, "executePost");
        RequestMessage requestMessage = getRequestMessage();
        // The message name comes from the subclass for this request type, and the environment is
        // the one resolved by getAndUpdateEnvironment.
        requestMessage.setMessageName(getMessageName(type));
        requestMessage.setEnvironment(developEnvironment);
        return Container.getCurrent().getComponent(RequestManager.class).postJsonResult(requestMessage, requestJson);
    }

    /**
     * parse response
     *
     * @param baseCallback callback
     * @param resObject response
     * @return list of  object
     */
    protected List<String> parseResponse(CoreCallback baseCallback, String resObject) {
        // Default for subclasses that do not parse replies. Query streams over the result without
        // a null check, so overrides should return an empty list rather than null.
        return Collections.emptyList();
    }

    /**
     * Builds the request body for the given request type constant (delete, update or query).
     */
    protected abstract String buildRequestJson(KvEntitiesMetadata idsEntitiesMetadata,
        KvMainData idsMainData, int type);

    /**
     * Maps the request type to the message name set on the outgoing RequestMessage.
     */
    protected abstract String getMessageName(int type);

    /**
     * Gives the service url for the environment. Update and delete pass this url to the strategy,
     * and update's skip check uses it.
     */
    protected abstract String getDataServiceUrl(String developEnvironment);
}
