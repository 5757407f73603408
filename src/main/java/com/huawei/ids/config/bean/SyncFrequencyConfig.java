/*
 * Sets a per-domain limit for data sync: at most syncLimitTimes syncs within syncLimitPeriod, with
 * domain naming the scope. IdsConfig holds a list of these and requires every entry to pass
 * isValid.
 */
package com.huawei.ids.config.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 数据同步频控参数
 */
public class SyncFrequencyConfig implements Config {
    @SerializedName("domain")
    private String domain;

    @SerializedName("syncLimitPeriod")
    private long syncLimitPeriod;

    @SerializedName("syncLimitTimes")
    private int syncLimitTimes;

    /**
     * The defaults are domain "common", period 1440 and limit 10, which satisfy isValid, so an
     * entry whose JSON omits fields still validates.
     */
    public SyncFrequencyConfig() {
        this.domain = "common";
        this.syncLimitPeriod = 1440;
        this.syncLimitTimes = 10;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SyncFrequencyConfig)) {
            return false;
        }
        SyncFrequencyConfig that = (SyncFrequencyConfig) o;
        // domain goes through Objects.equals, so two null domains compare equal, and the primitive
        // limits are compared directly.
        return !(syncLimitPeriod != that.syncLimitPeriod
                || syncLimitTimes != that.syncLimitTimes
                || !Objects.equals(domain, that.domain));
    }

    public String getDomain() {
        return domain;
    }

    public long getSyncLimitPeriod() {
        return syncLimitPeriod;
    }

    public int getSyncLimitTimes() {
        return syncLimitTimes;
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, syncLimitPeriod, syncLimitTimes);
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty treats both null and "" as empty. Both limits must be strictly
        // positive, so syncLimitTimes 0 or syncLimitPeriod 0 returns false, while "common", 1440
        // and 10 returns true.
        return !TextUtils.isEmpty(domain) && syncLimitPeriod > 0 && syncLimitTimes > 0;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSyncLimitPeriod(long syncLimitPeriod) {
        this.syncLimitPeriod = syncLimitPeriod;
    }

    public void setSyncLimitTimes(int syncLimitTimes) {
        this.syncLimitTimes = syncLimitTimes;
    }

    @Override
    public String toString() {
        return "SyncFrequencyConfig{" + "domain='" + domain + '\'' + ", syncLimitPeriod=" + syncLimitPeriod
                + ", syncLimitTimes=" + syncLimitTimes + '}';
    }
}
