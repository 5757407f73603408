/*
 * Gives KV builders a template. getBuilder first runs three abstract hooks so a subclass can fill
 * method, args and dataType. It then packs dataType, keys and the shared data values into a
 * KvMainData and passes everything to an InterfaceCallImpl builder.
 */
package com.huawei.ids.sdk.kv;

import java.util.HashMap;
import java.util.Map;

/**
 * kv interface entitiesExtension
 */
public abstract class EntitiesExtensionBaseBuilder extends BaseBuilder {
    protected String dataType;

    protected Map<String, String> keys = new HashMap<String, String>();

    protected abstract void setMethod();

    protected abstract void setArgs();

    protected abstract void setDataType();

    /**
     * The hooks must run before the fields are read below. Otherwise method, args and dataType
     * keep whatever values they had earlier. The controls and metadata builders are built anew on
     * each call.
     */
    protected InterfaceCallImpl.InterfaceCallImplBuilder getBuilder() {
        this.setMethod();
        this.setArgs();
        this.setDataType();
        final KvMainData kvMainData = new KvMainData();
        kvMainData.setDataType(dataType);
        kvMainData.setEntitiesKeys(keys);
        kvMainData.setIdsDataValues(idsDataValues);
        return InterfaceCallImpl.builder().args(args).kvMainData(kvMainData).callback(callback)
            .idsEntitiesMetadata(entitiesMetadataBuilder.build()).method(method).kvControls(kvControlsBuilder.build());
    }
}
