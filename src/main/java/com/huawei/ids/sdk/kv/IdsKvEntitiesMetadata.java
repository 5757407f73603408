/*
 * Makes KV entity metadata Parcelable by writing and reading six fields in a fixed order: request
 * id, calling uid, uid, owner id and devFakeId as strings, then type as an int. Builders follow a
 * self-typed generic pattern. The abstract IdsKvEntitiesMetadataBuilder leaves self() and build()
 * open, and the private IdsKvEntitiesMetadataBuilderImpl, returned by builder(), closes them with
 * this class as C and itself as B.
 */
package com.huawei.ids.sdk.kv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * KV metadata definition class
 *
 */
public class IdsKvEntitiesMetadata extends KvEntitiesMetadata implements Parcelable {

    /**
     * Passes the builder to the parent class, which copies its values.
     */
    protected IdsKvEntitiesMetadata(IdsKvEntitiesMetadataBuilder<?, ?> builder) {
        super(builder);
    }

    /**
     * Callers get the abstract builder type, and the concrete implementation stays private.
     */
    public static IdsKvEntitiesMetadataBuilder<?, ?> builder() {
        return new IdsKvEntitiesMetadataBuilderImpl();
    }

    public static final Parcelable.Creator<IdsKvEntitiesMetadata> CREATOR = new Parcelable.Creator<IdsKvEntitiesMetadata>() {
        @Override
        public IdsKvEntitiesMetadata createFromParcel(Parcel source) {
            return new IdsKvEntitiesMetadata(source);
        }

        @Override
        public IdsKvEntitiesMetadata[] newArray(int size) {
            return new IdsKvEntitiesMetadata[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor: five strings, then one int.
        parcel.writeString(this.getRequestId());
        parcel.writeString(this.getCallingUid());
        parcel.writeString(this.getUid());
        parcel.writeString(this.getOwnerId());
        parcel.writeString(this.getDevFakeId());
        parcel.writeInt(this.getType());
    }

    public IdsKvEntitiesMetadata() {
    }

    /**
     * Class reading an array from a parcel
     *
     * @param in Parcel
     */
    protected IdsKvEntitiesMetadata(Parcel in) {
        // Reads exactly what writeToParcel wrote, in the same order. Any field added to one side
        // must be added to the other.
        this.setRequestId(in.readString());
        this.setCallingUid(in.readString());
        this.setUid(in.readString());
        this.setOwnerId(in.readString());
        this.setDevFakeId(in.readString());
        this.setType(in.readInt());
    }

    /**
     * C is the product type and B the builder's own type. This lets inherited chained calls return
     * B instead of a base builder.
     */
    public static abstract class IdsKvEntitiesMetadataBuilder<C extends IdsKvEntitiesMetadata, B extends IdsKvEntitiesMetadataBuilder<C, B>> extends
        KvEntitiesMetadata.KvEntitiesMetadataBuilder<C, B> {
        @Override
        protected abstract B self();

        @Override
        public abstract C build();

        @Override
        public String toString() {
            return "IdsKvEntitiesMetadata.IdsKvEntitiesMetadataBuilder(super=" + super.toString() + ")";
        }
    }

    @Override
    public String toString() {
        // Prints no field values, so logs of this object show none of its ids.
        return "IdsKvEntitiesMetadata()";
    }

    private static final class IdsKvEntitiesMetadataBuilderImpl extends IdsKvEntitiesMetadataBuilder<IdsKvEntitiesMetadata, IdsKvEntitiesMetadataBuilderImpl> {
        @Override
        protected IdsKvEntitiesMetadataBuilderImpl self() {
            return this;
        }

        @Override
        public IdsKvEntitiesMetadata build() {
            // Builds the concrete metadata from the values gathered in this builder.
            return new IdsKvEntitiesMetadata(this);
        }
    }
}
