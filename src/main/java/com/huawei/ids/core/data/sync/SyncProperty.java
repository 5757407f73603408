/*
 * Carries the parameters of one sync request and checks them. Values arrive through chainable
 * setters that read fixed keys from a property map, and each check method logs and then throws
 * IdsException with PARAM_INVALID at the first rule that fails. checkAllParam checks more than
 * checkPrimaryParam and calls it last. checkPublicParam checks exact literal values instead of
 * blankness. The scope field is carried but none of the check methods test it.
 */
package com.huawei.ids.core.data.sync;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;

public class SyncProperty {
    private static final String TAG = "SyncProperty";

    private String tableName;

    private String syncId;

    private String syncIdType;

    private String syncDirection;

    private String syncScope;

    public SyncProperty() {
    }

    /**
     * Direction is tested before id type, and both before table name and sync id, so the exception
     * always names only the first blank field in that order.
     */
    public void checkAllParam() throws IdsException {
        if (StringUtils.isBlank(this.syncDirection)) {
            Logger.error(TAG, "sync direction is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync direction is empty");
        }
        if (StringUtils.isBlank(this.syncIdType)) {
            Logger.error(TAG, "sync id type is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync id type is empty");
        }
        checkPrimaryParam();
    }

    /**
     * These two fields are the subset that checkAllParam shares, so a caller that does not need
     * direction or id type can call this alone.
     */
    public void checkPrimaryParam() throws IdsException {
        if (StringUtils.isBlank(this.tableName)) {
            Logger.error(TAG, "table name is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "table name is empty");
        }
        if (StringUtils.isBlank(this.syncId)) {
            Logger.error(TAG, "sync id is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync id is empty");
        }
    }

    /**
     * Uses equals on the literal, so a null field fails the same way as any other value. All three
     * conditions must hold: id type "public", sync id "public" and direction "read".
     */
    public void checkPublicParam() throws IdsException {
        if (!"public".equals(this.syncIdType)) {
            Logger.error(TAG, "sync id type is not public");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync id type is not public");
        }
        if (!"public".equals(this.syncId)) {
            Logger.error(TAG, "sync id is not public");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync id is not public");
        }
        if (!"read".equals(this.syncDirection)) {
            Logger.error(TAG, "sync direction is not read");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync direction is not read");
        }
    }

    public String getSyncDirection() {
        return this.syncDirection;
    }

    public String getSyncId() {
        return this.syncId;
    }

    public String getSyncIdType() {
        return this.syncIdType;
    }

    public String getSyncScope() {
        return this.syncScope;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setSyncDirection(String syncDirection) {
        this.syncDirection = syncDirection;
    }

    /**
     * The map value is cast to String, so a non-String value under this key throws
     * ClassCastException. A missing key gives the empty string, which checkAllParam then rejects
     * as blank.
     */
    public SyncProperty setSyncDirectionFromMap(Map<String, Object> propertyMap) {
        setSyncDirection((String) propertyMap.getOrDefault("syncDirection", ""));
        return this;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public SyncProperty setSyncIdFromMap(Map<String, Object> propertyMap) {
        setSyncId((String) propertyMap.getOrDefault("syncId", ""));
        return this;
    }

    public void setSyncIdType(String syncIdType) {
        this.syncIdType = syncIdType;
    }

    public SyncProperty setSyncIdTypeFromMap(Map<String, Object> propertyMap) {
        setSyncIdType((String) propertyMap.getOrDefault("syncIdType", ""));
        return this;
    }

    public void setSyncScope(String syncScope) {
        this.syncScope = syncScope;
    }

    public SyncProperty setSyncScopeFromMap(Map<String, Object> propertyMap) {
        // Unlike the other map setters, a missing key here defaults to the string "false" rather
        // than the empty string.
        setSyncScope((String) propertyMap.getOrDefault("syncScope", "false"));
        return this;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public SyncProperty setTableNameFromMap(Map<String, Object> propertyMap) {
        setTableName((String) propertyMap.getOrDefault("tableName", ""));
        return this;
    }

    @Override
    public String toString() {
        // Joins four fields with colons and leaves out the scope, for example
        // "t1:id1:public:read". A null field shows as "null".
        return String.join(":", new CharSequence[] { this.tableName, this.syncId, this.syncIdType, this.syncDirection });
    }
}
