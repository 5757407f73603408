/*
 * Exposes the IDS data service as an Android ContentProvider. Each query, insert, update, delete
 * and ids-prefixed call is forwarded to the IResolver from IdsEnvInitUtil, after the incoming URI
 * is rewritten into an internal content URI. Subclasses steer that target through getProtectLevel,
 * together with the plugin check in getIdsUri. Writes that change at least one row send change
 * notifications through notifyImpl, which subclasses may narrow to per-key URIs. Calls go through
 * callIds, which detects old-architecture requests, converts them through BeanConverter and turns
 * an IdsException into an error Bundle shaped for the method kind. onCreate runs
 * IdsEnvInitUtil.init before any request reaches the resolver.
 */
package com.huawei.ids.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hiai.hiaie.provider.ProviderOperationFactory;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.hiai.utils.ParamUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.ids.adapter.BeanConverter;
import com.huawei.ids.adapter.IdsMethod;
import com.huawei.ids.adapter.MethodAdapter;
import com.huawei.ids.core.data.common.ICrossPlatform;
import com.huawei.ids.core.data.provider.ControllerFactory;
import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.local.database.AndroidColumnValues;
import com.huawei.ids.core.local.database.AndroidRowValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.local.provider.AndroidResolver;
import com.huawei.ids.core.local.provider.AndroidUri;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.ids.core.local.provider.IUri;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.Packable;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.IdsKvResponseDataBatch;
import com.huawei.ids.util.IdsEnvInitUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * 引擎provider适配
 */
public abstract class AbsAiEngineProvider extends ContentProvider {
    /**
     * Substring that marks a method name as an old batch call in getIdsMethod.
     */
    private static final String BATCH_METHOD = "Batch";

    /**
     * ContentValues key whose value is appended to the notified URI for keyed tables.
     */
    private static final String NOTIFY_KEY = "key";

    /**
     * Bundle key set to -1 when an old ORM call fails with IdsException.
     */
    private static final String ORM_RESULT_CODE = "resultCode";

    /**
     * Substring that marks a method name as an old ORM call; it is checked after BATCH_METHOD.
     */
    private static final String ORM_METHOD = "orm";

    /**
     * Authority prefix, joined with one of the four provider names below to form the target
     * authority.
     */
    private static final String IDS_CORE_PROVIDER_PREFIX = "com.huawei.hiai.provider.";

    private static final String IDS_CORE_PROVIDER_DE = "idsDeProvider";

    private static final String IDS_CORE_PROVIDER_CE = "idsCeProvider";

    private static final String IDS_CORE_PLUGIN_PROVIDER_DE = "idsPluginDeProvider";

    private static final String IDS_CORE_PLUGIN_PROVIDER_CE = "idsPluginCeProvider";

    private static final String TAG = "AbsAiEngineProvider";

    /**
     * Returns the subclass's protection level. Only the exact value CE switches getIdsUri to the
     * CE provider names; every other value keeps the DE names.
     */
    abstract String getProtectLevel();

    /**
     * 获取对应的ids uri
     *
     * @param uriStr uriStr
     * @return 对应的ids uri
     */
    private IUri getIdsUri(String uriStr) {
        // Starts from the DE names; the ECE and SECE levels also stay here, since only CE is
        // matched.
        String provider = IDS_CORE_PROVIDER_DE;
        String pluginProvider = IDS_CORE_PLUGIN_PROVIDER_DE;
        if ("CE".equals(getProtectLevel())) {
            provider = IDS_CORE_PROVIDER_CE;
            pluginProvider = IDS_CORE_PLUGIN_PROVIDER_CE;
        }
        // Prefers the plugin provider and falls back to the core provider when IdsEnvInitUtil
        // reports no plugin installed.
        String targetProvider = pluginProvider;
        if (!IdsEnvInitUtil.isPluginInstalled()) {
            targetProvider = provider;
        }
        return Container.getCurrent().getComponent(IUri.class).parse("content://" + IDS_CORE_PROVIDER_PREFIX
            + targetProvider + File.separator + uriStr);
    }

    /**
     * Looked up on every call; this provider caches no resolver.
     */
    private IResolver getResolver() {
        return IdsEnvInitUtil.getResolver();
    }

