package com.huawei.ids.sdk.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.Packable;

import java.io.Serializable;

/**
 * This class represent the request deliver from client process to server APK's process via binder.
 *
 * @param <T> The generic type of this request.
 */
public class IdsOrmRequest<T extends Parcelable> implements Parcelable, Packable {
    /**
     * The version of IDS support.
     */
    public static final int IDS_SUPPORT_REQUEST_VERSION = 1;

    /**
     * The version of this request.
     * Developer need to follow the version rules when add new field to this class.
     */
    private int version = IDS_SUPPORT_REQUEST_VERSION;

    /**
     * The class type of data that will be dealt.
     * Class is Serializeble, safe when deliver by binder.
     */
    private Class classType;

    /**
     * The data that will be dealt.
     * Data may be deliver by Binder.
     * Developer need to implement Parcelable when define generics.
     */
    private T value;

    /**
     * The configuration when use select function.
     */
    private IdsSelect<T> idsSelect;

    /**
     * Extra information carried with the request.
     */
    private String extendedField = null;

    public IdsOrmRequest() {}

    public IdsOrmRequest(Class classType) {
        this(classType, null);
    }

    /**
     * classType is the value's runtime class; a null value leaves classType null until
     * setClassType is called.
     */
    public IdsOrmRequest(T value) {
        this.value = value;
        if (value != null) {
            this.classType = value.getClass();
        }
    }

    public IdsOrmRequest(Class classType, IdsSelect<T> idsSelect) {
        this.classType = classType;
        this.idsSelect = idsSelect;
    }

    protected IdsOrmRequest(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must match writeToParcel: version, class type, value, select, extended field.
     * The version is read but no branch depends on it.
     */
    private void readFromParcel(Parcel in) {
        this.version = in.readInt();
        Serializable seriType = in.readSerializable();
        if (seriType instanceof Class) {
            this.classType = (Class) seriType;
        } else {
            // With no Class on the parcel, the request's own class supplies the class loader for
            // the value, and getClassType then returns IdsOrmRequest.
            this.classType = getClass();
        }
        Object valueTmp = in.readValue(this.classType.getClassLoader());
        if (valueTmp != null) {
            this.value = (T) valueTmp;
        }
        // The select is written with writeValue, so null is allowed; anything that is not an
        // IdsSelect leaves idsSelect null.
        Object tmp = in.readValue(IdsSelect.class.getClassLoader());
        if (tmp instanceof IdsSelect) {
            this.idsSelect = (IdsSelect) tmp;
        }
        this.extendedField = in.readString();
    }

    public static final Creator<IdsOrmRequest> CREATOR = new Creator<IdsOrmRequest>() {
        @Override
        public IdsOrmRequest createFromParcel(Parcel in) {
            return new IdsOrmRequest(in);
        }

        @Override
        public IdsOrmRequest[] newArray(int size) {
            return new IdsOrmRequest[size];
        }
    };

    public Class getClassType() {
        return this.classType;
    }

    public String getExtendedField() {
        return this.extendedField;
    }

    public IdsSelect<T> getIdsSelect() {
        return this.idsSelect;
    }

    public T getValue() {
        return this.value;
    }

    public int getVersion() {
        return this.version;
    }

    public void setClassType(Class classType) {
        this.classType = classType;
    }

    public void setExtendedField(String extendedField) {
        this.extendedField = extendedField;
    }

    public void setIdsSelect(IdsSelect<T> idsSelect) {
        this.idsSelect = idsSelect;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "IdsOrmRequest(version=" + this.getVersion() + ", classType=" + this.getClassType() + ", value=" + this.getValue() + ", idsSelect=" + this.getIdsSelect() + ", extendedField=" + this.getExtendedField() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags the type, so value and idsSelect may be null. Any change here must be
     * mirrored in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.version);
        parcel.writeSerializable(this.classType);
        parcel.writeValue(this.value);
        parcel.writeValue(this.idsSelect);
        parcel.writeString(this.extendedField);
    }
}
