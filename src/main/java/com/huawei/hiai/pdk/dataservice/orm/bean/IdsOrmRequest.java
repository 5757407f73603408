/*
 * Carries one ORM request across a binder call: the bean class it targets, an optional select, an
 * optional row value, an extended text field and a version number. The fields are written and read
 * in one fixed order that ends with the int version.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Old-interface form of an ORM request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsOrmRequest implements Parcelable {
    public static final Parcelable.Creator<IdsOrmRequest> CREATOR = new Parcelable.Creator<IdsOrmRequest>() {
        @Override
        public IdsOrmRequest createFromParcel(Parcel in) {
            return new IdsOrmRequest(in);
        }

        @Override
        public IdsOrmRequest[] newArray(int size) {
            return new IdsOrmRequest[size];
        }
    };

    private Class classType;

    private IdsSelect idsSelect;

    private Parcelable value;

    private String extendedField;

    private int version;

    protected IdsOrmRequest(Parcel in) {
        // The Class object is sent as a Serializable, so the receiving side must be able to load
        // that class for readSerializable to rebuild it.
        classType = (Class) in.readSerializable();
        idsSelect = in.readParcelable(IdsSelect.class.getClassLoader());
        // value may be any Parcelable. Its written class name is resolved through this class's
        // loader, and null stays null.
        value = in.readParcelable(IdsOrmRequest.class.getClassLoader());
        extendedField = in.readString();
        version = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(classType);
        dest.writeParcelable(idsSelect, flags);
        dest.writeParcelable(value, flags);
        dest.writeString(extendedField);
        dest.writeInt(version);
    }
}
