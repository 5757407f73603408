/*
 * Stand-in for the platform data service's model client. The service is not rebuilt: models,
 * resource records and switches are kept in memory (shared by all agents in the process), and
 * observers hear of each model that is put or removed.
 */
package com.huawei.nb.client.ai;

import android.content.Context;

import com.huawei.nb.ai.AiModelRequest;
import com.huawei.nb.ai.AiModelResponse;
import com.huawei.nb.client.AiModelStore;
import com.huawei.nb.client.DataServiceProxy;
import com.huawei.nb.client.ServiceConnectCallback;
import com.huawei.nb.client.callback.DeleteResInfoCallBack;
import com.huawei.nb.model.aimodel.AiModel;
import com.huawei.nb.model.coordinator.CoordinatorSwitch;
import com.huawei.nb.model.coordinator.ResourceInformation;
import com.huawei.nb.notification.ChangeNotification;
import com.huawei.nb.notification.ModelObserver;
import com.huawei.nb.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class AiModelClientAgent {
    private static final List<ModelObserver> OBSERVERS = new CopyOnWriteArrayList<>();

    private final DataServiceProxy proxy;

    public AiModelClientAgent(Context context) {
        proxy = new DataServiceProxy(context);
    }

    /**
     * The callback runs on the calling thread before connect returns, and whether it gets
     * onConnect or onDisconnect depends only on whether the com.huawei.nb.service package is
     * installed, whereas an Android service binding reports its result later, once the bind
     * completes.
     */
    public void connect(ServiceConnectCallback callback) {
        if (proxy.hasConnected()) {
            callback.onConnect();
        } else {
            callback.onDisconnect();
        }
    }

    /**
     * Nothing is released here, since connect opens no connection, so the agent keeps answering
     * from the in-memory records after disconnect.
     */
    public void disconnect() {
    }

    public void initKey() {
    }

    public DataServiceProxy getDataServiceProxy() {
        return proxy;
    }

    public boolean subscribe(ModelObserver observer) {
        return OBSERVERS.add(observer);
    }

    public boolean unSubscribe(ModelObserver observer) {
        return OBSERVERS.remove(observer);
    }

    public AiModelResponse requestAiModel(AiModelRequest request) {
        AiModel asked = request.getAiModel();
        List<AiModel> found = new ArrayList<>();
        for (AiModel model : AiModelStore.models()) {
            boolean idMatches = asked.getOrigin_id() == null || asked.getOrigin_id().equals(model.getOrigin_id());
            boolean domainMatches = asked.getBusi_domain() == null || asked.getBusi_domain().equals(model.getBusi_domain());
            if (idMatches && domainMatches) {
                found.add(model);
            }
        }
        return new AiModelResponse(found);
    }

    public AiModelResponse requestAiModelWithoutEncrypt(AiModelRequest request) {
        return requestAiModel(request);
    }

    /**
     * Puts a model record, as the data service does when a model is downloaded, and tells the
     * observers.
     */
    public void insertAiModel(AiModel model) {
        AiModelStore.models().add(model);
        ChangeNotification notification = new ChangeNotification(Collections.singletonList(model),
            Collections.emptyList(), Collections.emptyList());
        for (ModelObserver observer : OBSERVERS) {
            observer.onModelChanged(notification);
        }
    }

    public ResourceInformation queryResInfo(String resId) {
        List<ResourceInformation> found = proxy.executeQuery(Query.select(ResourceInformation.class).equalTo("resid", resId));
        return found.isEmpty() ? null : found.get(0);
    }

    public ResourceInformation insertResInfo(ResourceInformation info) {
        if (info == null || queryResInfo(info.getResid()) != null) {
            return null;
        }
        AiModelStore.resources().add(info);
        return info;
    }

    public boolean updateResInfo(ResourceInformation info) {
        ResourceInformation old = queryResInfo(info.getResid());
        if (old == null) {
            return false;
        }
        List<ResourceInformation> resources = AiModelStore.resources();
        resources.set(resources.indexOf(old), info);
        return true;
    }

    public void deleteResInfo(List<ResourceInformation> infos, DeleteResInfoCallBack callBack) {
        if (!proxy.hasConnected()) {
            callBack.onFailure(-1, "data service not connected");
            return;
        }
        for (ResourceInformation info : infos) {
            AiModelStore.resources().removeIf(r -> Objects.equals(r.getResid(), info.getResid()));
        }
        callBack.onSuccess();
    }

    public CoordinatorSwitch querySwitch(String serviceName) {
        List<CoordinatorSwitch> found = proxy.executeQuery(Query.select(CoordinatorSwitch.class).equalTo("serviceName", serviceName));
        return found.isEmpty() ? null : found.get(0);
    }

    public boolean updateSwitch(CoordinatorSwitch coordinatorSwitch) {
        CoordinatorSwitch old = querySwitch(coordinatorSwitch.getServiceName());
        List<CoordinatorSwitch> switches = AiModelStore.switches();
        if (old != null) {
            switches.remove(old);
        }
        return switches.add(coordinatorSwitch);
    }
}
