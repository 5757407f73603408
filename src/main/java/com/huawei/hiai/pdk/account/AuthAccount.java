/*
 * Carries one account's tokens, identity and profile values across a binder call as a Parcelable.
 * The Parcel constructor and writeToParcel read and write the fifteen fields in one fixed order,
 * with strings, ints and one long interleaved. CREATOR is how the receiving side rebuilds an
 * instance from that stream. The getters and setters only store and return values, and nothing is
 * validated or defaulted beyond Java's nulls and zeros.
 */
package com.huawei.hiai.pdk.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AuthAccount: the values one request or result carries across the binder.
 */
public class AuthAccount implements Parcelable {
    /**
     * This is the static CREATOR field that the Parcelable contract requires; IAccountCore's Proxy
     * calls createFromParcel on it to rebuild the account from a reply.
     */
    public static final Creator<AuthAccount> CREATOR = new Creator<AuthAccount>() {
        @Override
        public AuthAccount createFromParcel(Parcel in) {
            return new AuthAccount(in);
        }

        @Override
        public AuthAccount[] newArray(int size) {
            return new AuthAccount[size];
        }
    };

    /**
     * Fields that were never set stay null or 0 and are still written. writeString accepts null,
     * and readString on the other side returns null for it.
     */
    private String accessToken;
    private String uid;
    private int ageRange;
    private String avatarUriString;
    private int carrierId;
    private String countryCode;
    private String displayName;
    private String email;
    private long expirationTimeSecs;
    private String familyName;
    private int gender;
    private String givenName;
    private int homeZone;
    private String idToken;
    private int status;

    /**
     * Leaves every string null and every int and the long at 0 until the setters are called.
     */
    public AuthAccount() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * only one side shifts every later read, so an int could then be read where a string was
     * written.
     */
    protected AuthAccount(Parcel in) {
        accessToken = in.readString();
        uid = in.readString();
        ageRange = in.readInt();
        avatarUriString = in.readString();
        carrierId = in.readInt();
        countryCode = in.readString();
        displayName = in.readString();
        email = in.readString();
        // expirationTimeSecs is the only 64-bit field, so readLong here must stay paired with
        // writeLong in writeToParcel; using an int on either side would misalign every field after
        // it.
        expirationTimeSecs = in.readLong();
        familyName = in.readString();
        gender = in.readInt();
        givenName = in.readString();
        homeZone = in.readInt();
        idToken = in.readString();
        status = in.readInt();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(int ageRange) {
        this.ageRange = ageRange;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }

    public void setAvatarUriString(String avatarUriString) {
        this.avatarUriString = avatarUriString;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getExpirationTimeSecs() {
        return expirationTimeSecs;
    }

    public void setExpirationTimeSecs(long expirationTimeSecs) {
        this.expirationTimeSecs = expirationTimeSecs;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public int getHomeZone() {
        return homeZone;
    }

    public void setHomeZone(int homeZone) {
        this.homeZone = homeZone;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so the output is the same whether the object is a return value or an
     * argument. The write order here is the wire format that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(uid);
        dest.writeInt(ageRange);
        dest.writeString(avatarUriString);
        dest.writeInt(carrierId);
        dest.writeString(countryCode);
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeLong(expirationTimeSecs);
        dest.writeString(familyName);
        dest.writeInt(gender);
        dest.writeString(givenName);
        dest.writeInt(homeZone);
        dest.writeString(idToken);
        dest.writeInt(status);
    }
}
