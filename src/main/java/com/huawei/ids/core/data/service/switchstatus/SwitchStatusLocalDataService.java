/*
 * Serves delete, query and update requests for switch statuses by decoding a JSON request carried
 * inside Params and handling its options or entities one by one through the database helper. Each
 * public method parses the request first, then runs a per-item loop that appends at most one
 * EntityResponse per item to a shared list. getResponse then takes the overall code from the first
 * failing entry, and the result is turned back into Params. Delete and query record an invalid
 * option as a PARAM_INVALID entry and go on, whereas update rejects the whole call by throwing.
 * Update queries first and then either updates the existing row or inserts a new one.
 */
package com.huawei.ids.core.data.service.switchstatus;

import com.google.gson.reflect.TypeToken;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.IdsResponse.EntityResponse;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.standard.entity.SwitchStatus;
import com.huawei.ids.core.sdk.standard.option.SwitchStatusOption;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Switch status local data service
 *
 */
public class SwitchStatusLocalDataService implements ISwitchStatusDataService {
    private static final String TAG = "SwitchStatusLocalDataService";

    /**
     * Params key under which the whole request travels as one JSON string.
     */
    private static final String IDS_STANDARD_REQUEST = "ids_standard_request";

    /**
     * Caller used when the request itself carries none.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Upper bound on entities per update request: 256 passes, 257 is rejected before any write.
     */
    private static final int MAX_UPDATE_SIZE = 256;

    /**
     * Adapts the per-option delete step to the argument order used by the forEach lambda.
     */
    private void deleteOption(List<EntityResponse<SwitchStatus>> responseData, String caller,
                              SwitchStatusOption option) {
        deleteAndGetResponseSingle(responseData, option, caller);
    }

    private void queryOption(List<EntityResponse<SwitchStatus>> responseData, String caller,
                             SwitchStatusOption option) {
        queryAndGetResponseSingle(responseData, option, caller);
    }

    private IdsResponse<SwitchStatus> deleteAndGetResponse(StandardData<SwitchStatus, SwitchStatusOption> data) {
        // A null request yields no options, so the response list stays empty and getResponse
        // reports success.
        List<SwitchStatusOption> switchStatusOption = Optional.ofNullable(data)
                .map(StandardData::getOptions).orElse(new ArrayList<>());
        String caller = Optional.ofNullable(data)
                .map(StandardData::getCaller).orElse(EMPTY_STRING);
        List<EntityResponse<SwitchStatus>> responseData = new ArrayList<>();
        // Options are handled in list order and each adds at most one entry, so entries line up
        // with options except where one is skipped.
        switchStatusOption.forEach(option -> deleteOption(responseData, caller, option));
        return getResponse(responseData);
    }

    private void deleteAndGetResponseSingle(List<EntityResponse<SwitchStatus>> responseData,
                                            SwitchStatusOption option, String caller) {
        // Both source and switch name must be non-empty; otherwise a PARAM_INVALID entry stands in
        // for this option and the database is not touched.
        if (option == null || StringUtils.isEmpty(option.getSource())
                || StringUtils.isEmpty(option.getSwitchName())) {
            responseData.add(new EntityResponse<>(IdsStatusCode.PARAM_INVALID));
            return;
        }
        CommonResponseData commonResponseData =
                SwitchStatusDatabaseHelper.getInstance().deleteByOption(option, caller);
        // A null helper result adds no entry, leaving this option without a matching entry in the
        // list.
        if (commonResponseData == null) {
            Logger.error(TAG, "common response data is invalid");
            return;
        }
        responseData.add(new EntityResponse<>(commonResponseData.getStatusCode()));
    }

    private void updateStatus(List<EntityResponse<SwitchStatus>> responseData, String caller,
                              SwitchStatus switchStatus) {
        updateAndGetResponseSingle(responseData, switchStatus, caller);
    }

    /**
     * The overall code is that of the first non-null entry whose code is not SUCCEED. For example,
     * entries SUCCEED, PARAM_INVALID and then another failure give PARAM_INVALID with that entry's
     * description. An empty list or all successes yield SUCCEED, and the full list is attached
     * either way.
     */
    private IdsResponse<SwitchStatus> getResponse(List<EntityResponse<SwitchStatus>> responseData) {
        IdsResponse<SwitchStatus> response = new IdsResponse<>(IdsStatusCode.SUCCEED);
        EntityResponse<SwitchStatus> resp = responseData.stream()
                .filter(Objects::nonNull)
                .filter(idsResp -> idsResp.getRetCode() != IdsStatusCode.SUCCEED.getCode())
                .findFirst()
                .orElse(new EntityResponse<>(IdsStatusCode.SUCCEED));
        response.setResponseList(responseData);
        response.setRetCode(resp.getRetCode());
        response.setDescription(resp.getDescription());
        return response;
    }

    private static StandardData<SwitchStatus, SwitchStatusOption> parseParams(Params params) throws IdsException {
        // A missing request key fails the call with PARAM_INVALID before any database work.
        if (params == null || !params.containsKey(IDS_STANDARD_REQUEST)) {
            Logger.error(TAG, "params is null or invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params is null or invalid");
        }
        // The TypeToken keeps the generic types so options decode as SwitchStatusOption and
        // entities as SwitchStatus.
        return GsonUtil.parseStrToObject(params.getString(IDS_STANDARD_REQUEST),
                new TypeToken<StandardData<SwitchStatus, SwitchStatusOption>>() {
                }.getType());
    }

