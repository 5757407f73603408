/*
 * Stand-in for the HMS account kit's signed-in account (outside code): the fields the app reads.
 */
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String uid;

    private final String accessToken;

    public AuthAccount(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * These getters return fixed values in this stub; the account kit's account carries the values
     * its sign-in returned.
     */
    public int getAgeRange() {
        return 0;
    }

    public String getEmail() {
        return null;
    }

    public int getCarrierId() {
        return 0;
    }

    public String getAvatarUriString() {
        return null;
    }

    public long getExpirationTimeSecs() {
        return 0L;
    }

    public String getFamilyName() {
        return null;
    }

    public String getGivenName() {
        return null;
    }

    public int getHomeZone() {
        return 0;
    }

    public String getIdToken() {
        return null;
    }

    public int getGender() {
        return -1;
    }

    public String getDisplayName() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }

    public int getStatus() {
        return 0;
    }
}
