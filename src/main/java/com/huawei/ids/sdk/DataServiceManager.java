/*
 * Process-wide singleton that forwards ORM requests to the content provider at IdsSdk's CE
 * authority and hands key-value contact updates and deletions to cloud builders. setContext must
 * be called before any ORM call. Each of insert, update, delete, queryCount and queryList follows
 * the same path: validate the request, acquire an unstable provider client, call a provider method
 * with the request parcelled under orm_request, close the client, then decode an IdsOrmResult.
 * Failures before or during the call yield a sentinel (0, -1 or an empty list), while an
 * IdsException serialized in the reply is rethrown. updateData and deleteData instead build an
 * EntitiesContactsBuilder operation from the metadata and run it with the stored context.
 */
package com.huawei.ids.sdk;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.IDataServiceCallback;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.builder.EntitiesContactsBuilder;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;
import com.huawei.ids.sdk.orm.bean.IdsOrmResult;
import com.huawei.ids.sdk.orm.bean.operator.IdsOrmMethod;
import com.huawei.ids.sdk.utils.Logger;
import com.huawei.ids.sdk.utils.SecurityUtil;
import com.huawei.intelligence.utils.StringUtils;

import java.util.ArrayList;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data service manager
 *
 */
public class DataServiceManager {
    private static final String TAG = "DataServiceManager";
    /**
     * Written only under the class lock in getInstance; volatile so that a thread reading it
     * outside the lock sees a fully constructed instance.
     */
    private static volatile DataServiceManager sInstance = null; // singleton mode
    /**
     * Set through setContext and shared by all calls; the ORM methods return their failure
     * sentinel while it is null.
     */
    private Context mContext;
    private IBinder mCoreService;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private DataServiceManager() {
    }

    /**
     * Wraps the request as the single Parcelable extra of the provider call, under the key
     * orm_request.
     */
    private Bundle buildOrmRequestBundle(IdsOrmRequest ormRequest) {
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("orm_request", ormRequest);
        return requestBundle;
    }

    /**
     * Shared precondition for all ORM methods: the request and its class type must both be
     * non-null. Each caller turns false into its own sentinel.
     */
    private boolean checkRequestCommonValid(final IdsOrmRequest ormRequest) {
        if (ormRequest == null) {
            Logger.error(TAG, "request is invalid");
            return false;
        }
        if (ormRequest.getClassType() == null) {
            Logger.error(TAG, "request content is invalid");
            return false;
        }
        return true;
    }

