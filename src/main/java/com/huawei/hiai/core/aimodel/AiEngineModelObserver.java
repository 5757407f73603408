/*
 * Relays database model-change notifications to a remote callback, limited to one business domain.
 * For each notification it builds a CallbackBean and copies into it the origin ids of the deleted,
 * updated and inserted models whose domain equals the one given at construction. It then passes
 * that bean to the callback.
 */
package com.huawei.hiai.core.aimodel;

import android.os.RemoteException;

import com.huawei.hiai.pdk.aimodel.CallbackBean;
import com.huawei.hiai.pdk.aimodel.IRecordObserverCallback;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.nb.model.aimodel.AiModel;
import com.huawei.nb.notification.ChangeNotification;
import com.huawei.nb.notification.ModelObserver;

import java.util.List;

/**
 * 模型观察者
 *
 */
public class AiEngineModelObserver implements ModelObserver {
    private static final String TAG = AiEngineModelObserver.class.getSimpleName();

    private IRecordObserverCallback callBack;

    // 业务场景
    private String mBusiDomain;

    public AiEngineModelObserver(IRecordObserverCallback callBack, String busiDomain) {
        this.callBack = callBack;
        this.mBusiDomain = busiDomain;
    }

    /**
     * A null notification yields a bean holding only the domain; its three id lists are whatever
     * CallbackBean starts with.
     */
    private CallbackBean getCallBackBeanList(ChangeNotification param) {
        CallbackBean callbackBean = new CallbackBean(mBusiDomain);
        if (param == null) {
            HiAILog.i(TAG, "getCallBackBeanList param is null");
            return callbackBean;
        }
        setUpModelList(param.getDeletedItems(), callbackBean.getDeleteOriginIds());
        setUpModelList(param.getUpdatedItems(), callbackBean.getUpdateOriginIds());
        setUpModelList(param.getInsertedItems(), callbackBean.getInsertOriginIds());
        return callbackBean;
    }

    /**
     * Appends into the bean's own lists, so the bean is filled in place. For example, three
     * updated models of which two carry this domain add two ids to the update list and log the
     * third. With a null mBusiDomain nothing is ever added.
     */
    private void setUpModelList(List<AiModel> models, List<Long> originIds) {
        if (models == null) {
            return;
        }
        for (AiModel iterator : models) {
            String busiDomain = iterator.getBusi_domain();
            if (mBusiDomain != null && mBusiDomain.equals(busiDomain)) {
                // 插入、修改、删除的ID
                Long originId = iterator.getOrigin_id();
                originIds.add(originId);
            } else {
                HiAILog.i(TAG, "unmatch busidomain " + busiDomain);
            }
        }
    }

    /**
     * 模型发生变化时回调
     *
     * @param param 变化通知
     */
    @Override
    public void onModelChanged(ChangeNotification param) {
        HiAILog.i(TAG, "onModelChanged is called; busidomain is " + mBusiDomain);
        // Null notifications are dropped without calling back.
        if (param != null) {
            try {
                callBack.onRecordChanged(getCallBackBeanList(param));
            } catch (RemoteException remoteException) {
                // A failed remote call is only logged; the change is not retried or queued.
                HiAILog.e(TAG, "RemoteException " + remoteException.getMessage());
            }
        }
    }
}
