/*
 * Carries a table authority request across a binder call: the caller, the table name, the package
 * name and a map of String keys to Integer values. The three strings are written first and the map
 * last, and the parcel constructor reads them back in that order.
 */
package com.huawei.hiai.pdk.dataservice.authority;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Map;

/**
 * Old-interface form of a table authority request, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class AuthorityRequest implements Parcelable {
    public static final Parcelable.Creator<AuthorityRequest> CREATOR = new Parcelable.Creator<AuthorityRequest>() {
        @Override
        public AuthorityRequest createFromParcel(Parcel in) {
            return new AuthorityRequest(in);
        }

        @Override
        public AuthorityRequest[] newArray(int size) {
            return new AuthorityRequest[size];
        }
    };

    private String caller;

    private String tableName;

    private String packageName;

    private Map<String, Integer> authority;

    protected AuthorityRequest(Parcel in) {
        caller = in.readString();
        tableName = in.readString();
        packageName = in.readString();
        // The map goes through writeValue, which writes each key and value as tagged values.
        // readValue rebuilds it as a map, and the cast trusts that the keys are strings and the
        // values integers.
        authority = (Map<String, Integer>) in.readValue(AuthorityRequest.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caller);
        dest.writeString(tableName);
        dest.writeString(packageName);
        dest.writeValue(authority);
    }
}
