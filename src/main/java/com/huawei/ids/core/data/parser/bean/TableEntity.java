/*
 * Holds one parsed table description: its identifying strings plus its columns, split into
 * primary, unique and ordinary field lists and an optional increment key. The list getters hand
 * back newly built lists rather than the stored ones. getAllFields joins primary, unique and
 * ordinary fields in that order and puts the increment key last, while the sync-summary getter
 * reduces one group to names and ends it with the update-time column.
 */
package com.huawei.ids.core.data.parser.bean;

import com.huawei.ids.core.base.parser.Parsable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lombok generates accessors for every field, and equality and hash code cover only this class's
 * own fields, not those inherited from Parsable.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
public class TableEntity extends Parsable {
    private static final String SYNC_UPDATE_TIME_FIELD = "updateTime";

    private String name;

    private String packageName;

    private String tableName;

    private String needAuthority;

    private String syncId;

    private String version;

    private String protectLevel;

    private String accessType;

    /**
     * Null means the table has no increment key; this decides whether sync summaries use the
     * unique or the primary fields.
     */
    private FieldEntity incrementKeyEntity = null;

    private List<FieldEntity> primaryFieldEntities = new ArrayList<>();

    private List<FieldEntity> uniqueFieldEntities = new ArrayList<>();

    private List<FieldEntity> fieldEntities = new ArrayList<>();

    public TableEntity() {
    }

    public TableEntity(String tableName, String syncId, String needAuthority, String protectLevel, String accessType) {
        this.tableName = tableName;
        this.syncId = syncId;
        this.needAuthority = needAuthority;
        this.protectLevel = protectLevel;
        this.accessType = accessType;
    }

    public List<FieldEntity> getAllFields() {
        // Builds on the fresh list from getAllFieldsExceptInc, so appending the key never alters
        // the stored lists; primary [id], ordinary [name] and key seq give [id, name, seq].
        List<FieldEntity> fieldEntities = getAllFieldsExceptInc();
        if (this.incrementKeyEntity != null) {
            fieldEntities.add(this.incrementKeyEntity);
        }
        return fieldEntities;
    }

    public List<FieldEntity> getAllFieldsExceptInc() {
        List<FieldEntity> fieldEntityList = new ArrayList<>(primaryFieldEntities);
        fieldEntityList.addAll(uniqueFieldEntities);
        fieldEntityList.addAll(fieldEntities);
        return fieldEntityList;
    }

    public List<String> getPrimaryFieldNameList() {
        if (primaryFieldEntities == null || primaryFieldEntities.isEmpty()) {
            return Collections.emptyList();
        }
        return primaryFieldEntities.stream().map(FieldEntity::getName).collect(Collectors.toList());
    }

    public List<String> getSyncSummaryFieldNameList() {
        // With an increment key the unique fields identify a row for sync, otherwise the primary
        // fields do.
        if (incrementKeyEntity != null) {
            return getSyncSummaryFieldNameList(uniqueFieldEntities);
        }
        return getSyncSummaryFieldNameList(primaryFieldEntities);
    }

    private List<String> getSyncSummaryFieldNameList(List<FieldEntity> fieldEntitylist) {
        if (fieldEntitylist == null || fieldEntitylist.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> collectList = fieldEntitylist.stream().map(FieldEntity::getName).collect(Collectors.toList());
        // Only a non-empty group gets the update-time name, so primary [id] gives [id, updateTime]
        // while an empty group gives an empty list.
        collectList.add(SYNC_UPDATE_TIME_FIELD);
        return collectList;
    }
}
