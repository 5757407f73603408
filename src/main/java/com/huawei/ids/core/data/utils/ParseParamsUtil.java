/*
 * Extracts typed SDK request objects from a Params container by key. Each accepted key maps, in
 * one of two static tables, to a lambda that asserts the Parcelable wrapped in an AndroidPackable
 * has the expected class and returns it as a Packable. getPackable uses the single-value table,
 * and getPackableArrayList uses the list table, which holds one key and converts each element. An
 * unlisted key raises IdsException with PARAM_INVALID, while a wrapper or class mismatch fails an
 * Assert instead.
 */
package com.huawei.ids.core.data.utils;

import android.os.Parcelable;

import com.huawei.ids.core.local.common.AndroidPackable;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.Packable;
import com.huawei.ids.sdk.authority.AuthorityRequest;
import com.huawei.ids.sdk.dds.IdsDdsCommonData;
import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvRequestDataBatch;
import com.huawei.ids.sdk.kvsync.IdsKvCommonData;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;
import com.huawei.ids.sdk.rdb.IdsRdbCommonData;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * parse param util
 *
 */
public class ParseParamsUtil implements IParseParamsUtil {
    /**
     * Each lambda only casts, so this compiles only because every listed class is both a
     * Parcelable and a Packable.
     */
    private interface TypeConvertFunc {
        Packable convertType(Parcelable parcelable);
    }

    /**
     * Keys are matched exactly and case-sensitively. "authorityRequest" is mixed case and
     * "orm_request" uses an underscore, unlike the other lowercase keys. The double-brace
     * initializer fills the map once when the class loads, and the map is only read afterwards.
     */
    private static final Map<String, TypeConvertFunc> PARCEL_KEY_MAP =
        new HashMap<String, TypeConvertFunc>() {
            {
                put("idsddscommondata", parcelable -> {
                    Assert.isTrue(parcelable instanceof IdsDdsCommonData, "should be IdsDdsCommonData");
                    return (IdsDdsCommonData)parcelable;
                });
                put("idskvcommondata", parcelable -> {
                    Assert.isTrue(parcelable instanceof IdsKvCommonData, "should be IdsKvCommonData");
                    return (IdsKvCommonData)parcelable;
                });
                put("idsrdbcommondata", parcelable -> {
                    Assert.isTrue(parcelable instanceof IdsRdbCommonData, "should be IdsRdbCommonData");
                    return (IdsRdbCommonData)parcelable;
                });
                put("idsentitiesmetadata", parcelable -> {
                    Assert.isTrue(parcelable instanceof IdsKvEntitiesMetadata, "should be IdsKvEntitiesMetadata");
                    return (IdsKvEntitiesMetadata)parcelable;
                });
                put("idsrequestdata", parcelable -> {
                    Assert.isTrue(parcelable instanceof KvRequestData, "should be KvRequestData");
                    return (KvRequestData)parcelable;
                });
                put("idsrequestdatabatch", parcelable -> {
                    Assert.isTrue(parcelable instanceof KvRequestDataBatch, "should be KvRequestDataBatch");
                    return (KvRequestDataBatch)parcelable;
                });
                put("orm_request", parcelable -> {
                    Assert.isTrue(parcelable instanceof IdsOrmRequest, "should be IdsOrmRequest");
                    return (IdsOrmRequest)parcelable;
                });
                put("authorityRequest", parcelable -> {
                    Assert.isTrue(parcelable instanceof AuthorityRequest, "should be AuthorityRequest");
                    return (AuthorityRequest)parcelable;
                });
            }
        };

    /**
     * Holds only the key whose value is a list; these keys are separate from the single-value keys
     * above.
     */
    private static final Map<String, TypeConvertFunc> PARCEL_ARRAYLIST_KEY_MAP =
        new HashMap<String, TypeConvertFunc>() {
            {
                put("idspublicquerydata", parcelable -> {
                    Assert.isTrue(parcelable instanceof KvMainData.PublicDataNameSpace, "should be "
                        + "PublicDataNameSpace");
                    return (KvMainData.PublicDataNameSpace)parcelable;
                });
            }
        };

    /**
     * Three checks run in order: the key must exist in params, the value must be an
     * AndroidPackable, and the key must have an entry in PARCEL_KEY_MAP. The Assert therefore runs
     * before the table lookup, so a non-Android value fails the Assert even for a key that has no
     * entry in the table.
     */
    @Override
    public Packable getPackable(Params params, String paramKey) throws IdsException {
        if (!params.containsKey(paramKey)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "key:%s not exist", paramKey);
        }
        Packable packable = params.getPackable(paramKey);
        Assert.isTrue(packable instanceof AndroidPackable, "should be android packable");
        Parcelable parcelable = ((AndroidPackable)packable).getParcelable();
        if (PARCEL_KEY_MAP.containsKey(paramKey)) {
            return PARCEL_KEY_MAP.get(paramKey).convertType(parcelable);
        } else {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parcelable key:%s not exist", paramKey);
        }
    }

    /**
     * Unlike getPackable, this does not check params.containsKey first; it fetches the list and
     * then rejects any key that is not in PARCEL_ARRAYLIST_KEY_MAP.
     */
    @Override
    public <T extends Packable> ArrayList<T> getPackableArrayList(Params params, String paramKey) throws IdsException {
        ArrayList<?> packableArrayList = params.getPackableArrayList(paramKey);
        if (PARCEL_ARRAYLIST_KEY_MAP.containsKey(paramKey)) {
            // Every element must be an AndroidPackable and is converted in list order. The cast to
            // Collection<T> is unchecked, so each element's runtime type is whatever the converter
            // returns, not necessarily the caller's T.
            ArrayList<T> result = new ArrayList<>((Collection<T>)
                packableArrayList.stream().map(value -> {
                    Assert.isTrue(value instanceof AndroidPackable, "should be android packable");
                    Parcelable parcelable = ((AndroidPackable)value).getParcelable();
                    return PARCEL_ARRAYLIST_KEY_MAP.get(paramKey).convertType(parcelable);
                }).collect(Collectors.toList()));
            return result;
        } else {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "parcelable key:%s not exist", paramKey);
        }
    }
}
