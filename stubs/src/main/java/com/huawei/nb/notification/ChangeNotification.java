/*
 * Stand-in for the platform data service's change notice: the model records inserted, updated
 * and deleted.
 */
package com.huawei.nb.notification;

import com.huawei.nb.model.aimodel.AiModel;

import java.util.List;

public class ChangeNotification {
    private final List<AiModel> insertedItems;
    private final List<AiModel> updatedItems;
    private final List<AiModel> deletedItems;

    public ChangeNotification(List<AiModel> insertedItems, List<AiModel> updatedItems, List<AiModel> deletedItems) {
        this.insertedItems = insertedItems;
        this.updatedItems = updatedItems;
        this.deletedItems = deletedItems;
    }

    public List<AiModel> getInsertedItems() {
        return insertedItems;
    }

    public List<AiModel> getUpdatedItems() {
        return updatedItems;
    }

    public List<AiModel> getDeletedItems() {
        return deletedItems;
    }
}
