/*
 * Converts data-service beans between two parallel families, the pdk dataservice types (called
 * core in the Javadoc) and the sdk types (called standard), and also converts resource-package
 * requests between their pdk and core forms. Inbound, convertParcelable picks a converter from
 * PARCELABLE_MAP by bundle key, and convertCallback wraps the caller's binders so core results
 * travel back through the interface family the caller used. Outbound, convertResponse rewrites a
 * response Bundle in place according to the IdsMethod, sending status codes through
 * StatusCodeMapper. The only shared state is a set of static lookup maps that are filled when the
 * class loads and only read afterwards. Most converters return null, or an empty list, for null
 * input instead of throwing.
 */
package com.huawei.ids.adapter;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hiai.core.respackage.bean.ResDetail;
import com.huawei.hiai.core.respackage.bean.ResPackageRequest;
import com.huawei.hiai.core.respackage.bean.Resource;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsDdsCommonData;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsKvCommonData;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRdbCommonData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsRequestDataBatch;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.IdsResponseDataBatch;
import com.huawei.hiai.pdk.dataservice.authority.AuthorityRequest;
import com.huawei.hiai.pdk.dataservice.dds.DdsChangedData;
import com.huawei.hiai.pdk.dataservice.dds.IDdsDataObserverBinder;
import com.huawei.hiai.pdk.dataservice.orm.bean.IdsOrmFilter;
import com.huawei.hiai.pdk.dataservice.orm.bean.IdsOrmRequest;
import com.huawei.hiai.pdk.dataservice.orm.bean.brain.EasyAccessBean;
import com.huawei.hiai.pdk.dataservice.orm.bean.brain.IntentionInformationBean;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.NoElementOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.SortOrderOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.TwoElementOperator;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.RelationInfo;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.ParamUtil2;
import com.huawei.ids.core.data.dao.kv.cloud.bean.ResponseMessage;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.AndroidRemoteObj;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResPackageLoadRequestCore;
import com.huawei.ids.core.resource.bean.ResPackageRequestCore;
import com.huawei.ids.core.resource.bean.ResourceCore;
import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.dds.DdsCallingData;
import com.huawei.ids.core.sdk.rdb.RelationInfoCore;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.IdsCommonData;
import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.IdsKvResponseDataBatch;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvRequestDataBatch;
import com.huawei.ids.sdk.orm.bean.IdsSelect;
import com.huawei.ids.sdk.rdb.SearchCriteria;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 标准版和核心版Bean转化工具类
 *
 */
