package com.huawei.ids.core.local.provider;

import com.huawei.ids.core.local.database.ColumnValues;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.sdk.IdsException;

/**
 * ContentResolver操作抽象接口
 */
public interface IResolver {
    /**
     * 更新数据
     *
     * @param uri         uri
     * @param values      values
     * @param selection   selection
     * @param whereArgs   whereArgs
     * @return affectedRows
     * @throws IdsException
     */
    int update(IUri uri, ColumnValues values, String selection, String[] whereArgs) throws IdsException;

    /**
     * ContentResolver批量插入数据
     *
     * @param uri      uri
     * @param values   values
     * @return insertedRows
     * @throws IdsException
     */
    int bulkInsert(IUri uri, ColumnValues[] values) throws IdsException;

    /**
     * ContentResolver插入数据
     *
     * @param uri      uri
     * @param values   values
     * @return rowId
     * @throws IdsException
     */
    int insert(IUri uri, ColumnValues values) throws IdsException;

    /**
     * 根据selection删除数据
     *
     * @param uri           uri
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @return affectedRows
     * @throws IdsException
     */
    int delete(IUri uri, String selection, String[] selectionArgs) throws IdsException;

    /**
     * 查询数据
     *
     * @param uri           uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @param sortOrder     sortOrder
     *
     * @return rows of data
     * @throws IdsException
     */
    RowValues query(IUri uri, String[] projection, String selection, String[] selectionArgs,
                    String sortOrder) throws IdsException;
}
