/*
 * Holds the request pieces that KV builders share: method, args, data values, callback, and
 * builders for controls and entity metadata, which subclasses fill before assembling a call.
 */
package com.huawei.ids.sdk.kv;

/**
 * Kv Data Builder
 */
public class BaseBuilder {

    protected String method;

    protected String args;

    protected KvMainData.IdsDataValues idsDataValues = new KvMainData.IdsDataValues();

    protected IDataServiceCallback.Stub callback;

    protected KvControls.KvControlsBuilder kvControlsBuilder = KvControls.builder();

    protected IdsKvEntitiesMetadata.IdsKvEntitiesMetadataBuilder<?, ?> entitiesMetadataBuilder = IdsKvEntitiesMetadata
        .builder();
}
