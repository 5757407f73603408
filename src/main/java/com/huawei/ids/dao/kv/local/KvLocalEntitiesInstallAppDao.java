/*
 * Keeps installed-app records under a single CE URI. Writes are built by d.g with package_name and
 * data_version as the column names. Query results are read back from those same two columns into
 * one IdsDataValues per row, which f.U wraps with the request's data type.
 */
package com.huawei.ids.dao.kv.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.ids.provider.b;

import galnorix.hiaia.galnorix.hiaii.d;
import galnorix.hiaia.galnorix.hiaii.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class KvLocalEntitiesInstallAppDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesInstallAppDao";

    private static final int SUPPORT_DB_SIZE = 1;

    private static Map<String, Uri> sUriMap = new HashMap<>(SUPPORT_DB_SIZE);

    static {
        sUriMap.put("CE", b.b_2.a);
    }

    @Override
    Uri getUri(String creType) {
        if (TextUtils.isEmpty(creType)) {
            return sUriMap.get("CE");
        }

        return sUriMap.get(creType);
    }

    @Override
    Optional<ContentValues> getContentValues(IdsMainData idsMainData, IdsControls idsControls) {
        return d.g(idsMainData, "package_name", "data_version");
    }

    @Override
    IdsResponseData handleQueryResult(IdsMainData mainData, Cursor mCursor) {
        HiAILog.i(TAG, "handleQueryResult called");
        List<IdsMainData.IdsDataValues> dataValues = new ArrayList<>();
        // Reads from the cursor's current position to the end, so an empty cursor gives an empty
        // list rather than a failure. package_name becomes each entry's value and data_version its
        // version.
        while (mCursor.moveToNext()) {
            IdsMainData.IdsDataValues dataValue = new IdsMainData.IdsDataValues();
            dataValue.setValue(mCursor.getString(mCursor.getColumnIndex("package_name")));
            dataValue.setDataVersion(mCursor.getInt(mCursor.getColumnIndex("data_version")));

            dataValues.add(dataValue);
        }

        return f.U(mainData.getDataType(), dataValues);
    }

}
