/*
 * Adapts twelve IDdsDataService operations to DdsManager, each through the same four steps.
 * getDdsData unpacks the IdsDdsCommonData held in the bundle into a new a; if that fails, the
 * caller returns the bundle from hiaii.f.i() without calling DdsManager. Otherwise the matching
 * DdsManager method runs on that object and reportResult passes its store id and outcome to f.d or
 * f.c. The response is then turned into the returned bundle by hiaii.f.n. No state is kept between
 * calls.
 */
package com.huawei.ids.service.dds;

import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsDdsCommonData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.b0;
import com.huawei.ids.dds.DdsManager;
import com.huawei.ids.dds.hiaia.a;

import galnorix.hiaia.galnorix.hiaie.f;

import java.util.Optional;

import org.json.JSONException;

/**
 * Dds data service that forwards requests to DdsManager and reports the results.
 *
 */
public class DdsLocalDataService implements IDdsDataService {
    private static final String TAG = "DdsLocalDataService";

    /**
     * A null bundle and a bundle without the idsddscommondata entry both give empty. The store id
     * goes to d and the values to e on a fresh a, so each request gets its own object.
     */
    private Optional<a> getDdsData(Bundle bundleData) {
        if (bundleData == null) {
            HiAILog.e(TAG, "bundle is null");
            return Optional.empty();
        }
        Optional<IdsDdsCommonData> idsDdsCommonDataOptional =
            b0.b(bundleData, "idsddscommondata");
        if (!idsDdsCommonDataOptional.isPresent()) {
            HiAILog.e(TAG, "idsDdsCommonData not present");
            return Optional.empty();
        }
        a data = new a();
        data.d(idsDdsCommonDataOptional.get().getStoreId());
        data.e(idsDdsCommonDataOptional.get().getValues());
        return Optional.of(data);
    }

    /**
     * Return code 0 sends only the store id to f.d; any other code also passes the response
     * description to f.c. A JSONException is logged and swallowed, so a reporting failure of that
     * kind does not change the bundle the caller gets.
     */
    private void reportResult(String storeId, IdsCommonResponseData response) {
        try {
            if (response.getRetCode() == 0) {
                f.d(storeId);
            } else {
                f.c(storeId, response.getDescription());
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "report JSONException");
        }
    }

    @Override
    public Bundle batchDelete(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            // Invalid input returns here without calling DdsManager or reportResult.
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().batchDelete(ddsDataOptional.get());
        // The value of a() on the request object is what reportResult receives as the store id;
        // the report runs before the response is wrapped.
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle batchPut(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        // ddsDataOptional.get() returns the same object each time, so DdsManager and the report
        // see one request.
        IdsCommonResponseData response = DdsManager.getInstance().batchPut(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle close(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().close(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle delete(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        // delete and batchDelete differ only in the DdsManager method called; the unpacked request
        // carries the same store id and values.
        IdsCommonResponseData response = DdsManager.getInstance().delete(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle deleteDb(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().deleteDb(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle get(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        // Reads are reported too, so a failed lookup's description reaches f.c just as a failed
        // put's does.
        IdsCommonResponseData response = DdsManager.getInstance().get(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle getEntries(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().getEntries(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle open(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        // The response object goes both to reportResult and to hiaii.f.n, so it is wrapped after
        // reporting has read its code and description.
        IdsCommonResponseData response = DdsManager.getInstance().open(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle put(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().put(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle setSyncRange(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().setSyncRange(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle subscribe(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        IdsCommonResponseData response = DdsManager.getInstance().subscribe(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }

    @Override
    public Bundle sync(Bundle bundle) {
        Optional<a> ddsDataOptional = getDdsData(bundle);
        if (!ddsDataOptional.isPresent()) {
            return galnorix.hiaia.galnorix.hiaii.f.i();
        }
        // As in every method here, getDdsData runs once, and the returned bundle comes only from
        // the DdsManager response or the hiaii.f.i() fallback.
        IdsCommonResponseData response = DdsManager.getInstance().sync(ddsDataOptional.get());
        reportResult(ddsDataOptional.get().a(), response);
        return galnorix.hiaia.galnorix.hiaii.f.n(response);
    }
}
