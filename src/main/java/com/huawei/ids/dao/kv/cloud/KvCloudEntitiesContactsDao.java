/*
 * Reuses the common V2 flow for contacts but takes its request JSON from d.a and uses its own
 * message names. Before delete and update it passes metadata and main data to d.j, so that call is
 * done before buildRequestJson runs; query skips it.
 */
package com.huawei.ids.dao.kv.cloud;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;

import galnorix.hiaia.galnorix.hiaii.d;

import java.util.Optional;

public class KvCloudEntitiesContactsDao extends KvCloudEntitiesCommonV2Dao {
    private static final String TAG = "KvCloudEntitiesContactsDao";

    private static final String IDS_ACCESS_SERVER_CONTACT_UPDATE_MESSAGE_NAME = "contactUpdate";

    private static final String IDS_ACCESS_SERVER_CONTACT_DELETE_MESSAGE_NAME = "contactDelete";

    @Override
    protected Optional<String> buildRequestJson(IdsEntitiesMetadata metadata, IdsMainData idsMainData,
            int operation) {
        // The result of d.a is returned unchanged, so an empty Optional still makes the base class
        // report k.g.
        return d.a(metadata, idsMainData, operation);
    }

    @Override
    public IdsResponseData delete(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
            IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "deleteContactsData");
        // Runs before super.delete so that the request built afterwards sees what d.j left in the
        // metadata and main data.
        d.j(idsEntitiesMetadata, idsMainData);
        return super.delete(idsEntitiesMetadata, idsMainData, idsControls, dataServiceCallback, prefix);
    }

    @Override
    public IdsResponseData update(IdsEntitiesMetadata idsEntitiesMetadata, IdsMainData idsMainData,
            IdsControls idsControls, IDataServiceCallback dataServiceCallback, String prefix) {
        HiAILog.i(TAG, "updateContactsData");
        d.j(idsEntitiesMetadata, idsMainData);
        return super.update(idsEntitiesMetadata, idsMainData, idsControls, dataServiceCallback, prefix);
    }

    @Override
    protected String getMessageName(int operation) {
        // Only code 1 selects contactDelete; update and query codes both give contactUpdate.
        return operation == 1
            ? IDS_ACCESS_SERVER_CONTACT_DELETE_MESSAGE_NAME : IDS_ACCESS_SERVER_CONTACT_UPDATE_MESSAGE_NAME;
    }
}