    private IdsResponse<SwitchStatus> queryAndGetResponse(StandardData<SwitchStatus, SwitchStatusOption> data) {
        List<SwitchStatusOption> switchStatusOption = Optional.ofNullable(data)
                .map(StandardData::getOptions).orElse(new ArrayList<>());
        String caller = Optional.ofNullable(data)
                .map(StandardData::getCaller).orElse(EMPTY_STRING);
        List<EntityResponse<SwitchStatus>> responseData = new ArrayList<>();
        switchStatusOption.forEach(option -> queryOption(responseData, caller, option));
        return getResponse(responseData);
    }

    private void queryAndGetResponseSingle(List<EntityResponse<SwitchStatus>> responseData,
                                           SwitchStatusOption option, String caller) {
        if (option == null || StringUtils.isEmpty(option.getSource())
                || StringUtils.isEmpty(option.getSwitchName())) {
            responseData.add(new EntityResponse<>(IdsStatusCode.PARAM_INVALID));
            return;
        }
        CommonResponseData commonResponseData =
                SwitchStatusDatabaseHelper.getInstance().queryByOption(option, caller);
        // A null result or one with no rows adds no entry, so a switch that is not found shows up
        // as a missing entry rather than a failure code.
        if (commonResponseData == null || commonResponseData.getDataValues() == null
                || commonResponseData.getDataValues().isEmpty()) {
            Logger.error(TAG, "common response data is invalid");
            return;
        }
        // Each non-null row map becomes a SwitchStatus, and all rows for this option go into one
        // entry carrying the helper's status code.
        List<SwitchStatus> switchStatus = commonResponseData.getDataValues().stream()
                .filter(Objects::nonNull)
                .map(SwitchStatus::parseFromMap)
                .collect(Collectors.toList());
        responseData.add(new EntityResponse<>(commonResponseData.getStatusCode(), switchStatus));
    }

    private IdsResponse<SwitchStatus> updateAndGetResponse(StandardData<SwitchStatus, SwitchStatusOption> data) {
        List<SwitchStatus> switchStatus =
                Optional.ofNullable(data).map(StandardData::getDataEntity).orElse(new ArrayList<>());
        String caller = Optional.ofNullable(data).map(StandardData::getCaller).orElse(EMPTY_STRING);
        // The size check runs before any write, so an empty list or one longer than
        // MAX_UPDATE_SIZE fails the whole call with PARAM_INVALID.
        if (switchStatus.isEmpty() | switchStatus.size() > MAX_UPDATE_SIZE) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "dataEntities in empty or "
                    + "greater then " + MAX_UPDATE_SIZE);
        }
        List<EntityResponse<SwitchStatus>> responseData = new ArrayList<>();
        // Entities are written in order; an invalid one throws from inside this loop, so entities
        // written before it stay written and no response list is returned.
        switchStatus.forEach(item -> updateStatus(responseData, caller, item));
        return getResponse(responseData);
    }

    private void updateAndGetResponseSingle(List<EntityResponse<SwitchStatus>> responseData,
                                            SwitchStatus switchStatus, String caller) {
        // Unlike delete and query, an invalid entity throws instead of adding a PARAM_INVALID
        // entry, and status must be non-empty as well.
        if (switchStatus == null || StringUtils.isEmpty(switchStatus.getSource())
                || StringUtils.isEmpty(switchStatus.getSwitchName())
                || StringUtils.isEmpty(switchStatus.getStatus())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "checkParam failed");
        }
        // If the query returns any rows the entity is updated, otherwise it is inserted, so the
        // write acts as an upsert keyed by source and switch name. A query failure caught in the
        // helper carries no data values and therefore leads to insert.
        CommonResponseData commonResponseData =
                SwitchStatusDatabaseHelper.getInstance().query(switchStatus, caller);
        CommonResponseData result;
        if (commonResponseData.getDataValues() != null && !commonResponseData.getDataValues().isEmpty()) {
            result = SwitchStatusDatabaseHelper.getInstance().update(switchStatus, caller);
        } else {
            result = SwitchStatusDatabaseHelper.getInstance().insert(switchStatus, caller);
        }
        // A null write result adds no entry for this entity.
        if (result == null) {
            Logger.error(TAG, "common response data is invalid");
            return;
        }
        responseData.add(new EntityResponse<>(result.getStatusCode()));
    }

    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "switch status delete call");
        IdsResponse<SwitchStatus> response = deleteAndGetResponse(parseParams(params));
        // The response is converted to Params by the IGenerateResponseUtil component, which is
        // looked up on every call.
        return ComponentAware.getComponent(IGenerateResponseUtil.class).generateParams(response);
    }

    @Override
    public Params query(Params params) throws IdsException {
        Logger.info(TAG, "switch status query call");
        IdsResponse<SwitchStatus> response = queryAndGetResponse(parseParams(params));
        return ComponentAware.getComponent(IGenerateResponseUtil.class).generateParams(response);
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "switch status update call");
        IdsResponse<SwitchStatus> response = updateAndGetResponse(parseParams(params));
        return ComponentAware.getComponent(IGenerateResponseUtil.class).generateParams(response);
    }
}