    /**
     * get singleton mode instance
     *
     * @return instance
     */
    public static DataServiceManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two racing threads from each creating
        // one.
        if (sInstance == null) {
            synchronized (DataServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new DataServiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns empty when there is no resolver, when the CE URI fails SecurityUtil's check, or when
     * no provider client can be acquired; every caller treats empty as failure.
     */
    private Optional<ContentProviderClient> getProviderClient(final Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Logger.error(TAG, "ContentResolver is null");
            return Optional.empty();
        }
        Uri uri = IdsSdk.getCeAuthority();
        if (!SecurityUtil.isUriValid(uri, context)) {
            return Optional.empty();
        }
        // An unstable client keeps this process alive if the provider process dies; callers must
        // close it after use.
        return Optional.ofNullable(contentResolver.acquireUnstableContentProviderClient(uri));
    }

    /**
     * Throws the IdsException carried as JSON under idsexceptionparams, if there is one; otherwise
     * it returns and the caller goes on to decode the result.
     */
    private void parseIdsException(final Bundle bundle) {
        // Sets this class's loader on the bundle before any read, including the read that
        // IdsOrmResult.fromBundle makes afterwards on the same bundle.
        bundle.setClassLoader(DataServiceManager.class.getClassLoader());
        String exceptionString = bundle.getString("idsexceptionparams");
        if (!StringUtils.isBlank(exceptionString)) {
            IdsException idsException = GsonUtil.getGson().fromJson(
                exceptionString, IdsException.class);
            if (idsException != null) {
                throw idsException;
            }
        }
    }

    /**
     * delete entry
     *
     * @param request orm operator request
     * @return delete count
     */
    public int delete(IdsOrmRequest request) {
        Logger.info(TAG, "delete");
        if (!checkRequestCommonValid(request)) {
            Logger.error(TAG, "delete invalid request!");
            return 0;
        }
        // Delete needs either a value or a select; only the case where both are null is rejected,
        // returning 0 deleted rows.
        if (request.getValue() == null && request.getIdsSelect() == null) {
            Logger.error(TAG, "value and select cannot be both null when update!!");
            return 0;
        }
        if (mContext == null) {
            Logger.error(TAG, "delete mContext is null");
            return 0;
        }
        Bundle resultBundle = null;
        ContentProviderClient client = getProviderClient(mContext)
                .orElse(null);
        if (client == null) {
            Logger.error(TAG, "client is null");
            return 0;
        }
        // The provider method name selects the operation, and the ORM method string goes as the
        // arg. A RemoteException counts as nothing deleted.
        try {
            resultBundle = client.call("ids_orm_local_delete",
                    IdsOrmMethod.DELETE.getOrmMethodString(), buildOrmRequestBundle(request));
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException, failed to delete.");
            return 0;
        } finally {
            // Closed in finally so the client is released whether the call returns or throws.
            client.close();
        }
        if (resultBundle == null) {
            Logger.error(TAG, "delete resultBundle is null");
            return 0;
        }
        // Runs before decoding, so an exception sent by the provider reaches the caller as an
        // unchecked exception instead of a count.
        parseIdsException(resultBundle);
        IdsOrmResult result = IdsOrmResult.fromBundle(resultBundle);
        // A result code of -1 marks a provider-side failure and maps to 0; otherwise the int
        // result is the deleted count.
        if (result.getResultCode() == -1) {
            Logger.error(TAG, "delete resultCode is error!");
            return 0;
        }
        return result.getResultInt();
    }

    /**
     * Copies the five metadata identifiers into a CloudDeleteBuilder and executes it with the
     * stored context. Nothing is executed if the metadata or the callback is null, or if the
     * callback is not an IDataServiceCallback.Stub.
     */
    public void deleteData(KvEntitiesMetadata kvEntitiesMetadata, IDataServiceCallback dataServiceCallback) {
        Logger.debug(TAG, "deleteData");
        if (kvEntitiesMetadata == null || dataServiceCallback == null) {
            Logger.error(TAG, "updateData metadata or dataServiceCallback is null");
            return;
        }
        EntitiesContactsBuilder.CloudDeleteBuilder deleteBuilder = new EntitiesContactsBuilder.CloudDeleteBuilder();
        // The builder takes a Stub, so callbacks of any other implementation are skipped without
        // an error or a log line.
        if (dataServiceCallback instanceof IDataServiceCallback.Stub) {
            Logger.debug(TAG, "deleteData in CloudDeleteBuilder");
            deleteBuilder
                    .setCallingUid(kvEntitiesMetadata.getCallingUid())
                    .setOwnerId(kvEntitiesMetadata.getOwnerId())
                    .setUid(kvEntitiesMetadata.getUid())
                    .setRequestId(kvEntitiesMetadata.getRequestId())
                    .setDevFakeId(kvEntitiesMetadata.getDevFakeId())
                    .setDataServiceCallback((IDataServiceCallback.Stub) dataServiceCallback)
                    .build().execute(mContext);
        }
    }

    /**
     * insert new entry
     *
     * @param request orm operator request
     * @return new entry row id
     */
    public long insert(IdsOrmRequest request) {
        Logger.info(TAG, "insert");
        if (!checkRequestCommonValid(request)) {
            Logger.error(TAG, "insert with invalid request!");
            return -1;
        }
        // Insert requires a value. Every failure path returns -1; success returns the provider's
        // long result.
        if (request.getValue() == null) {
            Logger.error(TAG, "value cannot be null when insert!");
            return -1;
        }
        if (mContext == null) {
            Logger.error(TAG, "insert mContext is null");
            return -1;
        }
        Bundle resultBundle = null;
        ContentProviderClient client = getProviderClient(mContext)
                .orElse(null);
        if (client == null) {
            Logger.error(TAG, "client is null");
            return -1;
        }
        try {
            resultBundle = client.call("ids_orm_local_insert",
                    IdsOrmMethod.INSERT.getOrmMethodString(), buildOrmRequestBundle(request));
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException, failed to insert.");
            return -1;
        } finally {
            client.close();
        }
        if (resultBundle == null) {
            Logger.error(TAG, "insert resultBundle is null");
            return -1;
        }
        parseIdsException(resultBundle);
        IdsOrmResult result = IdsOrmResult.fromBundle(resultBundle);
        if (result.getResultCode() == -1) {
            Logger.error(TAG, "insert resultCode is error!");
            return -1;
        }
        // The long result is what the method's description calls the new entry's row id.
        return result.getResultLong();
    }

    /**
     * query matched entry count
     *
     * @param request orm operator request
     * @return query count
     */
    public int queryCount(IdsOrmRequest request) {
        Logger.debug(TAG, "queryCount");
        if (!checkRequestCommonValid(request)) {
            Logger.error(TAG, "queryList invalid request!");
            return -1;
        }
        // Counting needs a select. Failures return -1, so they can be told apart from a real count
        // of 0.
        if (request.getIdsSelect() == null) {
            Logger.error(TAG, "select cannot be null when queryCount!!");
            return -1;
        }
        if (mContext == null) {
            Logger.error(TAG, "queryCount mContext is null");
            return -1;
        }
        Bundle resultBundle = null;
        ContentProviderClient client = getProviderClient(mContext).orElse(null);
        if (client == null) {
            Logger.error(TAG, "client is null");
            return -1;
        }
        try {
            resultBundle = client.call("ids_orm_local_queryCount",
                    IdsOrmMethod.QUERY_COUNT.getOrmMethodString(), buildOrmRequestBundle(request));
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException, failed to queryCount.");
            return -1;
        } finally {
            client.close();
        }
        if (resultBundle == null) {
            Logger.error(TAG, "queryCount resultBundle is null");
            return -1;
        }
        parseIdsException(resultBundle);
        IdsOrmResult result = IdsOrmResult.fromBundle(resultBundle);
        if (result.getResultCode() == -1) {
            Logger.error(TAG, "queryCount resultCode is error!");
            return -1;
        }
        return result.getResultInt();
    }

    /**
     * query matched entry array
     *
     * @param request orm operator request object
     * @param <T>     return ArrayList type
     * @return query entry array
     */
    public <T extends Parcelable> ArrayList<T> queryList(IdsOrmRequest<T> request) {
        Logger.info(TAG, "queryList");
        // One empty list is shared by every failure path, so callers cannot tell a failure from a
        // query with no matches.
        ArrayList<T> emptyResult = new ArrayList<>();
        if (!checkRequestCommonValid(request)) {
            Logger.error(TAG, "queryList invalid request!");
            return emptyResult;
        }
        if (request.getIdsSelect() == null) {
            Logger.error(TAG, "select cannot be null when queryList!!");
            return emptyResult;
        }
        if (mContext == null) {
            Logger.error(TAG, "queryList mContext is null");
            return emptyResult;
        }
        Bundle resultBundle = null;
        ContentProviderClient client = getProviderClient(mContext).orElse(null);
        if (client == null) {
            Logger.error(TAG, "client is null");
            return emptyResult;
        }
        try {
            resultBundle = client.call("ids_orm_local_queryList",
                    IdsOrmMethod.QUERY_LIST.getOrmMethodString(), buildOrmRequestBundle(request));
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException, failed to queryList.");
            return emptyResult;
        } finally {
            client.close();
        }
        if (resultBundle == null) {
            Logger.error(TAG, "queryList resultBundle is null");
            return emptyResult;
        }
        parseIdsException(resultBundle);
        IdsOrmResult result = IdsOrmResult.fromBundle(resultBundle);
        if (result.getResultCode() == -1) {
            Logger.error(TAG, "queryList resultCode is error!");
            return emptyResult;
        }
        // A null result list falls back to the empty list, so queryList never returns null.
        return result.getResultList() != null ? (ArrayList<T>) result.getResultList() : emptyResult;
    }

    /**
     * Must be called before insert, update, delete or the query methods, which otherwise return
     * their failure value.
     */
    public void setContext(Context context) {
        Logger.debug(TAG, "DataServiceManager setContext");
        mContext = context;
    }

    public void setCoreService(IBinder coreService) {
        Logger.debug(TAG, "DataServiceManager setCoreService");
        mCoreService = coreService;
    }

    /**
     * update entry
     *
     * @param request orm operator request
     * @return update row count
     */
    public int update(IdsOrmRequest request) {
        Logger.info(TAG, "update");
        if (!checkRequestCommonValid(request)) {
            Logger.error(TAG, "update invalid request!");
            return 0;
        }
        // Update requires a value, whereas delete also accepts a select on its own; failures
        // return 0 updated rows.
        if (request.getValue() == null) {
            Logger.error(TAG, "value cannot be null when update!!");
            return 0;
        }
        if (mContext == null) {
            Logger.error(TAG, "update mContext is null");
            return 0;
        }
        Bundle resultBundle = null;
        ContentProviderClient client = getProviderClient(mContext).orElse(null);
        if (client == null) {
            Logger.error(TAG, "client is null");
            return 0;
        }
        try {
            resultBundle = client.call("ids_orm_local_update",
                    IdsOrmMethod.UPDATE.getOrmMethodString(), buildOrmRequestBundle(request));
        } catch (RemoteException e) {
            Logger.error(TAG, "RemoteException, failed to update.");
            return 0;
        } finally {
            client.close();
        }
        if (resultBundle == null) {
            Logger.error(TAG, "update resultBundle is null");
            return 0;
        }
        parseIdsException(resultBundle);
        IdsOrmResult result = IdsOrmResult.fromBundle(resultBundle);
        if (result.getResultCode() == -1) {
            Logger.error(TAG, "update resultCode is error!");
            return 0;
        }
        return result.getResultInt();
    }

    /**
     * Packs data and extension into one JSON object, under the keys contacts and extension, and
     * sends its string form through a CloudUpdateBuilder together with the metadata identifiers.
     * As in deleteData, only a Stub callback leads to execution.
     */
    public void updateData(KvEntitiesMetadata kvEntitiesMetadata, String data, String extension, IDataServiceCallback dataServiceCallback) {
        Logger.debug(TAG, "updateData");
        if (kvEntitiesMetadata == null || dataServiceCallback == null) {
            Logger.error(TAG, "updateData metadata or dataServiceCallback is null");
            return;
        }
        // When data or extension is null, JSONObject.put leaves that key out; for example, data
        // "x" with a null extension gives {"contacts":"x"}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contacts", data);
            jsonObject.put("extension", extension);
        } catch (JSONException e) {
            Logger.error(TAG, "updateData JSONException");
        }
        // Only hash codes are logged, so the contents themselves never reach the log.
        if (data != null) {
            Logger.debug(TAG, "updateData data hashCode: " + data.hashCode());
        }
        if (extension != null) {
            Logger.debug(TAG, "updateData extension hashCode: " + extension.hashCode());
        }
        EntitiesContactsBuilder.CloudUpdateBuilder updateBuilder = new EntitiesContactsBuilder.CloudUpdateBuilder();
        if (dataServiceCallback instanceof IDataServiceCallback.Stub) {
            Logger.debug(TAG, "updateData in CloudUpdateBuilder");
            updateBuilder
                    .setCallingUid(kvEntitiesMetadata.getCallingUid())
                    .setOwnerId(kvEntitiesMetadata.getOwnerId())
                    .setUid(kvEntitiesMetadata.getUid())
                    .setRequestId(kvEntitiesMetadata.getRequestId())
                    .setDevFakeId(kvEntitiesMetadata.getDevFakeId())
                    .setValue(jsonObject.toString(), 0)
                    .setDataServiceCallback((IDataServiceCallback.Stub) dataServiceCallback)
                    .build().execute(mContext);
        }
    }
}
