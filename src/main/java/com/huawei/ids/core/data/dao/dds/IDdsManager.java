package com.huawei.ids.core.data.dao.dds;

import com.huawei.ids.core.data.dao.dds.bean.DdsData;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;

/**
 * Every call takes one DdsData, a store id plus a value map, and returns a CommonResponseData. A
 * failure surfaces as IdsException rather than a null result. The twelve methods match the twelve
 * DdsOperation constants one for one, so add or remove both together. Whether a given DdsData is
 * usable can be checked with DdsData.isValid. Each call works on the kvStore named by the data's
 * store id.
 */
public interface IDdsManager {
    /**
     * close kvStore
     *
     * @param ddsData ddsData
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData close(DdsData ddsData) throws IdsException;

    /**
     * delete database
     *
     * @param ddsData ddsData
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData deleteDb(DdsData ddsData) throws IdsException;

    /**
     * open kvStore
     *
     * @param ddsData ddsData
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData open(DdsData ddsData) throws IdsException;

    /**
     * set sync range
     *
     * @param ddsData ddsData
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData setSyncRange(DdsData ddsData) throws IdsException;

    /**
     * syn the specific data
     *
     * @param ddsData ddsData
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData sync(DdsData ddsData) throws IdsException;

    /**
     * subscribe the specific data
     *
     * @param ddsData ddsData
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData subscribe(DdsData ddsData) throws IdsException;

    /**
     * insert a single data
     *
     * @param ddsData the ddsData need to insert
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData put(DdsData ddsData) throws IdsException;

    /**
     * insert a bulk data
     *
     * @param ddsData the ddsData need to insert
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData batchPut(DdsData ddsData) throws IdsException;

    /**
     * get a single data
     *
     * @param ddsData the ddsData need to query
     * @return target data
     * @throws IdsException exception
     */
    CommonResponseData get(DdsData ddsData) throws IdsException;

    /**
     * get a bunch data
     *
     * @param ddsData the ddsData need to query
     * @return target data
     * @throws IdsException exception
     */
    CommonResponseData getEntries(DdsData ddsData) throws IdsException;

    /**
     * delete a single data
     *
     * @param ddsData the ddsData need to delete
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData delete(DdsData ddsData) throws IdsException;

    /**
     * delete a bulk data
     *
     * @param ddsData the ddsData need delete
     * @return is success
     * @throws IdsException exception
     */
    CommonResponseData batchDelete(DdsData ddsData) throws IdsException;
}
