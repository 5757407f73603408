/*
 * Records mobile-download resource entries per calling package through a content provider URI, on
 * top of BaseKvLocalDataDao. insert stamps the caller's package name into the entity keys,
 * getSelection and getSelectionArgs add a matching packageName filter, and inserts and deletes
 * both require a domain. The caller's package comes from the metadata when the binder caller's uid
 * owns it, or from the calling pid when the metadata has none. Each row is read back as the string
 * res_id&domain&packageName, which checkIdsDataIsEqual compares with the incoming value plus the
 * caller's package. queryAll reads every row without the package filter.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsMainData.IdsDataValues;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.q;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.galnorix.galnorix.a;
import galnorix.hiaia.galnorix.hiaii.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesSupportMobileDownloadDao extends BaseKvLocalDataDao {

    /**
     * One entry, "DE", set in the static initializer; getUri and queryAll resolve through it.
     */
    private static final Map<String, Uri> URI_MAP = new HashMap(1);

    @Override
    public boolean checkIdsDataIsEqual(IdsResponseData idsResponseData, IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData) {
        HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "checkIdsDataIsEqual");
        // Null arguments or no stored rows mean not equal.
        if (idsResponseData == null || idsMainData == null) {
            return false;
        }
        List<IdsDataValues> idsDataValues = idsResponseData.getIdsDataValues();
        if (idsDataValues == null || idsDataValues.isEmpty()) {
            return false;
        }
        // If the caller's package can't be resolved, nothing is treated as equal.
        Optional<String> packageName = getPackageName(idsEntitiesMetadata);
        if (!packageName.isPresent()) {
            HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "get packageName failed");
            return false;
        }
        // Stored values carry the owning package name as their last segment
        for (IdsDataValues storedValues : idsDataValues) {
            // The incoming value is expected as res_id&domain; e.g. "r1&d1" from package "com.x"
            // matches a stored "r1&d1&com.x" but not "r1&d1&com.y", and the first match returns
            // true.
            if (storedValues.getValue().equals(idsMainData.getIdsDataValues().getValue() + "&" + packageName.get())) {
                HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "same data");
                return true;
            }
        }
        return false;
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData idsMainData, Cursor cursor) {
        HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "handleQueryResult called");
        ArrayList arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            IdsDataValues idsDataValues = new IdsDataValues();
            // Columns are joined with "&" in the order res_id, domain, packageName; a null column
            // appears as "null" through string concatenation.
            idsDataValues.setValue(cursor.getString(cursor.getColumnIndex("res_id")) + "&" + cursor.getString(cursor.getColumnIndex("domain")) + "&" + cursor.getString(cursor.getColumnIndex("packageName")));
            arrayList.add(idsDataValues);
        }
        return f.U(idsMainData.getDataType(), arrayList);
    }

    @Override
    public long insert(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData, IdsControls idsControls, IDataServiceCallback iDataServiceCallback, String str) {
        HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "insert called");
        // Each rejection returns -1: no main data, an unresolved caller package, or a missing or
        // empty domain key.
        if (idsMainData == null) {
            return -1;
        }
        Optional<String> packageName = getPackageName(idsEntitiesMetadata);
        if (!packageName.isPresent()) {
            HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "get packageName failed");
            return -1;
        } else if (idsMainData.getEntitiesKeys() == null || TextUtils.isEmpty(idsMainData.getEntitiesKeys().get("domain"))) {
            HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "insert domain can not be empty");
            return -1;
        } else {
            // Writes the resolved caller package into the caller's own key map, replacing any
            // packageName it supplied, so the inserted data always carries the caller's package.
            idsMainData.getEntitiesKeys().put("packageName", packageName.get());
            return super.insert(idsEntitiesMetadata, idsMainData, idsControls, iDataServiceCallback, str);
        }
    }

    @Override
    public IdsResponseData queryAll() {
        HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "query All");
        // Always uses the "DE" URI and passes no selection, so rows of every package come back,
        // unlike the filter built by getSelection.
        Uri uri = getUri("DE");
        if (uri == null) {
            HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "get uri is null");
            // A missing URI gives the f.N result and a null cursor gives the f.R result, both
            // under this table's data type.
            return f.N("t_entities_support_mobile_download");
        }
        Cursor query = q.a().getContentResolver().query(uri, null, null, null, null);
        if (query == null) {
            HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "queryAll cursor is null");
            return f.R("t_entities_support_mobile_download");
        }
        // A fresh IdsMainData carrying only the data type is enough, since handleQueryResult reads
        // nothing else from it.
        IdsMainData idsMainData = new IdsMainData();
        idsMainData.setDataType("t_entities_support_mobile_download");
        IdsResponseData handleQueryResult = handleQueryResult(idsMainData, query);
        // The cursor is closed only after handleQueryResult has consumed it.
        closeCursor(query);
        return handleQueryResult;
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsMainData, IdsControls idsControls) {
        HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "get content values");
        ContentValues contentValues = new ContentValues();
        Map<String, String> entitiesKeys = idsMainData.getEntitiesKeys();
        // Only entity keys become columns; the IdsDataValues are not read, so no value or version
        // column is written.
        if (entitiesKeys == null || entitiesKeys.isEmpty()) {
            return Optional.empty();
        }
        for (Map.Entry<String, String> entry : entitiesKeys.entrySet()) {
            // Keys with empty values are skipped; e.g. {domain=d1, res_id=} yields only the domain
            // column.
            if (!TextUtils.isEmpty(entry.getValue())) {
                contentValues.put(entry.getKey(), entry.getValue());
            }
        }
        return Optional.of(contentValues);
    }

    @Override
    Optional<a> getDeleteMethodData(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData, IdsControls idsControls) {
        // A delete needs the keys checked by isContainKeys and a non-empty domain; otherwise it
        // returns empty, logging only the missing-domain case.
        if (!isContainKeys(idsMainData)) {
            return Optional.empty();
        }
        if (!TextUtils.isEmpty(idsMainData.getEntitiesKeys().get("domain"))) {
            return super.getDeleteMethodData(idsEntitiesMetadata, idsMainData, idsControls);
        }
        HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "delete domain can not be empty");
        return Optional.empty();
    }

    @Override
    Optional<String> getSelection(IdsMainData idsMainData) {
        Optional<String> selection = super.getSelection(idsMainData);
        // Appends one placeholder for the caller's package; getSelectionArgs appends the matching
        // argument at the end, so both must keep the same count and order.
        return !selection.isPresent() ? Optional.empty() : Optional.of(selection.get() + " and packageName = ?");
    }

    @Override
    Optional<String[]> getSelectionArgs(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData) {
        Optional<String[]> selectionArgs = super.getSelectionArgs(idsEntitiesMetadata, idsMainData);
        if (!selectionArgs.isPresent()) {
            return Optional.empty();
        }
        String[] strArr = selectionArgs.get();
        Optional<String> packageName = getPackageName(idsEntitiesMetadata);
        if (!packageName.isPresent()) {
            HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "get packageName failed");
            return Optional.empty();
        }
        // Append the calling package as the argument for the extra packageName filter
        String[] copyOf = Arrays.copyOf(strArr, strArr.length + 1);
        copyOf[strArr.length] = packageName.get();
        return Optional.of(copyOf);
    }

    @Override
    Uri getUri(String str) {
        // Null or empty keys map to "DE"; any other unregistered key yields null.
        if (TextUtils.isEmpty(str)) {
            return URI_MAP.get("DE");
        }
        return URI_MAP.get(str);
    }

    private Optional<String> getPackageName(IdsEntitiesMetadata idsEntitiesMetadata) {
        // Without a calling package in the metadata, it falls back to the first package of the
        // binder caller's pid; a supplied package is accepted only when it belongs to the binder
        // caller's uid.
        if (idsEntitiesMetadata == null || idsEntitiesMetadata.getCallingPackage() == null) {
            HiAILog.i("KvLocalEntitiesSupportMobileDownloadDao", "callingPackage is null");
            return getPackageNameFromBinder();
        }
        if (checkCallingPackageName(idsEntitiesMetadata.getCallingPackage())) {
            return Optional.of(idsEntitiesMetadata.getCallingPackage());
        }
        HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "calling packageName invalid");
        return Optional.empty();
    }

    private Optional<String> getPackageNameFromBinder() {
        // Optional.of makes the result present whenever the lookup returns a value; the lookup
        // uses the Binder.getCallingPid of the current call.
        return Optional.of(AppUtil.getFirstPackageNameByPid(q.a(), Binder.getCallingPid()));
    }

    private boolean checkCallingPackageName(String str) {
        // getPackagesForUid lists every package sharing the caller's uid; a null or empty list
        // rejects the name, otherwise membership in that list decides.
        String[] packagesForUid = q.a().getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packagesForUid == null || packagesForUid.length <= 0) {
            HiAILog.e("KvLocalEntitiesSupportMobileDownloadDao", "get calling package failed");
            return false;
        }
        return Arrays.asList(packagesForUid).contains(str);
    }

    static {
        URI_MAP.put("DE", b.k.a);
    }
}
