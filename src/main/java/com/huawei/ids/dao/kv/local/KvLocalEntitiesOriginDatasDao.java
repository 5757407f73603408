/*
 * Looks up resource metadata through a single DE URI and decides, row by row, which location
 * string the caller receives. handleQueryResult walks the cursor and calls parseQueryValue. That
 * method asks grantPermissionReturnValue for the caller-facing path, then packs it with origin_id
 * and the stored res_path into a ResMetaQueryValue that t.c turns into the string value. For
 * domains not on the configured real-path list, getValueByPackageName decides by the Binder
 * calling pid and may grant the calling package URI permissions, so the check reflects the remote
 * process only while query runs inside its binder call.
 */
package com.huawei.ids.dao.kv.local;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaQueryValue;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.m;
import com.huawei.hiai.utils.q;
import com.huawei.hiai.utils.t;
import com.huawei.ids.config.ConfigManager;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.hiaii.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesOriginDatasDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesOriginDatasDao";

    private static final int SUPPORT_DB_SIZE = 1;

    private static Map<String, Uri> sUriMap = new HashMap<>(SUPPORT_DB_SIZE);

    static {
        sUriMap.put("DE", b.h.a);
    }

    private Optional<String> getValueByPackageName(String resValue, String resPath, String resUri) {
        if (resValue == null) {
            HiAILog.e(TAG, "resValue is null");
            return Optional.empty();
        }
        if (resPath == null) {
            HiAILog.e(TAG, "resPath is null");
            return Optional.empty();
        }
        if (resUri == null) {
            HiAILog.e(TAG, "resUri is null");
            return Optional.empty();
        }
        // The null checks come first so that isEmpty sees only strings; an empty resPath returns
        // resValue unchanged without looking at the caller.
        if (TextUtils.isEmpty(resPath)) {
            return Optional.of(resValue);
        }
        int pid = Binder.getCallingPid();
        Context context = q.a();
        String callingPackageName = AppUtil.getFirstPackageNameByPid(context, pid);
        // A path containing m.a, or a caller whose first package at that pid starts with
        // com.huawei.hiai, receives the raw path.
        if (resPath.contains(m.a) || callingPackageName.startsWith("com.huawei.hiai")) {
            return Optional.of(resPath);
        }
        // Other callers get the content uri with read/write access granted instead of the raw path
        Uri uri = Uri.parse(resUri);
        q.a().grantUriPermission(callingPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return Optional.of(resUri);
    }

    private Optional<String> grantPermissionReturnValue(Cursor mCursor) {
        int resDomainIndex = mCursor.getColumnIndex("domain");
        int resValueIndex = mCursor.getColumnIndex("res_value");
        int resPathIndex = mCursor.getColumnIndex("res_path");
        int resUriIndex = mCursor.getColumnIndex("res_uri");
        String resDomainString = mCursor.getString(resDomainIndex);
        String resPathString = mCursor.getString(resPathIndex);
        // Domains on the configured real-path list receive res_path with no caller check and no
        // permission grant.
        List<String> whiteList = ConfigManager.getInstance().getCurrentConfig().getRealPathDomainsConfig()
                .getDomains();
        if (whiteList != null && whiteList.contains(resDomainString)) {
            return Optional.of(resPathString);
        }
        String dbvalue = mCursor.getString(resValueIndex);
        Optional<String> valueOptional = getValueByPackageName(dbvalue, resPathString,
                mCursor.getString(resUriIndex));
        // A failed lookup becomes an empty string, so this method never returns an empty Optional
        // and the row still yields an entry with an empty path.
        String value = "";
        if (!valueOptional.isPresent()) {
            HiAILog.e(TAG, "valueOptional is null");
        } else {
            value = valueOptional.get();
        }
        return Optional.of(value);
    }

    @Override
    Uri getUri(String creType) {
        if (TextUtils.isEmpty(creType)) {
            return sUriMap.get("DE");
        }

        return sUriMap.get(creType);
    }

    private Optional<String> parseQueryValue(Cursor mCursor) {
        int idIndex = mCursor.getColumnIndex("origin_id");
        String path = "";
        Optional<String> pathOptional = grantPermissionReturnValue(mCursor);
        if (pathOptional.isPresent()) {
            path = pathOptional.get();
        } else {
            HiAILog.i(TAG, "parseQueryValue pathOptional is null");
        }
        long originId = mCursor.getInt(idIndex);
        String resRealPath = mCursor.getString(mCursor.getColumnIndex("res_path"));
        ResMetaQueryValue queryValue = new ResMetaQueryValue();
        queryValue.setOriginId(originId);
        // resPath carries the caller-facing string chosen above, while resRealPath always holds
        // the stored res_path.
        queryValue.setResPath(path);
        queryValue.setResRealPath(resRealPath);
        Optional<String> valueOptional = t.c(queryValue);
        if (!valueOptional.isPresent()) {
            HiAILog.e(TAG, "parseQueryValue valueOptional is null");
            return Optional.empty();
        }
        return Optional.of(valueOptional.get());
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData mainData, Cursor mCursor) {
        HiAILog.i(TAG, "handleQueryResult called");
        List<IdsMainData.IdsDataValues> dataValues = new ArrayList<>();
        // A row is skipped when parseQueryValue comes back empty, so the returned list can be
        // shorter than the cursor; the logged size shows how many rows were kept.
        while (mCursor.moveToNext()) {
            IdsMainData.IdsDataValues dataValue = new IdsMainData.IdsDataValues();
            Optional<String> valueOptional = parseQueryValue(mCursor);
            if (!valueOptional.isPresent()){
                HiAILog.e(TAG, "handleResMetaDataResult valueOptional is null");
                continue;
            }
            dataValue.setValue(valueOptional.get());
            dataValue.setDataVersion(mCursor.getInt(mCursor.getColumnIndex("data_version")));
            dataValues.add(dataValue);
        }
        HiAILog.i(TAG, "resMetaData size:" + dataValues.size());
        return f.U(mainData.getDataType(), dataValues);
    }

    @Override
    public IdsResponseData query(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData readData,
                                 IdsControls idsControls, IDataServiceCallback callback, String callingPackage) {
        // Runs t.e() first, then delegates with null in place of the incoming metadata, so
        // idsEntitiesMetadata is never used by this query.
        com.huawei.hiai.plugin.hiaic.hiaid.t.e();
        return super.query(null, readData, idsControls, callback, callingPackage);
    }

    @Override
    public boolean checkIdsDataIsEqual(IdsResponseData mlResponseData, IdsEntitiesMetadata mlMetadata,
                                       IdsMainData mlMainData) {
        // Returns false for every input, so this class never reports two results as equal.
        return false;
    }
}