public class BeanConverter {
    /**
     * Log tag for the warnings written when a remote callback throws RemoteException.
     */
    private static final String TAG = "BeanConverter";
    /**
     * Bundle key of the ORM result list in OLD_ORM_CALL responses; convertResponse reads this list
     * and writes it back converted under the same key.
     */
    private static final String ORM_RESPONSE_LIST = "resultList";
    /**
     * Dispatch table for convertParcelable, keyed by the exact Bundle key of the incoming value;
     * HashMap lookup is case-sensitive, so a tag must match one of these eight strings character
     * for character. Each entry checks the runtime type with Assert.isTrue before casting and then
     * calls the matching converter; a null parcelable fails that instanceof check.
     */
    private static final Map<String, TypeConvertFunc> PARCELABLE_MAP = new HashMap<String, TypeConvertFunc>() {{
        put("idsddscommondata", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsDdsCommonData, "should be IdsDdsCommonData");
            return convertDdsCommonData((IdsDdsCommonData) parcelable);
        });
        put("idskvcommondata", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsKvCommonData, "should be IdsKvCommonData");
            return convertKvCommonData((IdsKvCommonData) parcelable);
        });
        put("idsrdbcommondata", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsRdbCommonData, "should be IdsRdbCommonData");
            return convertRdbCommonData((IdsRdbCommonData) parcelable);
        });
        put("idsentitiesmetadata", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsEntitiesMetadata, "should be IdsEntitiesMetadata");
            return convertKvEntitiesMetadata((IdsEntitiesMetadata) parcelable);
        });
        put("idsrequestdata", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsRequestData, "should be IdsRequestData");
            return convertKvRequestData((IdsRequestData) parcelable);
        });
        put("idsrequestdatabatch", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsRequestDataBatch, "should be IdsRequestDataBatch");
            return convertKvRequestDataBatch((IdsRequestDataBatch) parcelable);
        });
        put("orm_request", parcelable -> {
            Assert.isTrue(parcelable instanceof IdsOrmRequest, "should be convertIdsOrmRequest");
            return convertIdsOrmRequest((IdsOrmRequest) parcelable);
        });
        put("authorityRequest", parcelable -> {
            Assert.isTrue(parcelable instanceof AuthorityRequest, "should be AuthorityRequest");
            return convertAuthorityRequest((AuthorityRequest) parcelable);
        });
    }};
    /**
     * Maps pdk ORM bean classes to their sdk counterparts, used by convertOrmClass; it has two
     * entries and works in the pdk-to-sdk direction only, so an sdk class or any unlisted class
     * looks up to null.
     */
    private static final Map<Class, Class> ORM_CLASS_MAP = new HashMap<Class, Class>() {{
        put(IntentionInformationBean.class, com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean.class);
        put(EasyAccessBean.class, com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean.class);
    }};
    /**
     * One map holds operators of three operator families, each paired with the sdk constant of the
     * same name; for example TwoElementOperator.EQUAL maps to the sdk TwoElementOperator.EQUAL. An
     * operator with no entry here converts to null in the filter that carries it.
     */
    private static final Map<IdsOperator, com.huawei.ids.sdk.orm.bean.operator.IdsOperator> ORM_OPERATOR_MAP =
            new HashMap<IdsOperator, com.huawei.ids.sdk.orm.bean.operator.IdsOperator>() {{
                put(NoElementOperator.ERROR, com.huawei.ids.sdk.orm.bean.operator.NoElementOperator.ERROR);
                put(NoElementOperator.AND, com.huawei.ids.sdk.orm.bean.operator.NoElementOperator.AND);
                put(NoElementOperator.OR, com.huawei.ids.sdk.orm.bean.operator.NoElementOperator.OR);
                put(SortOrderOperator.ERROR, com.huawei.ids.sdk.orm.bean.operator.SortOrderOperator.ERROR);
                put(SortOrderOperator.ASC, com.huawei.ids.sdk.orm.bean.operator.SortOrderOperator.ASC);
                put(SortOrderOperator.DESC, com.huawei.ids.sdk.orm.bean.operator.SortOrderOperator.DESC);
                put(TwoElementOperator.ERROR, com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.ERROR);
                put(TwoElementOperator.EQUAL, com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.EQUAL);
                put(TwoElementOperator.NOT_EQUAL, com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.NOT_EQUAL);
                put(TwoElementOperator.GREATER_OR_EQUAL,
                        com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.GREATER_OR_EQUAL);
                put(TwoElementOperator.SMALLER_OR_EQUAL,
                        com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.SMALLER_OR_EQUAL);
                put(TwoElementOperator.GREATER_THAN,
                        com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.GREATER_THAN);
                put(TwoElementOperator.SMALLER_THAN,
                        com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator.SMALLER_THAN);
            }};

    /**
     * Pairs each of the five pdk IdsOperatorType constants with the sdk constant of the same name;
     * convertIdsOperatorType reads it when a filter's type is copied.
     */
    private static final Map<IdsOperatorType, com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType>
            ORM_OPERATOR_TYPE_MAP = new HashMap<IdsOperatorType, com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType>() {{
                put(IdsOperatorType.ERROR, com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType.ERROR);
                put(IdsOperatorType.NO_ELEMENT_OPERATOR,
                        com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType.NO_ELEMENT_OPERATOR);
                put(IdsOperatorType.ONE_ELEMENT_OPERATOR,
                        com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType.ONE_ELEMENT_OPERATOR);
                put(IdsOperatorType.TWO_ELEMENT_OPERATOR,
                        com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType.TWO_ELEMENT_OPERATOR);
                put(IdsOperatorType.SORT_ORDER_OPERATOR,
                        com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType.SORT_ORDER_OPERATOR);
            }};

    /**
     * Private so the static-only helper cannot be instantiated.
     */
    private BeanConverter() {
    }

    /**
     * convert core AuthorityRequest to standard AuthorityRequest
     */
    public static com.huawei.ids.sdk.authority.AuthorityRequest convertAuthorityRequest(AuthorityRequest authorityRequest){
        // A null request gives null rather than an empty request, so callers must check the
        // result.
        if (authorityRequest == null) {
            return null;
        }
        // Caller, table name and package name are packed into a CommonCallingData through its
        // builder, and the authority value travels alongside as the second constructor argument.
        return new com.huawei.ids.sdk.authority.AuthorityRequest(
                CommonCallingData.builder()
                        .caller(authorityRequest.getCaller())
                        .tableName(authorityRequest.getTableName())
                        .packageName(authorityRequest.getPackageName())
                        .build(),
                authorityRequest.getAuthority());
    }

    /**
     * 转换回调接口
     *
     * @param params 远程调用接口参数
     * @param isPdk 是否为核心版接口样式
     */
    public static void convertCallback(Params params, boolean isPdk) {
        // Split into two methods so an early return in the cloud path, when there is no binder,
        // still lets the DDS observer be wrapped; the two rewrites touch different entries and do
        // not depend on each other.
        convertCloudRequestCallback(params, isPdk);
        convertDdsRequestCallback(params, isPdk);
    }

    /**
     * Expects params to hold an AndroidRemoteObj under idsrequestcallback; only its binder may be
     * null, in which case no idscorecallback entry is added. Otherwise core code that calls the
     * stored CoreCallback with a JSON result string has its status code remapped by
     * responseMsgToIdsStatusCode, and the result is forwarded to the caller's binder.
     */
    private static void convertCloudRequestCallback(Params params, boolean isPdk) {
        AndroidRemoteObj aro = (AndroidRemoteObj) params.getRemoteObj("idsrequestcallback");
        IBinder binder = aro.getIBinder();
        if (binder == null) {
            return;
        }
        // isPdk only selects which IDataServiceCallback Stub wraps the binder; both branches send
        // the same remapped string, so a change to the payload has to be made in both lambdas.
        if (isPdk) {
            params.put("idscorecallback",
                    new AndroidRemoteObj((CoreCallback) responseMsg -> {
                        // The proxy is built from the captured binder on each invocation rather
                        // than once, so each result goes through a fresh asInterface call.
                        IDataServiceCallback proxy = IDataServiceCallback.Stub.asInterface(binder);
                        try {
                            proxy.onResult(responseMsgToIdsStatusCode(responseMsg));
                        } catch (RemoteException e) {
                            // A RemoteException is only logged; the result is not retried or
                            // reported anywhere else, so the caller never receives it.
                            Logger.warn(TAG, "callback remoteException");
                        }
                    }));
        } else {
            // Same relay as the pdk branch, but through the sdk kv IDataServiceCallback for
            // callers that use the standard interface.
            params.put("idscorecallback",
                    new AndroidRemoteObj((CoreCallback) responseMsg -> {
                        com.huawei.ids.sdk.kv.IDataServiceCallback proxy =
                                com.huawei.ids.sdk.kv.IDataServiceCallback.Stub.asInterface(binder);
                        try {
                            proxy.onResult(responseMsgToIdsStatusCode(responseMsg));
                        } catch (RemoteException e) {
                            Logger.warn(TAG, "callback remoteException");
                        }
                    }));
        }
    }

    /**
     * Runs only when the request carries idsddscommondata; params must be an AndroidParams,
     * because the key check reads its Bundle directly.
     */
    private static void convertDdsRequestCallback(Params params, boolean isPdk) {
        if (!((AndroidParams) params).getBundle().containsKey("idsddscommondata")) {
            return;
        }
        // The DdsCallingData is obtained from the IParseParamsUtil component registered in the
        // current Container, not parsed here.
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        DdsCallingData ddsCallingData = (DdsCallingData)parseParamsUtil.getPackable(
                params, "idsddscommondata");
        // A null result, a null values map or an empty values map means there is no observer to
        // wrap, so nothing changes.
        if (ddsCallingData == null || ddsCallingData.getValues() == null || ddsCallingData.getValues().isEmpty()) {
            return;
        }
        Object value = ddsCallingData.getValues().get("observerBinder");
        // Only an IBinder stored under observerBinder is wrapped; a missing entry, or one of
        // another type, leaves the values map untouched.
        if (!(value instanceof IBinder)) {
            return;
        }
        // After this step the values map holds the wrapper under idscorecallback and no longer
        // holds the raw binder under observerBinder; the lambdas below still reach the binder
        // through the captured value. The change is made on the object returned by getPackable and
        // nothing is written back into params here.
        ddsCallingData.getValues().remove("observerBinder");
        // isPdk decides which IDdsDataObserverBinder Stub and which DdsChangedData class the
        // change JSON is parsed into before onChange is called.
        if (isPdk) {
            ddsCallingData.getValues().put("idscorecallback",
                    new AndroidRemoteObj((CoreCallback) responseMsg -> {
                        IDdsDataObserverBinder binder = IDdsDataObserverBinder.Stub.asInterface((IBinder) value);
                        try {
                            // The core side passes the change as a JSON string, which GsonUtil
                            // turns into the pdk DdsChangedData before it is delivered.
                            binder.onChange(GsonUtil.parseStrToObject(responseMsg, DdsChangedData.class));
                        } catch (RemoteException e) {
                            Logger.warn(TAG, "callback remoteException");
                        }
                    }));
        } else {
            ddsCallingData.getValues().put("idscorecallback",
                    new AndroidRemoteObj((CoreCallback) responseMsg -> {
                        com.huawei.ids.sdk.dds.IDdsDataObserverBinder binder =
                                com.huawei.ids.sdk.dds.IDdsDataObserverBinder.Stub.asInterface((IBinder) value);
                        try {
                            // Same delivery as the pdk branch, but the JSON is parsed into the sdk
                            // DdsChangedData type.
                            binder.onChange(GsonUtil.parseStrToObject(responseMsg,
                                    com.huawei.ids.sdk.dds.DdsChangedData.class));
                        } catch (RemoteException e) {
                            Logger.warn(TAG, "callback remoteException");
                        }
                    }));
        }
    }

    /**
     * Copies the ten EasyAccessBean fields from the sdk bean into a new pdk bean. Adding a field
     * to the bean means updating this method and its sdk-direction overload. It is reached only
     * through convertOrmBean after an instanceof check, so its argument is never null there.
     */
    private static EasyAccessBean convertEasyAccessBean(com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean easyAccessBean) {
        EasyAccessBean easyAccessBeanNew = new EasyAccessBean();
        easyAccessBeanNew.setConfidence(easyAccessBean.getConfidence());
        easyAccessBeanNew.setExtendedField(easyAccessBean.getExtendedField());
        easyAccessBeanNew.setFreq(easyAccessBean.getFreq());
        easyAccessBeanNew.setGroupId(easyAccessBean.getGroupId());
        easyAccessBeanNew.setId(easyAccessBean.getId());
        easyAccessBeanNew.setIntent(easyAccessBean.getIntent());
        easyAccessBeanNew.setOrigText(easyAccessBean.getOrigText());
        easyAccessBeanNew.setScenes(easyAccessBean.getScenes());
        easyAccessBeanNew.setScore(easyAccessBean.getScore());
        easyAccessBeanNew.setTm(easyAccessBean.getTm());
        return easyAccessBeanNew;
    }

    /**
     * Reverse overload, from pdk to sdk, copying the same ten fields; Java picks the overload from
     * the argument's static type, which convertOrmBean fixes with its casts.
     */
    private static com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean convertEasyAccessBean(EasyAccessBean easyAccessBean) {
        com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean easyAccessBeanNew = new com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean();
        easyAccessBeanNew.setConfidence(easyAccessBean.getConfidence());
        easyAccessBeanNew.setExtendedField(easyAccessBean.getExtendedField());
        easyAccessBeanNew.setFreq(easyAccessBean.getFreq());
        easyAccessBeanNew.setGroupId(easyAccessBean.getGroupId());
        easyAccessBeanNew.setId(easyAccessBean.getId());
        easyAccessBeanNew.setIntent(easyAccessBean.getIntent());
        easyAccessBeanNew.setOrigText(easyAccessBean.getOrigText());
        easyAccessBeanNew.setScenes(easyAccessBean.getScenes());
        easyAccessBeanNew.setScore(easyAccessBean.getScore());
        easyAccessBeanNew.setTm(easyAccessBean.getTm());
        return easyAccessBeanNew;
    }

    /**
     * Copies the fourteen IntentionInformationBean fields from the sdk bean into a new pdk bean;
     * the boolean is read through isViaGreen. Like the other bean copiers, it is only reached
     * after convertOrmBean has confirmed the type, so it has no null check.
     */
    private static IntentionInformationBean convertIntentionInformationBean(com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean intentionInformationBean) {
        IntentionInformationBean intentionInformationBeanNew = new IntentionInformationBean();
        intentionInformationBeanNew.setApp(intentionInformationBean.getApp());
        intentionInformationBeanNew.setExtendedField(intentionInformationBean.getExtendedField());
        intentionInformationBeanNew.setFeedbackStatus(intentionInformationBean.getFeedbackStatus());
        intentionInformationBeanNew.setFeedbackValue(intentionInformationBean.getFeedbackValue());
        intentionInformationBeanNew.setGround(intentionInformationBean.getGround());
        intentionInformationBeanNew.setId(intentionInformationBean.getId());
        intentionInformationBeanNew.setIntent(intentionInformationBean.getIntent());
        intentionInformationBeanNew.setOrigText(intentionInformationBean.getOrigText());
        intentionInformationBeanNew.setPredictedSessionStatus(intentionInformationBean.getPredictedSessionStatus());
        intentionInformationBeanNew.setSession(intentionInformationBean.getSession());
        intentionInformationBeanNew.setSessionStatus(intentionInformationBean.getSessionStatus());
        intentionInformationBeanNew.setScenes(intentionInformationBean.getScenes());
        intentionInformationBeanNew.setTm(intentionInformationBean.getTm());
        intentionInformationBeanNew.setViaGreen(intentionInformationBean.isViaGreen());
        return intentionInformationBeanNew;
    }

    /**
     * Reverse overload, from pdk to sdk, with the same fourteen fields in the same order; keep the
     * two field lists in step when either bean changes.
     */
    private static com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean convertIntentionInformationBean(
            IntentionInformationBean intentionInformationBean) {
        com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean intentionInformationBeanNew =
                new com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean();
        intentionInformationBeanNew.setApp(intentionInformationBean.getApp());
        intentionInformationBeanNew.setExtendedField(intentionInformationBean.getExtendedField());
        intentionInformationBeanNew.setFeedbackStatus(intentionInformationBean.getFeedbackStatus());
        intentionInformationBeanNew.setFeedbackValue(intentionInformationBean.getFeedbackValue());
        intentionInformationBeanNew.setGround(intentionInformationBean.getGround());
        intentionInformationBeanNew.setId(intentionInformationBean.getId());
        intentionInformationBeanNew.setIntent(intentionInformationBean.getIntent());
        intentionInformationBeanNew.setOrigText(intentionInformationBean.getOrigText());
        intentionInformationBeanNew.setPredictedSessionStatus(intentionInformationBean.getPredictedSessionStatus());
        intentionInformationBeanNew.setSession(intentionInformationBean.getSession());
        intentionInformationBeanNew.setSessionStatus(intentionInformationBean.getSessionStatus());
        intentionInformationBeanNew.setScenes(intentionInformationBean.getScenes());
        intentionInformationBeanNew.setTm(intentionInformationBean.getTm());
        intentionInformationBeanNew.setViaGreen(intentionInformationBean.isViaGreen());
        return intentionInformationBeanNew;
    }

    /**
     * convert core IdsMainData DatabusKeys to standard KvMainData DatabusKeys
     */
    public static KvMainData.DatabusKeys convertDatabusKeys(IdsMainData.DatabusKeys databusKeys) {
        // Null in gives null out, which convertKvMainData then stores as the databus keys.
        if (databusKeys == null) {
            return null;
        }
        // Copies the seven key fields, key, the three extra keys, lang, location and
        // exSpecialJson, one to one through the builder.
        return KvMainData.DatabusKeys.builder()
                .key(databusKeys.getKey())
                .exkey1(databusKeys.getExkey1())
                .exkey2(databusKeys.getExkey2())
                .exkey3(databusKeys.getExkey3())
                .lang(databusKeys.getLang())
                .location(databusKeys.getLocation())
                .exSpecialJson(databusKeys.getExSpecialJson())
                .build();
    }

    /**
     * Converts pdk DDS common data to the sdk form. Only caller and requestId go into the nested
     * IdsCommonData here, while storeId and the values map are set directly on the builder.
     */
    public static com.huawei.ids.sdk.dds.IdsDdsCommonData convertDdsCommonData(IdsDdsCommonData idsDdsCommonData) {
        if (idsDdsCommonData == null) {
            return null;
        }
        com.huawei.ids.sdk.dds.IdsDdsCommonData.Builder builder = new com.huawei.ids.sdk.dds.IdsDdsCommonData.Builder();
        // Unlike the KV and RDB converters below, no package name, table name or extension is
        // copied into IdsCommonData for DDS data.
        IdsCommonData commonData = new IdsCommonData();
        commonData.setCaller(idsDdsCommonData.getCaller());
        commonData.setRequestId(idsDdsCommonData.getRequestId());
        return builder.setIdsCommonData(commonData)
                .setStoreId(idsDdsCommonData.getStoreId())
                .setValues(idsDdsCommonData.getValues())
                .build();
    }

    /**
     * Converts pdk KV common data to the sdk form: five identity fields go into the nested
     * IdsCommonData, and the values and batch values go onto the builder.
     */
    public static com.huawei.ids.sdk.kvsync.IdsKvCommonData convertKvCommonData(IdsKvCommonData idsKvCommonData) {
        if (idsKvCommonData == null) {
            return null;
        }
        com.huawei.ids.sdk.kvsync.IdsKvCommonData.Builder builder = new com.huawei.ids.sdk.kvsync.IdsKvCommonData.Builder();
        IdsCommonData commonData = new IdsCommonData();
        commonData.setCaller(idsKvCommonData.getCaller());
        commonData.setRequestId(idsKvCommonData.getRequestId());
        commonData.setPackageName(idsKvCommonData.getPackageName());
        commonData.setTableName(idsKvCommonData.getTableName());
        commonData.setExtension(idsKvCommonData.getExtension());
        return builder.setIdsCommonData(commonData)
                .setValues(idsKvCommonData.getValues())
                .setBatchValues(idsKvCommonData.getBatchValues() != null
                        ? idsKvCommonData.getBatchValues().getBatchValues() : null)
                .build();
    }

    /**
     * Converts pdk RDB common data to the sdk form, copying the same five identity fields as the
     * KV path; the search criteria are converted by convertSearchCriteria, which also passes null
     * through.
     */
    public static com.huawei.ids.sdk.rdb.IdsRdbCommonData convertRdbCommonData(IdsRdbCommonData idsRdbCommonData) {
        if (idsRdbCommonData == null) {
            return null;
        }
        com.huawei.ids.sdk.rdb.IdsRdbCommonData.Builder builder = new com.huawei.ids.sdk.rdb.IdsRdbCommonData.Builder();
        IdsCommonData commonData = new IdsCommonData();
        commonData.setCaller(idsRdbCommonData.getCaller());
        commonData.setRequestId(idsRdbCommonData.getRequestId());
        commonData.setPackageName(idsRdbCommonData.getPackageName());
        commonData.setTableName(idsRdbCommonData.getTableName());
        commonData.setExtension(idsRdbCommonData.getExtension());
        return builder.setIdsCommonData(commonData)
                .setValues(idsRdbCommonData.getValues())
                .setSearchCriteria(convertSearchCriteria(idsRdbCommonData.getSearchCriteria()))
                .build();
    }

    /**
     * map the status code of an IdsResponse.EntityResponse
     */
    public static IdsResponse.EntityResponse convertEntityResponse(IdsResponse.EntityResponse entityResponse) {
        // A null entity becomes an UNKNOWN_INNER_ERROR response instead of null, so
        // convertIdsResponse never adds a null entry through this method.
        if (entityResponse == null) {
            return new IdsResponse.EntityResponse(IdsStatusCode.UNKNOWN_INNER_ERROR);
        }
        // The code and description are wrapped in an IdsStatusCode only so StatusCodeMapper can
        // remap them; the data list is handed to the new response without conversion.
        IdsStatusCode idsStatusCode = StatusCodeMapper.convertIdsStatusCode(
                new IdsStatusCode(entityResponse.getRetCode(), entityResponse.getDescription()));
        return new IdsResponse.EntityResponse(idsStatusCode.getCode(), idsStatusCode.getMessage(),
                entityResponse.getDataList());
    }

    /**
     * Same as convertDatabusKeys, plus ownerId, giving eight fields; null input returns null.
     */
    public static KvMainData.EntitiesCommonKeys convertEntitiesCommonKeys(IdsMainData.EntitiesCommonKeys entitiesCommonKeys) {
        if (entitiesCommonKeys == null) {
            return null;
        }
        return KvMainData.EntitiesCommonKeys.builder()
                .key(entitiesCommonKeys.getKey())
                .exkey1(entitiesCommonKeys.getExkey1())
                .exkey2(entitiesCommonKeys.getExkey2())
                .exkey3(entitiesCommonKeys.getExkey3())
                .lang(entitiesCommonKeys.getLang())
                .location(entitiesCommonKeys.getLocation())
                .ownerId(entitiesCommonKeys.getOwnerId())
                .exSpecialJson(entitiesCommonKeys.getExSpecialJson())
                .build();
    }

    /**
     * map the status codes of an IdsResponse and its entity responses
     */
    public static IdsResponse convertIdsResponse(IdsResponse idsResponse) {
        // A null response gives null; GsonUtil.parseObjectToStr then receives that null in the
        // NEW_STANDARD_CALL branch of convertResponse.
        if (idsResponse == null) {
            return null;
        }
        // The top-level code is remapped first, then each entity response is remapped separately
        // through convertEntityResponse.
        IdsStatusCode idsStatusCode = StatusCodeMapper.convertIdsStatusCode(
                new IdsStatusCode(idsResponse.getRetCode(), idsResponse.getDescription()));
        List<IdsResponse.EntityResponse> entityResponseList = new ArrayList<>();
        // Elements that are not EntityResponse instances are dropped, so the output can be shorter
        // than the input; for example, a three-element list with one foreign element yields two
        // converted entries in the original order.
        for (Object item : idsResponse.getResponseList()) {
            if (item instanceof IdsResponse.EntityResponse) {
                entityResponseList.add(convertEntityResponse((IdsResponse.EntityResponse) item));
            }
        }
        return new IdsResponse(idsStatusCode.getCode(), idsStatusCode.getMessage(), entityResponseList);
    }

    /**
     * convert core IdsControls to standard KvControls
     */
    public static KvControls convertKvControls(IdsControls idsControls) {
        // Null controls stay null; otherwise limit, ttl, nextCursor, encryptedMode and
        // extensionJson are copied one to one.
        if (idsControls == null) {
            return null;
        }
        return KvControls.builder().limit(idsControls.getLimit())
                .ttl(idsControls.getTtl())
                .nextCursor(idsControls.getNextCursor())
                .encryptedMode(idsControls.getEncryptedMode())
                .extensionJson(idsControls.getExtensionJson())
                .build();
    }

    /**
     * convert core IdsDataValues to standard IdsDataValues
     */
    public static KvMainData.IdsDataValues convertIdsDataValues(IdsMainData.IdsDataValues idsDataValues) {
        // Copies value, lastUpdateTime, dataVersion and extensionJson into a new sdk object;
        // convertKvDataValues does the reverse for whole lists.
        if (idsDataValues == null) {
            return null;
        }
        KvMainData.IdsDataValues idsDataValuesNew = new KvMainData.IdsDataValues();
        idsDataValuesNew.setValue(idsDataValues.getValue());
        idsDataValuesNew.setLastUpdateTime(idsDataValues.getLastUpdateTime());
        idsDataValuesNew.setDataVersion(idsDataValues.getDataVersion());
        idsDataValuesNew.setExtensionJson(idsDataValues.getExtensionJson());
        return idsDataValuesNew;
    }

    private static com.huawei.ids.sdk.orm.bean.operator.IdsOperator convertIdsOperator(IdsOperator idsOperator) {
        // Plain map lookup; an unlisted operator, or null, gives null, because the map has no null
        // key.
        return ORM_OPERATOR_MAP.get(idsOperator);
    }

    private static com.huawei.ids.sdk.orm.bean.operator.IdsOperatorType convertIdsOperatorType(IdsOperatorType idsOperatorType) {
        // Same lookup for operator types; any constant outside the five mapped ones gives null.
        return ORM_OPERATOR_TYPE_MAP.get(idsOperatorType);
    }

    private static List<com.huawei.ids.sdk.orm.bean.IdsOrmFilter> convertIdsOrmFilterList(List<IdsOrmFilter> list) {
        // Null and empty both return the shared immutable Collections.emptyList(), so the
        // IdsSelect setters below may receive a list that cannot be added to.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        // Each filter keeps its column and value as they are, while its operator and operator type
        // are translated through the two lookup maps. The type is set after construction because
        // the constructor takes only column, operator and value.
        return list.stream().map(filter -> {
            com.huawei.ids.sdk.orm.bean.IdsOrmFilter filterNew = new com.huawei.ids.sdk.orm.bean.IdsOrmFilter(filter.getColumn(),
                    convertIdsOperator(filter.getIdsOperator()), filter.getValue());
            filterNew.setIdsOperatorType(convertIdsOperatorType(filter.getIdsOperatorType()));
            return filterNew;
        }).collect(Collectors.toList());
    }

    /**
     * convert core IdsOrmRequest to standard IdsOrmRequest
     */
    public static com.huawei.ids.sdk.orm.bean.IdsOrmRequest convertIdsOrmRequest(IdsOrmRequest idsOrmRequest) {
        // Null requests give null; otherwise all five request parts are converted or copied onto a
        // new sdk request.
        if (idsOrmRequest == null) {
            return null;
        }
        com.huawei.ids.sdk.orm.bean.IdsOrmRequest ormRequest = new com.huawei.ids.sdk.orm.bean.IdsOrmRequest();
        ormRequest.setIdsSelect(convertIdsSelect(idsOrmRequest.getIdsSelect()));
        // The class type goes through ORM_CLASS_MAP, so a class outside the two mapped bean
        // classes is stored as null.
        ormRequest.setClassType(convertOrmClass(idsOrmRequest.getClassType()));
        ormRequest.setExtendedField(idsOrmRequest.getExtendedField());
        // The value bean is converted by its runtime type in convertOrmBean; null or an
        // unrecognised type is stored as null.
        ormRequest.setValue(convertOrmBean(idsOrmRequest.getValue()));
        ormRequest.setVersion(idsOrmRequest.getVersion());
        return ormRequest;
    }

    /**
     * convert core IdsSelect to standard IdsSelect
     */
    public static IdsSelect convertIdsSelect(com.huawei.hiai.pdk.dataservice.orm.bean.IdsSelect idsSelect) {
        // Null selects give null; otherwise the sdk select is created from the mapped bean class,
        // so the class translation must succeed for the select to target an sdk bean.
        if (idsSelect == null) {
            return null;
        }
        IdsSelect idsSelectNew = IdsSelect.from(convertOrmClass(idsSelect.getBeanClass()));
        // Each of the three filter lists is converted independently; a null or empty source list
        // ends up as an empty list, not null.
        idsSelectNew.setGroupByFilterList(convertIdsOrmFilterList(idsSelect.getGroupByFilterList()));
        idsSelectNew.setIdsOrmFilterList(convertIdsOrmFilterList(idsSelect.getIdsOrmFilterList()));
        idsSelectNew.setSortingOrderFilterList(convertIdsOrmFilterList(idsSelect.getSortingOrderFilterList()));
        idsSelectNew.setLimit(idsSelect.getLimit());
        idsSelectNew.setOffset(idsSelect.getOffset());
        return idsSelectNew;
    }

    /**
     * Chooses the direction from the runtime type: pdk beans become sdk beans, which the request
     * path needs, and sdk beans become pdk beans, which the ORM response path needs. Null or any
     * other type returns null.
     */
    private static Parcelable convertOrmBean(Parcelable bean) {
        if (bean instanceof IntentionInformationBean) {
            return convertIntentionInformationBean((IntentionInformationBean) bean);
        } else if (bean instanceof EasyAccessBean) {
            return convertEasyAccessBean((EasyAccessBean) bean);
        } else if (bean instanceof com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean) {
            return convertIntentionInformationBean((com.huawei.ids.sdk.orm.bean.brain.IntentionInformationBean) bean);
        } else if (bean instanceof com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean) {
            return convertEasyAccessBean((com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean) bean);
        }
        return null;
    }

    private static Class convertOrmClass(Class oldClass) {
        // Translates from pdk to sdk only; passing an sdk class returns null.
        return ORM_CLASS_MAP.get(oldClass);
    }

    /**
     * convert core parcelable to standard parcelable
     *
     * @param parcelable 被转换对象
     * @param tag parcelable的key
     * @return 转换后的结果
     */
    public static Parcelable convertParcelable(Parcelable parcelable, String tag) {
        // Checked before the lookup so that an unknown tag fails with PARAM_INVALID and the tag in
        // the message, instead of a NullPointerException from calling convertType on a missing
        // entry.
        if (!PARCELABLE_MAP.containsKey(tag)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parcelable key:%s not exist", tag);
        }
        // For example, the tag idsrequestdata with an IdsRequestData reaches convertKvRequestData
        // and returns a KvRequestData.
        return PARCELABLE_MAP.get(tag).convertType(parcelable);
    }

    /**
     * replace the core public query namespaces in the bundle with standard ones
     */
    @SuppressWarnings("unchecked")
    public static void convertPublicData(Bundle bundle) {
        // Rewrites the public-query namespace list in a request bundle from pdk to sdk form.
        // Nothing changes unless the list, the request data and its main data are all present.
        ArrayList<IdsMainData.PublicDataNameSpace> tempSpaces = null;
        try {
            // Any exception while reading the list is logged and treated the same as an absent
            // list, so a bundle that cannot be read leaves the request untouched.
            tempSpaces = bundle.getParcelableArrayList("idspublicquerydata");
        } catch (Exception e) {
            HiAILog.e(TAG, "get parcelableArrayList exception");
        }
        if (tempSpaces == null) {
            return;
        }

        // The request entry is read as the sdk KvRequestData, not the pdk IdsRequestData that
        // convertKvRequestData accepts, so this step expects that entry to be in sdk form already.
        Optional<KvRequestData> kvRequestData = ParamUtil2.getParcelableOptional(bundle, "idsrequestdata");
        if (!kvRequestData.isPresent()) {
            return;
        }
        KvMainData kvMainData = kvRequestData.get().getKvMainData();
        if (kvMainData == null) {
            return;
        }
        // The converted list is set on the main data and also written back under
        // idspublicquerydata, replacing the pdk list, so readers of either place see sdk
        // namespaces.
        ArrayList<KvMainData.PublicDataNameSpace> spacesNew = convertPublicDataNameSpace(tempSpaces);
        kvMainData.setPublicDataNameSpaces(spacesNew);
        bundle.putParcelableArrayList("idspublicquerydata", spacesNew);
    }

    /**
     * convertPublicDataNameSpace
     */
    public static ArrayList<KvMainData.PublicDataNameSpace> convertPublicDataNameSpace
            (ArrayList<IdsMainData.PublicDataNameSpace> publicDataNameSpaces) {
        // Returns a new mutable ArrayList rather than Collections.emptyList() because the declared
        // type is ArrayList, which putParcelableArrayList in convertPublicData needs.
        if (publicDataNameSpaces == null) {
            return new ArrayList<>(0);
        }
        ArrayList<KvMainData.PublicDataNameSpace> arrayList = new ArrayList<>();
        // Order is preserved and only keys and dataType are carried over for each namespace.
        for (IdsMainData.PublicDataNameSpace publicDataNameSpace : publicDataNameSpaces) {
            arrayList.add(KvMainData.PublicDataNameSpace.builder()
                    .keys(publicDataNameSpace.getKeys())
                    .dataType(publicDataNameSpace.getDataType())
                    .build());
        }
        return arrayList;
    }

    /**
     * convertReportInfo
     */
    public static DOriginInfo convertReportInfo(com.huawei.ids.core.cloud.report.DOriginInfo oriInfo) {
        // Null stays null; otherwise only the origin info value is passed into a new pdk
        // DOriginInfo.
        if (oriInfo == null) {
            return null;
        }
        return new DOriginInfo(oriInfo.getOriginInfo());
    }

    /**
     * convertResPackageLoadRequests
     */
    public static List<ResPackageLoadRequestCore> convertRequests(List<ResPackageLoadRequest> requests) {
        // A null list gives an empty immutable list, so callers can stream the result without a
        // null check.
        if (requests == null) {
            return Collections.emptyList();
        }
        // The eight constructor arguments are positional: resId, resVersion, domain, deviceType,
        // productName, romVersion, osVersion, appVersion. Reordering them would swap values
        // silently, because several share a type.
        return requests.stream()
                .map(request -> new ResPackageLoadRequestCore(request.getResId(), request.getResVersion(),
                        request.getDomain(), request.getDeviceType(), request.getProductName(),
                        request.getRomVersion(), request.getOsVersion(), request.getAppVersion()))
                .collect(Collectors.toList());
    }

    /**
     * Inverse of convertResPackageRequest. The two classes use different names for the same slots,
     * paired as devFakeId with appId, encryptedCode with deviceId, originalCode with sdkVersion,
     * encryptedType with romName, uid with clientVersion, retCode with priority, needNetWorkType
     * with requestFlag and description with callerTag.
     */
    public static ResPackageRequest convertResPackageRequestCore(ResPackageRequestCore rspRequest) {
        if (rspRequest == null) {
            return null;
        }
        ResPackageRequest resPackageRequest = new ResPackageRequest();
        resPackageRequest.setCallingUid(rspRequest.getCallingUid());
        resPackageRequest.setAppId(rspRequest.getDevFakeId());
        resPackageRequest.setDeviceId(rspRequest.getEncryptedCode());
        resPackageRequest.setSdkVersion(rspRequest.getOriginalCode());
        resPackageRequest.setRomName(rspRequest.getEncryptedType());
        resPackageRequest.setRequestId(rspRequest.getRequestId());
        resPackageRequest.setCallingUid(rspRequest.getCallingUid());
        resPackageRequest.setClientVersion(rspRequest.getUid());
        // The nested resource and detail lists go through their own converters, which turn null
        // into an empty list, so the request never carries null lists.
        resPackageRequest.setResources(convertResourceCore(rspRequest.getResources()));
        resPackageRequest.setPriority(rspRequest.getRetCode());
        resPackageRequest.setRequestFlag(rspRequest.getNeedNetWorkType());
        resPackageRequest.setCallerTag(rspRequest.getDescription());
        resPackageRequest.setResDetails(convertResDetailCore(rspRequest.getResDetails()));
        return resPackageRequest;
    }

    /**
     * convertResPackageRequest
     */
    public static ResPackageRequestCore convertResPackageRequest(ResPackageRequest rspRequest) {
        // Null stays null; the field pairings mirror convertResPackageRequestCore, so a change to
        // one mapping must be made in both methods to keep the round trip intact.
        if (rspRequest == null) {
            return null;
        }
        ResPackageRequestCore resPackageRequest = new ResPackageRequestCore();
        resPackageRequest.setCallingUid(rspRequest.getCallingUid());
        resPackageRequest.setDevFakeId(rspRequest.getAppId());
        resPackageRequest.setEncryptedCode(rspRequest.getDeviceId());
        resPackageRequest.setOriginalCode(rspRequest.getSdkVersion());
        resPackageRequest.setEncryptedType(rspRequest.getRomName());
        resPackageRequest.setRequestId(rspRequest.getRequestId());
        resPackageRequest.setCallingUid(rspRequest.getCallingUid());
        resPackageRequest.setUid(rspRequest.getClientVersion());
        // Nested lists are converted with the same null-to-empty rule as the reverse direction.
        resPackageRequest.setResources(convertResource(rspRequest.getResources()));
        resPackageRequest.setRetCode(rspRequest.getPriority());
        resPackageRequest.setNeedNetWorkType(rspRequest.getRequestFlag());
        resPackageRequest.setDescription(rspRequest.getCallerTag());
        resPackageRequest.setResDetails(convertResDetailList(rspRequest.getResDetails()));
        return resPackageRequest;
    }

    /**
     * Copies nine fields per resource; the pdk extra field is stored as filterRule on the core
     * side, and the other eight keep their names.
     */
    public static List<ResourceCore> convertResource(List<Resource> resources) {
        if (resources == null) {
            return Collections.emptyList();
        }
        return resources.stream().map(resource -> {
            ResourceCore resourceCore = new ResourceCore();
            resourceCore.setAppVersion(resource.getAppVersion());
            resourceCore.setDeviceType(resource.getDeviceType());
            resourceCore.setDomain(resource.getDomain());
            // The only renamed field in a resource: extra becomes filterRule, and
            // convertResourceCore maps it back.
            resourceCore.setFilterRule(resource.getExtra());
            resourceCore.setOsVersion(resource.getOsVersion());
            resourceCore.setProductName(resource.getProductName());
            resourceCore.setResId(resource.getResId());
            resourceCore.setResVersion(resource.getResVersion());
            resourceCore.setRomVersion(resource.getRomVersion());
            return resourceCore;
        }).collect(Collectors.toList());
    }

    /**
     * Reverse of convertResource; filterRule goes back into extra, and the local variable, though
     * named resourceCore, holds the pdk Resource.
     */
    public static List<Resource> convertResourceCore(List<ResourceCore> resources) {
        if (resources == null) {
            return Collections.emptyList();
        }
        return resources.stream().map(resource -> {
            Resource resourceCore = new Resource();
            resourceCore.setAppVersion(resource.getAppVersion());
            resourceCore.setDeviceType(resource.getDeviceType());
            resourceCore.setDomain(resource.getDomain());
            resourceCore.setExtra(resource.getFilterRule());
            resourceCore.setOsVersion(resource.getOsVersion());
            resourceCore.setProductName(resource.getProductName());
            resourceCore.setResId(resource.getResId());
            resourceCore.setResVersion(resource.getResVersion());
            resourceCore.setRomVersion(resource.getRomVersion());
            return resourceCore;
        }).collect(Collectors.toList());
    }

    /**
     * Copies eleven fields per detail; the core priority becomes resPriority, and the other names
     * match.
     */
    public static List<ResDetail> convertResDetailCore(List<ResDetailCore> resDetailCores) {
        if (resDetailCores == null) {
            return Collections.emptyList();
        }
        return resDetailCores.stream().map(resDetailCore -> {
            ResDetail resDetail = new ResDetail();
            resDetail.setResId(resDetailCore.getResId());
            resDetail.setResVersion(resDetailCore.getResVersion());
            resDetail.setDomain(resDetailCore.getDomain());
            resDetail.setResDigest(resDetailCore.getResDigest());
            resDetail.setResPriority(resDetailCore.getPriority());
            resDetail.setSupportSub(resDetailCore.isSupportSub());
            resDetail.setResSize(resDetailCore.getResSize());
            resDetail.setResUrl(resDetailCore.getResUrl());
            resDetail.setSubResName(resDetailCore.getSubResName());
            resDetail.setSubResVersion(resDetailCore.getSubResVersion());
            resDetail.setAppCustom(resDetailCore.getAppCustom());
            return resDetail;
        }).collect(Collectors.toList());
    }

    /**
     * Single-item form used by convertResDetailList; null gives null, so a null element in a list
     * stays null in the result.
     */
    public static ResDetailCore convertResDetail(ResDetail resDetail) {
        if (resDetail == null) {
            return null;
        }
        ResDetailCore resDetailCore = new ResDetailCore();
        resDetailCore.setResId(resDetail.getResId());
        resDetailCore.setResVersion(resDetail.getResVersion());
        resDetailCore.setDomain(resDetail.getDomain());
        resDetailCore.setResDigest(resDetail.getResDigest());
        resDetailCore.setPriority(resDetail.getResPriority());
        resDetailCore.setSupportSub(resDetail.isSupportSub());
        resDetailCore.setResSize(resDetail.getResSize());
        resDetailCore.setResUrl(resDetail.getResUrl());
        resDetailCore.setSubResName(resDetail.getSubResName());
        resDetailCore.setSubResVersion(resDetail.getSubResVersion());
        resDetailCore.setAppCustom(resDetail.getAppCustom());
        return resDetailCore;
    }

    /**
     * Null list gives an empty immutable list; Collectors.toList keeps any null elements produced
     * by convertResDetail.
     */
    public static List<ResDetailCore> convertResDetailList(List<ResDetail> resDetails) {
        if (resDetails == null) {
            return Collections.emptyList();
        }
        return resDetails.stream().map(BeanConverter::convertResDetail).collect(Collectors.toList());
    }

    /**
     * 转换返回参数
     *
     * @param responseBundle 应答的bundle对象
     * @param interfaceType 应答的接口类型
     */
    public static void convertResponse(Bundle responseBundle, IdsMethod interfaceType) {
        // Each case reads the sdk-form response under its key, converts it to the core form and
        // writes it back under the same key, so the Bundle is changed in place. If the key is
        // absent the converter receives null and null is stored back. Any other interface type
        // leaves the Bundle as it is.
        switch (interfaceType) {
            case NEW_ARCH_CALL:
                // The common response is replaced by the pdk IdsCommonResponseData, or by null
                // when it or its status code is missing.
                responseBundle.putParcelable("idscommonresponsedata",
                        convertCommonResponseData((com.huawei.ids.sdk.IdsCommonResponseData) responseBundle.getParcelable(
                                "idscommonresponsedata")));
                break;
            case OLD_ARCH_CALL:
                responseBundle.putParcelable("idsresponsedata",
                        convertKvResponseData((IdsKvResponseData) responseBundle.getParcelable(
                                "idsresponsedata")));
                break;
            case OLD_ORM_CALL: {
                ArrayList<Parcelable> parcelableArrayList = responseBundle.getParcelableArrayList(ORM_RESPONSE_LIST);
                // Only a non-empty list is rewritten; each element goes through convertOrmBean, so
                // an element of an unrecognised type becomes a null entry instead of being
                // removed.
                if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
                    responseBundle.putParcelableArrayList(ORM_RESPONSE_LIST, new ArrayList<>(
                            parcelableArrayList.stream().map(BeanConverter::convertOrmBean).collect(Collectors.toList())));
                }
                break;
            }
            case OLD_BATCH_CALL:
                // A batch whose response list is null is replaced by null as a whole, not by an
                // empty batch.
                responseBundle.putParcelable("idsresponsedatabatch",
                        convertKvResponseDataBatch((IdsKvResponseDataBatch) responseBundle.getParcelable(
                                "idsresponsedatabatch")));
                break;
            case NEW_STANDARD_CALL:
                // The standard response travels as a JSON string: it is parsed into IdsResponse,
                // its codes are remapped, and it is serialised back under the same key, keeping
                // the same class.
                responseBundle.putString("ids_standard_response",
                        GsonUtil.parseObjectToStr(convertIdsResponse(
                                GsonUtil.parseStrToObject(responseBundle.getString(
                                        "ids_standard_response"), IdsResponse.class))));
                break;
            default:
        }
    }

    /**
     * convert standard IdsKvResponseData to core IdsResponseData
     */
    public static IdsResponseData convertKvResponseData(IdsKvResponseData idsResponseData) {
        // Copies the data values and data type, and replaces the raw code and description with the
        // pair returned by StatusCodeMapper.
        if (idsResponseData == null) {
            return null;
        }
        IdsResponseData idsResponseDataNew = new IdsResponseData();
        // The values list becomes an empty list, not null, when the source has none.
        idsResponseDataNew.setIdsDataValues(convertKvDataValues(idsResponseData.getIdsDataValues()));
        IdsStatusCode idsStatusCode = StatusCodeMapper.convertIdsStatusCode(
                new IdsStatusCode(idsResponseData.getRetCode(), idsResponseData.getDescription()));
        idsResponseDataNew.setDescription(idsStatusCode.getMessage());
        idsResponseDataNew.setRetCode(idsStatusCode.getCode());
        idsResponseDataNew.setDataType(idsResponseData.getDataType());
        return idsResponseDataNew;
    }

    /**
     * convert core IdsRequestData to standard KvRequestData
     */
    public static KvRequestData convertKvRequestData(IdsRequestData idsRequestData) {
        // Null gives null; main data and controls are each converted by null-safe helpers, so
        // either may be null in the result.
        if (idsRequestData == null) {
            return null;
        }
        KvRequestData kvRequestData = new KvRequestData();
        kvRequestData.setKvMainData(convertKvMainData(idsRequestData.getIdsMainData()));
        kvRequestData.setKvControls(convertKvControls(idsRequestData.getIdsControls()));
        return kvRequestData;
    }

    /**
     * convert core IdsMainData to standard KvMainData
     */
    public static KvMainData convertKvMainData(IdsMainData idsMainData) {
        // Null gives null; each nested part has its own converter, and the entities keys are
        // passed across without conversion.
        if (idsMainData == null) {
            return null;
        }
        KvMainData kvMainData = new KvMainData();
        kvMainData.setDatabusKeys(convertDatabusKeys(idsMainData.getDatabusKeys()));
        kvMainData.setDataType(idsMainData.getDataType());
        kvMainData.setEntitiesCommonKeys(convertEntitiesCommonKeys(idsMainData.getEntitiesCommonKeys()));
        kvMainData.setEntitiesKeys(idsMainData.getEntitiesKeys());
        kvMainData.setIdsDataValues(convertIdsDataValues(idsMainData.getIdsDataValues()));
        // Namespaces are never null here: a missing list becomes an empty ArrayList.
        kvMainData.setPublicDataNameSpaces(convertPublicDataNameSpace(idsMainData.getPublicDataNameSpaces()));
        return kvMainData;
    }

    public static List<IdsMainData.IdsDataValues> convertKvDataValues(List<KvMainData.IdsDataValues> idsDataValuesList) {
        // A null input gives an immutable empty list; otherwise one new pdk object per element, in
        // the same order, carries the same four fields as convertIdsDataValues.
        if (idsDataValuesList == null) {
            return Collections.emptyList();
        }
        List<IdsMainData.IdsDataValues> idsDataValuesNewList = new ArrayList<>();
        for (KvMainData.IdsDataValues idsDataValues : idsDataValuesList) {
            IdsMainData.IdsDataValues idsDataValuesNew = new IdsMainData.IdsDataValues();
            idsDataValuesNew.setValue(idsDataValues.getValue());
            idsDataValuesNew.setDataVersion(idsDataValues.getDataVersion());
            idsDataValuesNew.setLastUpdateTime(idsDataValues.getLastUpdateTime());
            idsDataValuesNew.setExtensionJson(idsDataValues.getExtensionJson());
            idsDataValuesNewList.add(idsDataValuesNew);
        }
        return idsDataValuesNewList;
    }

    /**
     * convert standard IdsKvResponseDataBatch to core IdsResponseDataBatch
     */
    public static IdsResponseDataBatch convertKvResponseDataBatch(IdsKvResponseDataBatch idsResponseDataBatch) {
        // A missing response list makes the whole result null rather than an empty batch.
        if (idsResponseDataBatch == null || idsResponseDataBatch.getResponseDataList() == null) {
            return null;
        }
        IdsResponseDataBatch idsResponseDataBatchNew = new IdsResponseDataBatch();
        // Each element is converted by convertKvResponseData, so a null element stays null; order
        // is kept.
        List<IdsResponseData> kvResponseDataList = idsResponseDataBatch.getResponseDataList().stream()
                .map(BeanConverter::convertKvResponseData)
                .collect(Collectors.toList());
        idsResponseDataBatchNew.setIdsResponseDataList(kvResponseDataList);
        // The batch-level code is remapped separately from the per-item codes, which
        // convertKvResponseData has already remapped.
        IdsStatusCode idsStatusCode = StatusCodeMapper.convertIdsStatusCode(
                new IdsStatusCode(idsResponseDataBatch.getRetCode(), idsResponseDataBatch.getDescription()));
        idsResponseDataBatchNew.setDescription(idsStatusCode.getMessage());
        idsResponseDataBatchNew.setRetCode(idsStatusCode.getCode());
        return idsResponseDataBatchNew;
    }

    /**
     * convert core IdsRequestDataBatch to standard KvRequestDataBatch
     */
    public static KvRequestDataBatch convertKvRequestDataBatch(IdsRequestDataBatch idsRequestDataBatch) {
        // A missing request list makes the whole result null.
        if (idsRequestDataBatch == null || idsRequestDataBatch.getIdsRequestDataList() == null) {
            return null;
        }
        KvRequestDataBatch kvRequestDataBatch = new KvRequestDataBatch();
        // Requests are appended in source order; a null element is converted to null and appended
        // as such.
        for (IdsRequestData idsRequestData : idsRequestDataBatch.getIdsRequestDataList()) {
            kvRequestDataBatch.appendIdsRequestData(convertKvRequestData(idsRequestData));
        }
        return kvRequestDataBatch;
    }

    /**
     * convert standard IdsCommonResponseData to core IdsCommonResponseData
     */
    public static IdsCommonResponseData convertCommonResponseData(com.huawei.ids.sdk.IdsCommonResponseData idsCommonResponseData) {
        // A null status code gives a null result, because the code and message cannot be derived
        // without it.
        if (idsCommonResponseData == null || idsCommonResponseData.getStatusCode() == null) {
            return null;
        }
        IdsCommonResponseData idsCommonResponseDataNew = new IdsCommonResponseData();
        idsCommonResponseDataNew.setDataValues(idsCommonResponseData.getDataValues());
        // Here the status code object is passed to the mapper directly, whereas the other response
        // converters first build a new IdsStatusCode from a code and a description.
        IdsStatusCode idsStatusCode = StatusCodeMapper.convertIdsStatusCode(idsCommonResponseData.getStatusCode());
        idsCommonResponseDataNew.setDescription(idsStatusCode.getMessage());
        idsCommonResponseDataNew.setRetCode(idsStatusCode.getCode());
        return idsCommonResponseDataNew;
    }

    public static IdsKvEntitiesMetadata convertKvEntitiesMetadata(IdsEntitiesMetadata entitiesMetadata) {
        // Null gives null; otherwise the seven identity fields are copied through the builder
        // without change.
        if (entitiesMetadata == null) {
            return null;
        }
        return IdsKvEntitiesMetadata.builder()
                .callingUid(entitiesMetadata.getCallingUid())
                .requestId(entitiesMetadata.getRequestId())
                .ownerId(entitiesMetadata.getOwnerId())
                .devFakeId(entitiesMetadata.getDevFakeId())
                .uid(entitiesMetadata.getUid())
                .callingPackage(entitiesMetadata.getCallingPackage())
                .type(entitiesMetadata.getType()).build();
    }

    public static SearchCriteria convertSearchCriteria(
            com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria searchCriteria) {
        // Null gives null; otherwise paging, filters, relations, ordering and selected columns are
        // copied onto a new sdk SearchCriteria.
        if (searchCriteria == null) {
            return null;
        }
        SearchCriteria searchCriteriaNew = new SearchCriteria();
        searchCriteriaNew.setStartRow(searchCriteria.getStartRow());
        searchCriteriaNew.setLimit(searchCriteria.getLimit());
        searchCriteriaNew.setAndList(searchCriteria.getAndList());
        // Relations are converted only when present; a null list leaves whatever default the new
        // SearchCriteria has, and null elements stay null.
        if (searchCriteria.getRelationInfoList() != null) {
            searchCriteriaNew.setRelationInfoList(searchCriteria.getRelationInfoList().stream()
                    .map(BeanConverter::convertRelationInfo).collect(Collectors.toList()));
        }
        searchCriteriaNew.setOrderBy(searchCriteria.getOrderBy());
        searchCriteriaNew.setDescBy(searchCriteria.getDescBy());
        searchCriteriaNew.setSelectColumn(searchCriteria.getSelectColumn());
        return searchCriteriaNew;
    }

    /**
     * convert core RelationInfo to RelationInfoCore
     */
    public static RelationInfoCore convertRelationInfo(RelationInfo relationInfo) {
        // Copies fieldName, relation and value; null gives null.
        if (relationInfo == null) {
            return null;
        }
        RelationInfoCore relationInfoCore = new RelationInfoCore();
        relationInfoCore.setFieldName(relationInfo.getFieldName());
        relationInfoCore.setRelation(relationInfo.getRelation());
        relationInfoCore.setValue(relationInfo.getValue());
        return relationInfoCore;
    }

    private static String responseMsgToIdsStatusCode(String responseMessage) {
        // Parses the core JSON result into a ResponseMessage, remaps its code and message, and
        // serialises a new message built from just that pair. For example, a result carrying some
        // code and description comes back with the mapped code and message in their place.
        ResponseMessage responseMsg = GsonUtil.parseStrToObject(responseMessage, ResponseMessage.class);
        IdsStatusCode idsStatusCode = StatusCodeMapper.convertIdsStatusCode(
                new IdsStatusCode(responseMsg.getRetCode(), responseMsg.getDescription()));
        ResponseMessage responseMsgNew = new ResponseMessage(idsStatusCode.getCode(), idsStatusCode.getMessage());
        return GsonUtil.parseObjectToStr(responseMsgNew);
    }

    /**
     * Single-method interface that the PARCELABLE_MAP lambdas implement; it takes and returns
     * Parcelable, so callers of convertParcelable must cast the result to the expected sdk type.
     */
    private interface TypeConvertFunc {
        /**
         * 核心版与标准版parcelable转换方法
         * @param temp 被转换对象
         * @return 转换后的结果
         */
        Parcelable convertType(Parcelable temp);
    }
}
