package com.huawei.ids.core.data.dao.rdb;

import com.huawei.ids.core.data.dao.IDao;
import com.huawei.ids.core.data.dao.rdb.bean.RdbData;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;

/**
 * Rdb Data Dao
 *
 */
public interface IRdbDataDao extends IDao {
    /**
     * insert
     *
     * @param rdbData rdbData
     * @param superId superId
     * @return CommonResponseData
     * @throws IdsException ids exception
     */
    CommonResponseData insert(RdbData rdbData, String superId) throws IdsException;

    /**
     * delete
     *
     * @param rdbData rdbData
     * @param superId superId
     * @return CommonResponseData
     * @throws IdsException ids exception
     */
    CommonResponseData delete(RdbData rdbData, String superId) throws IdsException;

    /**
     * update
     *
     * @param rdbData rdbData
     * @param superId superId
     * @return CommonResponseData
     * @throws IdsException ids exception
     */
    CommonResponseData update(RdbData rdbData, String superId) throws IdsException;

    /**
     * query
     *
     * @param rdbData rdbData
     * @param superId superId
     * @return CommonResponseData
     * @throws IdsException ids exception
     */
    CommonResponseData query(RdbData rdbData, String superId) throws IdsException;
}
