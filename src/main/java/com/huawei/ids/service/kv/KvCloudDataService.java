/*
 * Serves key-value requests against the store looked up with "cloud" and a data type, and serves
 * binder calls deleteData and updateData with the fixed type "entities_contacts". Delete, query
 * and update first gather metadata, main data with a non-empty data type, and controls stamped
 * with the bundle's "develop_envi". If any is missing they send f.Q(k.g) to the callback and
 * return an error bundle. Delete and update hand a runnable to u.c().g and return f.S, so network,
 * lookup and store results reach the caller only through the callback. Query checks inline, is
 * counted per caller and namespace list, and waits up to five seconds.
 */
package com.huawei.ids.service.kv;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataService;
import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.utils.b0;
import com.huawei.hiai.utils.q;
import com.huawei.hiai.utils.u;
import com.huawei.ids.dao.kv.cloud.hiaia.k;

import galnorix.hiaia.galnorix.galnorix.hiaic.a;
import galnorix.hiaia.galnorix.hiaic.b;
import galnorix.hiaia.galnorix.hiaii.e;
import galnorix.hiaia.galnorix.hiaii.f;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class KvCloudDataService extends IDataService.Stub implements IKvDataService {
    private static final String TAG = "KvCloudDataService";

    /**
     * Seconds handleQuery waits for the store's answer before returning an empty bundle.
     */
    private static final long DEFAULT_TIMEOUT_SECOND = 5;

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long FREQUENCY_TIME_PERIOD_DAY = 24 * 60 * 60 * 1000;

    /**
     * Passed with the one-day period whenever handleQuery builds its counter.
     */
    private static final long FREQUENCY_COUNT_DAILY_LIMIT = 1;

    /**
     * Returns the request's controls, creating default ones from a fresh Builder when none are
     * given, always with the bundle's "develop_envi" merged into the extension JSON. The result is
     * empty only when no IdsRequestData parcel is found. The controls object is changed in place,
     * so the merged JSON travels on to the store.
     */
    private Optional<IdsControls> getIdsControls(Bundle extra) {
        Optional<IdsRequestData> idsRequestDataOptional = b0.b(extra, "idsrequestdata");
        if (!idsRequestDataOptional.isPresent()) {
            return Optional.empty();
        }

        IdsControls idsControls = idsRequestDataOptional.get().getIdsControls();
        if (idsControls == null) {
            idsControls = new IdsControls(new IdsControls.Builder());
            setIdsControlsExtensionJson(idsControls, null, extra.getString("develop_envi"));
        } else {
            setIdsControlsExtensionJson(idsControls, idsControls.getExtensionJson(),
                extra.getString("develop_envi"));
        }
        return Optional.of(idsControls);
    }

    // 检查idsmaindata是否为空和数据类型是否为空
    private Optional<IdsMainData> getIdsMainData(Bundle extra) {
        Optional<IdsRequestData> idsRequestDataOptional = b0.b(extra, "idsrequestdata");
        if (!idsRequestDataOptional.isPresent()) {
            return Optional.empty();
        }

        IdsMainData idsMainData = idsRequestDataOptional.get().getIdsMainData();
        // A blank data type is rejected here because every handler needs it for the store lookup
        // and for the f.S result.
        if (idsMainData == null || TextUtils.isEmpty(idsMainData.getDataType())) {
            return Optional.empty();
        }

        return Optional.of(idsMainData);
    }

    /**
     * The runnable reports a missing network with f.Q(k.f) and a failed lookup with f.Q(k.g)
     * through the callback. Otherwise the store's update receives the callback and its return
     * value is dropped. The returned f.S bundle does not depend on any of these outcomes.
     */
    private Bundle handleUpdate(IdsEntitiesMetadata metadata, IdsMainData idsMainData, IdsControls idsControls,
        IDataServiceCallback callback) {
        HiAILog.i(TAG, "handleUpdate");
        Runnable runnable = () -> {
            // Connectivity is checked when the runnable runs, not when the request is accepted.
            if (!NetworkUtil.isNetworkConnected(q.a())) {
                f.b(callback, f.Q(k.f));
                HiAILog.i(TAG, "updateData network is not connected");
                return;
            }

            Optional<a> optional = b.a("cloud", idsMainData.getDataType());
            if (!optional.isPresent()) {
                HiAILog.e(TAG, "handleUpdate getKvDataDao failed");
                f.b(callback, f.Q(k.g));
                return;
            }
            optional.get().update(metadata, idsMainData, idsControls, callback, null);
        };
        u.c().g(runnable);
        return f.S(idsMainData.getDataType());
    }

    /**
     * Same structure as handleUpdate, but it calls the store's delete.
     */
    private Bundle handleDelete(IdsEntitiesMetadata metadata, IdsMainData idsMainData, IdsControls idsControls,
        IDataServiceCallback callback) {
        HiAILog.i(TAG, "handleDelete");
        Runnable runnable = () -> {
            if (!NetworkUtil.isNetworkConnected(q.a())) {
                f.b(callback, f.Q(k.f));
                HiAILog.d(TAG, "deleteData network is not connected");
                return;
            }
            Optional<a> optional = b.a("cloud", idsMainData.getDataType());
            if (!optional.isPresent()) {
                HiAILog.e(TAG, "handleDelete getKvDataDao failed");
                f.b(callback, f.Q(k.g));
                return;
            }
            optional.get().delete(metadata, idsMainData, idsControls, callback, null);
        };
        u.c().g(runnable);
        return f.S(idsMainData.getDataType());
    }

    /**
     * Unlike the other handlers, all checks run in this method, and each early exit both notifies
     * the callback and returns an empty Bundle. The order is network (k.f), store lookup (k.g),
     * then frequency (k.h), so offline or unknown-type requests never reach the counter.
     */
    private Bundle handleQuery(IdsEntitiesMetadata metadata, IdsMainData idsMainData, IdsControls idsControls,
        IDataServiceCallback callback) {
        HiAILog.d(TAG, "handleQuery");
        if (!NetworkUtil.isNetworkConnected(q.a())) {
            f.b(callback, f.Q(k.f));
            HiAILog.i(TAG, "queryData network is not connected");
            return new Bundle();
        }
        Optional<a> optional = b.a("cloud", idsMainData.getDataType());
        if (!optional.isPresent()) {
            HiAILog.e(TAG, "handleQuery getKvDataDao failed");
            f.b(callback, f.Q(k.g));
            return new Bundle();
        }
        // The counter is keyed by the calling uid plus the namespace list's hash, so the same
        // caller asking for a different namespace list is counted separately. The period is one
        // day and the limit is one.
        e freqCounter = new e(
            getFrequencyKey(metadata.getCallingUid(), idsMainData.getPublicDataNameSpaces()),
            FREQUENCY_TIME_PERIOD_DAY,
            FREQUENCY_COUNT_DAILY_LIMIT
        );

        // A false result stops the query and sends f.Q(k.h) to the callback.
        if (!freqCounter.b()) {
            HiAILog.i(TAG, "query frequency exceed limit");
            f.b(callback, f.Q(k.h));
            return new Bundle();
        }

        // supplyAsync without an executor runs the store query on the common ForkJoinPool, letting
        // this thread wait with a timeout.
        CompletableFuture<IdsResponseData> future = CompletableFuture.supplyAsync(
            () -> optional.get().query(metadata, idsMainData, idsControls, callback, null)
        );

        // The counter is updated after the query starts but before its result is known, so a query
        // that later times out or throws still counts.
        freqCounter.j();

        try {
            // On timeout the future is not cancelled, so the store call can keep running after
            // this method has returned.
            IdsResponseData idsResponseData = future.get(DEFAULT_TIMEOUT_SECOND, TimeUnit.SECONDS);
            return f.P(idsResponseData);
        } catch (InterruptedException exception) {
            HiAILog.e(TAG, "InterruptedException");
        } catch (ExecutionException exception) {
            HiAILog.e(TAG, "ExecutionException");
        } catch (TimeoutException exception) {
            HiAILog.e(TAG, "TimeoutException");
        }
        // Interruption, a store exception and a timeout all end here with an empty Bundle and no
        // message to the callback.
        return new Bundle();
    }

    /**
     * Merges develop_envi into the existing extension JSON, or into a new object when there is
     * none, and writes the result back. Example: {"a":1} with "test" becomes
     * {"a":1,"develop_envi":"test"}. A null develop_envi removes the key, as org.json's put does
     * with null. Text that is not valid JSON is logged and the controls keep their old extension.
     */
    private void setIdsControlsExtensionJson(IdsControls idsControls, String extensionJson, String develop_envi) {
        JSONObject outerJson = null;
        try {
            if (extensionJson == null || TextUtils.isEmpty(extensionJson)) {
                outerJson = new JSONObject();
            } else {
                outerJson = new JSONObject(extensionJson);
            }
            outerJson.put("develop_envi", develop_envi);
            idsControls.setExtensionJson(outerJson.toString());
        } catch (JSONException e) {
            HiAILog.d(TAG, "JSONException:" + extensionJson);
        }
    }

    private boolean isEnableUploads() {
        com.huawei.hiai.hiaid.hiaic.a engine = com.huawei.hiai.hiaid.hiaic.a.d(q.a());
        if (!engine.a()) {
            HiAILog.i(TAG, "isEnableUpload getAiEngineCenter is not open");
            return true;
        }
        return false;
    }

    /**
     * Example: uid "1000" with a null list gives "1000". An empty list hashes to 1 under
     * List.hashCode, giving "10001". A negative hash gives a key such as "1000-42". Lists with
     * equal hash codes share a counter.
     */
    private String getFrequencyKey(String callingUid, List<IdsMainData.PublicDataNameSpace> nameSpaceList) {
        if (nameSpaceList == null) {
            return callingUid;
        }
        return callingUid + nameSpaceList.hashCode();
    }

    @Override
    public Bundle delete(Bundle extra) {
        HiAILog.i(TAG, "delete");
        if (extra == null) {
            return f.L("error_datatype");
        }
        // All three parts and the "idsrequestcallback" binder are read before anything is checked,
        // so a missing part can still be reported on the callback with k.g.
        Optional<IdsEntitiesMetadata> metadataOptional = b0.b(extra, "idsentitiesmetadata");
        Optional<IdsMainData> idsMainDataOptional = getIdsMainData(extra);
        Optional<IdsControls> idsControlsOptional = getIdsControls(extra);
        IDataServiceCallback callback = IDataServiceCallback.Stub.asInterface(
            extra.getBinder("idsrequestcallback")
        );
        if (metadataOptional.isPresent() && idsMainDataOptional.isPresent() && idsControlsOptional.isPresent()) {
            return handleDelete(metadataOptional.get(), idsMainDataOptional.get(),
                idsControlsOptional.get(), callback);
        }

        HiAILog.e(TAG, "delete, metadata, idsControls or idsMainData is null");
        f.b(callback, f.Q(k.g));
        return f.L("error_datatype");
    }

    @Override
    public void deleteData(IdsEntitiesMetadata metadata, IDataServiceCallback callback) {
        HiAILog.d(TAG, "deleteData");
        Runnable runnable = () -> {
            if (!NetworkUtil.isNetworkConnected(q.a())) {
                f.b(callback, f.Q(k.f));
                HiAILog.d(TAG, "deleteData network is not connected");
                return;
            }

            Optional<a> optional = b.a("cloud","entities_contacts");
            if (!optional.isPresent()) {
                HiAILog.e(TAG, "deleteData getKvDataDao failed");
                f.b(callback, f.Q(k.g));
                return;
            }
            IdsMainData idsMainData = new IdsMainData();
            IdsControls idsControls = null;
            optional.get().delete(metadata, idsMainData, idsControls, callback, null);
        };
        u.c().g(runnable);
    }

    @Override
    public Bundle insert(Bundle extra) {
        HiAILog.i(TAG, "insert");
        return f.J("error_datatype", extra);
    }

    @Override
    public Bundle query(Bundle extra) {
        HiAILog.i(TAG, "query");
        if (extra == null) {
            return f.L("error_datatype");
        }
        Optional<IdsEntitiesMetadata> metadataOptional = b0.b(extra, "idsentitiesmetadata");
        Optional<IdsMainData> idsMainDataOptional = getIdsMainData(extra);
        Optional<IdsControls> idsControlsOptional = getIdsControls(extra);
        IDataServiceCallback callback = IDataServiceCallback.Stub.asInterface(
            extra.getBinder("idsrequestcallback")
        );
        // Validation matches delete and update, but handleQuery's bundle carries the store's
        // converted response or an empty Bundle, not f.S.
        if (metadataOptional.isPresent() && idsMainDataOptional.isPresent() && idsControlsOptional.isPresent()) {
            return handleQuery(metadataOptional.get(), idsMainDataOptional.get(),
                    idsControlsOptional.get(), callback);
        }

        HiAILog.e(TAG, "query metadata, idsControls or idsMainData is null");
        f.b(callback, f.Q(k.g));
        return f.L("error_datatype");
    }

    @Override
    public Bundle update(Bundle extra) {
        HiAILog.i(TAG, "update");
        if (extra == null) {
            return f.L("error_datatype");
        }
        Optional<IdsEntitiesMetadata> metadataOptional = b0.b(extra, "idsentitiesmetadata");
        Optional<IdsMainData> idsMainDataOptional = getIdsMainData(extra);
        Optional<IdsControls> idsControlsOptional = getIdsControls(extra);
        IDataServiceCallback callback = IDataServiceCallback.Stub.asInterface(
            extra.getBinder("idsrequestcallback")
        );
        if (metadataOptional.isPresent() && idsMainDataOptional.isPresent()
                && idsControlsOptional.isPresent()) {
            return handleUpdate(metadataOptional.get(), idsMainDataOptional.get(),
                idsControlsOptional.get(), callback);
        }
        HiAILog.e(TAG, "update, metadata, idsControls or idsMainData is null");
        f.b(callback, f.Q(k.g));
        return f.L("error_datatype");
    }

    @Override
    public void updateData(IdsEntitiesMetadata metadata, String contacts, String extension,
        IDataServiceCallback callback) {
        HiAILog.d(TAG, "updateData");
        Runnable runnable = () -> {
            if (!NetworkUtil.isNetworkConnected(q.a())) {
                f.b(callback, f.Q(k.f));
                HiAILog.i(TAG, "updateData network is not connected");
                return;
            }

            Optional<a> optional = b.a("cloud","entities_contacts");
            if (!optional.isPresent()) {
                HiAILog.e(TAG, "updateData getKvDataDao failed");
                f.b(callback, f.Q(k.g));
                return;
            }

            IdsMainData.IdsDataValues values = new IdsMainData.IdsDataValues();

            try {
                JSONObject outerJson = new JSONObject();
                outerJson.put("contacts", contacts);
                outerJson.put("extension", extension);
                values.setValue(outerJson.toString());
                IdsMainData idsMainData = new IdsMainData();
                idsMainData.setIdsDataValues(values);
                optional.get().update(metadata, idsMainData, null, callback, null);
            } catch (JSONException e) {
                HiAILog.e(TAG, "KV updateData cloud json error");
                f.b(callback, f.Q(k.g));
            }
        };
        u.c().g(runnable);
    }
}
