/*
 * Forwards each IDdsDataService operation to the IDdsManager method of the same name. Every public
 * method takes one path: getDdsData unpacks the request Params into a DdsData of store id and
 * values, the manager runs the operation, and getResponseParam turns its CommonResponseData back
 * into Params. Collaborators are looked up through getComponent on every call, not kept in fields,
 * so the class holds no state beyond its log tag.
 */
package com.huawei.ids.core.data.service.dds;

import com.huawei.ids.core.data.dao.dds.IDdsManager;
import com.huawei.ids.core.data.dao.dds.bean.DdsData;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.dds.DdsCallingData;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

/**
 * Dds 处理实现类
 */
public class DdsLocalDataService extends ComponentAware implements IDdsDataService {
    private static final String TAG = "DdsLocalDataService";

    /**
     * 根据请求参数解析得到DdsData实体
     *
     * @param params 请求参数
     * @return DdsData实体
     * @throws IdsException 参数为空时抛出该异常
     */
    private DdsData getDdsData(Params params) throws IdsException {
        // A null request is refused here with PARAM_INVALID, so no manager operation runs on it.
        if (params == null) {
            Logger.error(TAG, "params is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null");
        }
        // The payload is read under the key "idsddscommondata" and cast to DdsCallingData. Only
        // its store id and values are carried into the DdsData that the manager sees.
        DdsCallingData data = (DdsCallingData) getComponent(IParseParamsUtil.class)
                .getPackable(params, "idsddscommondata");
        return new DdsData(data.getStoreId(), data.getValues());
    }

    /**
     * 根据响应数据生成请求参数
     *
     * @param commonResponseData 响应数据
     * @return 请求参数
     */
    private Params getResponseParam(CommonResponseData commonResponseData) {
        // Shared by every operation so that all manager results are converted to Params the same
        // way.
        return getComponent(IGenerateResponseUtil.class).generateParams(commonResponseData);
    }

    /**
     * Every operation below has this same shape. An IdsException from getDdsData propagates before
     * the manager method is called, so nothing reaches the store for a null request.
     */
    @Override
    public Params batchDelete(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).batchDelete(getDdsData(params)));
    }

    @Override
    public Params batchPut(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).batchPut(getDdsData(params)));
    }

    @Override
    public Params close(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).close(getDdsData(params)));
    }

    @Override
    public Params delete(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).delete(getDdsData(params)));
    }

    @Override
    public Params deleteDb(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).deleteDb(getDdsData(params)));
    }

    @Override
    public Params get(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).get(getDdsData(params)));
    }

    @Override
    public Params getEntries(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).getEntries(getDdsData(params)));
    }

    @Override
    public Params open(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).open(getDdsData(params)));
    }

    @Override
    public Params put(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).put(getDdsData(params)));
    }

    @Override
    public Params setSyncRange(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).setSyncRange(getDdsData(params)));
    }

    @Override
    public Params subscribe(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).subscribe(getDdsData(params)));
    }

    @Override
    public Params sync(Params params) throws IdsException {
        return getResponseParam(getComponent(IDdsManager.class).sync(getDdsData(params)));
    }
}