    private RowValues queryRows(
        IUri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder) {
        return getResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private Integer deleteRows(IUri uri, String selection, String[] selectionArgs) {
        return getResolver().delete(uri, selection, selectionArgs);
    }

    private Integer updateRows(IUri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Wraps the Android ContentValues in AndroidColumnValues so they fit the IResolver
        // interface; insertRow does the same.
        return getResolver().update(uri, new AndroidColumnValues(values), selection, selectionArgs);
    }

    private Integer insertRow(IUri uri, ContentValues values) {
        return getResolver().insert(uri, new AndroidColumnValues(values));
    }

    private Bundle callResolver(IUri uri, String method, String arg, Bundle extras) {
        // The cast relies on callIds having asserted beforehand that the resolver is an
        // AndroidResolver.
        return ((AndroidResolver) getResolver()).call(uri, method, arg, extras);
    }

    private void notifyKeyUri(Uri uri, @Nullable String[] selectionArgs, @Nullable ContentValues values) {
        if (selectionArgs == null) {
            if (values == null) {
                getContext().getContentResolver().notifyChange(uri, null);
            } else {
                Uri newUri = Uri.parse(uri.toString() + File.separator + values.get(NOTIFY_KEY));
                getContext().getContentResolver().notifyChange(newUri, null);
            }
            return;
        }
        Uri newUri = Uri.parse(uri.toString() + File.separator + selectionArgs[0]);
        getContext().getContentResolver().notifyChange(newUri, null);
    }

    private Bundle callIds(
        @NonNull String method,
        @Nullable String arg,
        @Nullable Bundle extras) {
        // Without extras there is nothing to route, so an empty Bundle is returned and the
        // resolver is never called.
        if (extras == null) {
            Logger.error(TAG, "call bundle is null");
            return new Bundle();
        }
        // Runs first because it sets the class loader and may rewrite Parcelable values in extras,
        // which the later steps read.
        boolean isCallFromOldArch = isCallFromOldArch(extras);
        if (isCallFromOldArch) {
            BeanConverter.convertPublicData(extras);
        }
        Params params = new AndroidParams(extras);
        BeanConverter.convertCallback(params, isCallFromOldArch);
        // Guards the AndroidResolver cast in callResolver.
        Assert.isTrue(getResolver() instanceof AndroidResolver, "should be android resolver");
        IUri uri = getIdsUri("");
        // The method may be renamed from its KV or standard form. The converted name drives both
        // the resolver call and the error format chosen by getIdsMethod.
        String convertMethod = MethodAdapter.convertKvAndStandardMethod(method, arg, extras);
        IdsMethod idsMethod = getIdsMethod(convertMethod);
        // An IdsException becomes an error Bundle, and a null result becomes an empty Bundle.
        Bundle response = catchExcAndReturn(() -> callResolver(uri, convertMethod, arg, extras), idsMethod)
            .orElse(new Bundle());
        // Cross-platform callers always get a converted response, with JSON strings in place of
        // the two response Parcelables, whether or not the request was old-architecture.
        if (Container.getCurrent().getComponent(ICrossPlatform.class).isCrossPlatform(params.getString("access_from"))) {
            BeanConverter.convertResponse(response, idsMethod);
            handleCrossPlatformConvert(response, "idscommonresponsedata");
            handleCrossPlatformConvert(response, "idsresponsedata");
            return response;
        }
        if (isCallFromOldArch) {
            BeanConverter.convertResponse(response, idsMethod);
        }
        return response;
    }

    private void handleCrossPlatformConvert(Bundle response, String key) {
        Parcelable parcelable = response.getParcelable(key);
        if (parcelable == null) {
            Logger.info(TAG, "response is null ");
            return;
        }
        // Overwrites the Parcelable with its JSON form under the same key; a Gson failure here
        // propagates out of call as IdsException.
        response.putString(key, GsonUtil.parseObjectToStr(parcelable));
    }

    /**
     * Detects old-architecture requests and normalizes them. The ids_standard_request key marks
     * one outright; otherwise every Parcelable value that is not Packable is converted in place,
     * and finding one marks the request as old. The class loader is set first so that Bundle.get
     * can unmarshal this app's Parcelable classes.
     */
    private boolean isCallFromOldArch(Bundle extras) {
        extras.setClassLoader(getClass().getClassLoader());
        Set<String> keySet = extras.keySet();
        if (keySet.contains("ids_standard_request")) {
            return true;
        }
        boolean isOldArch = false;
        for (String key : keySet) {
            Object object = extras.get(key);
            if (object instanceof Parcelable && !(object instanceof Packable)) {
                extras.putParcelable(key, BeanConverter.convertParcelable((Parcelable) object, key));
                isOldArch = true;
            }
        }
        return isOldArch;
    }

    /**
     * Classifies the converted method name to pick the error format. Controller lookups come
     * first, and an IdsException from them counts as false; then name substrings decide, with
     * Batch checked before orm. Example: a name containing both Batch and orm, unknown to both
     * controller checks, yields OLD_BATCH_CALL.
     */
    private IdsMethod getIdsMethod(String method) {
        if (catchExcAndLog(() -> ControllerFactory.isNewArchController(method)).orElse(Boolean.FALSE)) {
            return IdsMethod.NEW_ARCH_CALL;
        }
        if (catchExcAndLog(() -> ControllerFactory.isStandardRequestController(method)).orElse(Boolean.FALSE)) {
            return IdsMethod.NEW_STANDARD_CALL;
        }
        if (method.contains(BATCH_METHOD)) {
            return IdsMethod.OLD_BATCH_CALL;
        }
        if (method.contains(ORM_METHOD)) {
            return IdsMethod.OLD_ORM_CALL;
        }
        return IdsMethod.OLD_ARCH_CALL;
    }

    /**
     * Runs the supplier and maps a null result or an IdsException to an empty Optional, logging
     * the status code; other exceptions are not caught and reach the caller.
     */
    private <T> Optional<T> catchExcAndLog(Supplier<T> runnable) {
        try {
            return Optional.ofNullable(runnable.get());
        } catch (IdsException e) {
            Logger.error(TAG, "ids exception:%s,%s", e.getStatusCode().toString(), e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Works like catchExcAndLog, but an IdsException becomes a Bundle. That Bundle carries the
     * exception as JSON under idsexceptionparams plus a status entry in the shape expected for
     * deBundleMethod.
     */
    private Optional<Bundle> catchExcAndReturn(Supplier<Bundle> runnable, IdsMethod deBundleMethod) {
        try {
            return Optional.ofNullable(runnable.get());
        } catch (IdsException e) {
            Logger.error(TAG, "ids exception:%s,%s", e.getStatusCode().toString(), e.getMessage());
            Bundle resultBundle = new Bundle();
            resultBundle.putString("idsexceptionparams", GsonUtil.getGson().toJson(e));
            switch (deBundleMethod) {
                case NEW_ARCH_CALL:
                    resultBundle.putParcelable("idscommonresponsedata", new IdsCommonResponseData(e.getStatusCode()));
                    break;
                case OLD_BATCH_CALL:
                    resultBundle.putParcelable("idsresponsedatabatch", new IdsKvResponseDataBatch(e.getStatusCode()));
                    break;
                case OLD_ORM_CALL:
                    // ORM callers receive only a numeric code, with -1 marking failure.
                    resultBundle.putInt(ORM_RESULT_CODE, -1);
                    break;
                case NEW_STANDARD_CALL:
                    IdsResponse response = new IdsResponse(e.getStatusCode().getCode(), e.getStatusCode().getMessage());
                    // Standard calls receive the error response as a JSON string rather than a
                    // Parcelable.
                    resultBundle.putString("ids_standard_response", GsonUtil.parseObjectToStr(response));
                    break;
                case OLD_ARCH_CALL:
                default:
                    // Old-architecture calls, and any unmatched kind, fall back to the KV response
                    // Parcelable.
                    resultBundle.putParcelable("idsresponsedata", new IdsKvResponseData(e.getStatusCode()));
            }
            return Optional.of(resultBundle);
        }
    }

    /**
     * call
     *
     * @param method method
     * @param arg arg
     * @param extras extras
     * @return 执行结果
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Logger.info(TAG, "call method:%s", method);
        // TextUtils.isEmpty also covers null; extras are cleared before the empty Bundle is
        // returned.
        if (TextUtils.isEmpty(method)) {
            Logger.error(TAG, "call empty method name");
            ParamUtil2.clearBundle(extras);
            return new Bundle();
        }
        // Only names starting with ids reach the IDS resolver; all others go to callExtension,
        // which subclasses may override.
        if (method.startsWith("ids")) {
            return callIds(method, arg, extras);
        } else {
            return callExtension(new ProviderOperationFactory(), method, arg, extras);
        }
    }

    /**
     * callExtension
     *
     * @param factory factory
     * @param method method
     * @param arg arg
     * @param extras extras
     * @return 结果
     */
    Bundle callExtension(
        ProviderOperationFactory factory,
        String method,
        String arg,
        Bundle extras) {
        // Default handling of non-ids methods: extras are cleared and an empty Bundle is returned.
        ParamUtil2.clearBundle(extras);
        return new Bundle();
    }

    /**
     * delete
     *
     * @param uri uri
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @return 删除的row数
     */
    @Override
    public int delete(
        @NonNull Uri uri,
        @Nullable String selection,
        @Nullable String[] selectionArgs) {
        // Only the table name of the incoming URI is kept; it is reattached to the internal
        // provider authority.
        AndroidUri androidUri = new AndroidUri(uri);
        String tableName = androidUri.getTableName();
        IUri contentUri = getIdsUri(tableName);
        // An IdsException or a null count yields 0, and then no notification is sent.
        int rowNum = catchExcAndLog(() -> deleteRows(contentUri, selection, selectionArgs)).orElse(0);
        if (rowNum > 0) {
            notifyImpl(tableName, uri, selectionArgs, null);
        }
        return rowNum;
    }

    /**
     * getType
     *
     * @param uri uri
     * @return uri类型
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * insert
     *
     * @param uri uri
     * @param values  values
     * @return insert is success uri
     */
    @Nullable
    @Override
    public Uri insert(
        @NonNull Uri uri,
        @Nullable ContentValues values) {
        AndroidUri androidUri = new AndroidUri(uri);
        String tableName = androidUri.getTableName();
        IUri contentUri = getIdsUri(tableName);
        int rowNum = catchExcAndLog(() -> insertRow(contentUri, values)).orElse(0);
        if (rowNum > 0) {
            notifyImpl(tableName, uri, null, values);
            return ContentUris.withAppendedId(uri, rowNum);
        }

        return null;
    }

    /**
     * notifyImpl
     *
     * @param tableName tableName
     * @param uri uri
     * @param selectionArgs selectionArgs
     * @param values values
     */
    protected void notifyImpl(
        String tableName,
        Uri uri,
        @Nullable String[] selectionArgs,
        @Nullable ContentValues values) {
        Logger.info(TAG, "notifyUri");
        // The tables t_entities_common and databus notify a per-key URI through notifyKeyUri; all
        // other tables notify the request URI as given.
        switch (tableName) {
            case "t_entities_common":
            case "databus":
                notifyKeyUri(uri, selectionArgs, values);
                break;
            default:
                getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public boolean onCreate() {
        // The context is stored in AppContextHolder before IdsEnvInitUtil.init runs; returning
        // true reports a successful start.
        AppContextHolder.setSystemContext(getContext());
        IdsEnvInitUtil.init(getContext());
        return true;
    }

    /**
     * query
     *
     * @param uri uri
     * @param projection projection
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param sortOrder sortOrder
     * @return 数据库Cursor
     */
    @Nullable
    @Override
    public Cursor query(
        @NonNull Uri uri,
        @Nullable String[] projection,
        @Nullable String selection,
        @Nullable String[] selectionArgs,
        @Nullable String sortOrder) {
        AndroidUri androidUri = new AndroidUri(uri);
        IUri contentUri = getIdsUri(androidUri.getTableName());
        RowValues rowValues =
            catchExcAndLog(() -> queryRows(contentUri, projection, selection, selectionArgs, sortOrder)).orElse(null);
        // The assert requires an AndroidRowValues before its Cursor is unwrapped; a null from a
        // failed query does not satisfy the instanceof check.
        Assert.isTrue(rowValues instanceof AndroidRowValues, "should be android row values");
        return ((AndroidRowValues) rowValues).getCursor();
    }

    /**
     * update
     *
     * @param uri uri
     * @param values values
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @return 更新的row数
     */
    @Override
    public int update(
        @NonNull Uri uri,
        @Nullable ContentValues values,
        @Nullable String selection,
        @Nullable String[] selectionArgs) {
        AndroidUri androidUri = new AndroidUri(uri);
        String tableName = androidUri.getTableName();
        IUri contentUri = getIdsUri(tableName);
        // Notification uses the original URI; for keyed tables, selectionArgs take precedence over
        // values when choosing the key.
        int rowNum = catchExcAndLog(() -> updateRows(contentUri, values, selection, selectionArgs)).orElse(0);
        if (rowNum > 0) {
            notifyImpl(tableName, uri, selectionArgs, values);
        }
        return rowNum;
    }
}
