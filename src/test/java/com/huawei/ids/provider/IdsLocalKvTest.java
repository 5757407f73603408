package com.huawei.ids.provider;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.ids.core.IdsCore;
import com.huawei.ids.sdk.kv.IdsKvEntitiesMetadata;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdsLocalKvTest {
    private static final Uri CE = Uri.parse("content://com.huawei.hiai.provider.idsCeProvider");

    @Test
    public void databusUpdateThenQuery() {
        IdsCore.getInstance().init(RuntimeEnvironment.getApplication());
        Bundle put = request("k1", "v1");
        Bundle r1 = RuntimeEnvironment.getApplication().getContentResolver().call(CE, "ids_kv_local_update", "local", put);
        System.out.println("update " + r1);
        Bundle r2 = RuntimeEnvironment.getApplication().getContentResolver().call(CE, "ids_kv_local_query", "local", request("k1", null));
        IdsKvResponseData data = r2.getParcelable("idsresponsedata");
        System.out.println("query " + data.getRetCode() + " " + data.getIdsDataValues());
        assertEquals("v1", data.getIdsDataValues().get(0).getValue());
    }

    private static Bundle request(String key, String value) {
        KvMainData main = new KvMainData();
        main.setDataType("databus");
        main.setDatabusKeys(KvMainData.DatabusKeys.builder().key(key).build());
        if (value != null) {
            KvMainData.IdsDataValues values = new KvMainData.IdsDataValues();
            values.setValue(value);
            main.setIdsDataValues(values);
        }
        KvRequestData request = new KvRequestData();
        request.setKvMainData(main);
        Bundle extras = new Bundle();
        extras.putParcelable("idsrequestdata", request);
        extras.putParcelable("idsentitiesmetadata", IdsKvEntitiesMetadata.builder().callingUid("1000").build());
        return extras;
    }
}
