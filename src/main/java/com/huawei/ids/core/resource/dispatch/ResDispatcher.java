/*
 * Keeps resource-download records in a local relational table and triggers download jobs for them.
 * dispatchRes upserts each record (query by res_id and domain, delete any match, insert the new
 * row) and then scheduleDownloadJobs walks every ResourcePriority value, asking ResDownloadManager
 * to schedule a job only for priorities that have rows. The other public methods query rows by
 * priority, either as raw maps or mapped to ResDetailCore, delete by resId alone, or insert raw
 * value maps; ResDownloadJob relies on them. All table access goes through one DAO fetched in the
 * constructor of the lazily created singleton, and most public methods log and return early when
 * that DAO is null, though queryResDetail does not check it.
 */
package com.huawei.ids.core.resource.dispatch;

import com.huawei.ids.core.data.dao.rdb.IRdbDataDao;
import com.huawei.ids.core.data.dao.rdb.bean.RdbData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.resource.bean.ResDetailCore;
import com.huawei.ids.core.resource.bean.ResourceMapper;
import com.huawei.ids.core.resource.bean.ResourcePriority;
import com.huawei.ids.core.resource.download.ResDownloadManager;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.rdb.RelationInfoCore;
import com.huawei.ids.core.sdk.rdb.SearchCriteriaCore;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 资源分发器
 *
 */
public class ResDispatcher {
    private static final String TAG = "ResDispatcher";
    private static final String RES_DOWNLOAD_TABLE = "t_ids_rdb_resource_download";
    private static final String RELATION_EQUAL = "equal";
    /**
     * Assigned once in the constructor; the null checks below cover a factory that yields no DAO.
     */
    private IRdbDataDao rdbDataDao = null;

    private ResDispatcher() {
        // Runs only once, when SingletonHolder is first initialised by getInstance.
        rdbDataDao = (IRdbDataDao) DaoFactory
            .getDaoFactory("rdb")
            .getDao("local", RES_DOWNLOAD_TABLE);
    }

    /**
     * get Object
     *
     * @return ResDispatcher
     */
    public static ResDispatcher getInstance() {
        // The instance is built on the first call, because SingletonHolder is only initialised
        // when this line first touches it; every caller then shares that single instance and its
        // DAO.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Matches rows whose res_id and whose domain both equal the record's, with one true flag in
     * andList per relation entry. queryResDetail and deleteResDetail both use it, so the upsert
     * deletes exactly the rows its query found.
     */
    private RdbData buildRdbData(ResDetailCore resDetailCore) {
        RdbData rdbData = new RdbData();
        rdbData.setTableName(RES_DOWNLOAD_TABLE);
        List<RelationInfoCore> relationInfoList = new ArrayList<>();
        relationInfoList.add(new RelationInfoCore("res_id",
            resDetailCore.getResId(), RELATION_EQUAL));
        relationInfoList.add(new RelationInfoCore("domain", resDetailCore.getDomain(), RELATION_EQUAL));
        List<Boolean> andList = new ArrayList<>();
        andList.add(true);
        andList.add(true);
        SearchCriteriaCore searchCriteria = new SearchCriteriaCore();
        searchCriteria.setRelationInfoList(relationInfoList);
        searchCriteria.setAndList(andList);
        rdbData.setSearchCriteria(searchCriteria);
        return rdbData;
    }

    /**
     * Writes a single row built from the record by ResourceMapper.
     */
    private CommonResponseData insertResDetail(ResDetailCore resDetailCore) {
        RdbData rdbData = new RdbData();
        rdbData.setTableName(RES_DOWNLOAD_TABLE);
        List<Map<String, Object>> valueList = new ArrayList<>();
        valueList.add(ResourceMapper.resDetailToResMap(resDetailCore));
        rdbData.setValues(valueList);
        return rdbDataDao.insert(rdbData, "CE");
    }

    private CommonResponseData deleteResDetail(ResDetailCore resDetailCore) {
        return rdbDataDao.delete(buildRdbData(resDetailCore), "CE");
    }

    /**
     * delete Resource Detail By ResId
     *
     * @param resId resId
     */
    public void deleteResDetailByResId(String resId) {
        // Matches on res_id only, so rows with that id are removed whatever their domain.
        if (rdbDataDao == null) {
            Logger.error(TAG, "rdbDataDao is null");
            return;
        }
        if (StringUtils.isBlank(resId)) {
            Logger.error(TAG, "resId is null or empty");
            return;
        }
        RdbData rdbData = new RdbData();
        rdbData.setTableName(RES_DOWNLOAD_TABLE);
        SearchCriteriaCore searchCriteria = new SearchCriteriaCore();
        List<RelationInfoCore> relationInfoList = new ArrayList<>();
        relationInfoList.add(new RelationInfoCore("res_id", resId, RELATION_EQUAL));
        searchCriteria.setRelationInfoList(relationInfoList);
        List<Boolean> andList = new ArrayList<>();
        andList.add(true);
        searchCriteria.setAndList(andList);
        rdbData.setSearchCriteria(searchCriteria);
        rdbDataDao.delete(rdbData, "CE");
    }

    /**
     * Deleting before inserting leaves one row per res_id and domain when the same record is
     * dispatched again.
     */
    private void upsertResDetail(ResDetailCore resDetailCore) {
        if (!queryResDetail(resDetailCore).getDataValues().isEmpty()) {
            deleteResDetail(resDetailCore);
        }
        insertResDetail(resDetailCore);
    }

    /**
     * 分发资源
     *
     * @param resDetailList 资源列表
     */
    public void dispatchRes(List<ResDetailCore> resDetailList) {
        // Returning here also skips scheduleDownloadJobs, so an empty dispatch triggers no jobs.
        if (resDetailList == null || resDetailList.isEmpty()) {
            Logger.info(TAG, "resDetailList is null or empty");
            return;
        }
        if (rdbDataDao == null) {
            Logger.error(TAG, "rdbDataDao is null");
            return;
        }
        // All records are written before scheduling, so the per-priority queries in
        // scheduleDownloadJobs already see the new rows.
        resDetailList.forEach(this::upsertResDetail);
        scheduleDownloadJobs();
    }

    /**
     * insert Res Data
     *
     * @param values values
     */
    public void insertResData(List<Map<String, Object>> values) {
        // Takes rows that are already in table form; ResDownloadJob uses this to re-insert rows
        // after changing their priority.
        if (rdbDataDao == null) {
            Logger.error(TAG, "rdbDataDao is null");
            return;
        }
        RdbData rdbData = new RdbData();
        rdbData.setTableName(RES_DOWNLOAD_TABLE);
        rdbData.setValues(values);
        rdbDataDao.insert(rdbData, "CE");
    }

    /**
     * query Res Data By Priority
     *
     * @param priority priority
     * @return List<Map < String, Object>>
     */
    public List<Map<String, Object>> queryResDataByPriority(String priority) {
        if (rdbDataDao == null) {
            Logger.error(TAG, "rdbDataDao is null");
            return Collections.emptyList();
        }
        RdbData rdbData = new RdbData();
        rdbData.setTableName(RES_DOWNLOAD_TABLE);
        SearchCriteriaCore searchCriteria = new SearchCriteriaCore();
        List<RelationInfoCore> relationInfoList = new ArrayList<>();
        // The priority is matched as an exact string.
        relationInfoList.add(new RelationInfoCore("priority", priority, RELATION_EQUAL));
        List<Boolean> andList = new ArrayList<>();
        andList.add(true);
        searchCriteria.setAndList(andList);
        searchCriteria.setRelationInfoList(relationInfoList);
        rdbData.setSearchCriteria(searchCriteria);
        CommonResponseData resultData = rdbDataDao.query(rdbData, "CE");
        return resultData.getDataValues();
    }

    /**
     * 查询资源详情
     *
     * @param resDetailCore 资源信息
     * @return 查询结果
     */
    public CommonResponseData queryResDetail(ResDetailCore resDetailCore) {
        return rdbDataDao.query(buildRdbData(resDetailCore), "CE");
    }

    /**
     * 根据优先级查询资源详情
     *
     * @param priority 优先级
     * @return 查询结果
     */
    public List<ResDetailCore> queryResDetailByPriority(String priority) {
        // One row that fails numeric parsing in the mapper discards the whole list, so for example
        // three rows of which one is malformed yield an empty list and that priority is then
        // neither scheduled nor downloaded.
        try {
            List<Map<String, Object>> resDetailList = queryResDataByPriority(priority);
            return resDetailList.stream().map(ResourceMapper::resMapToResDetail).collect(Collectors.toList());
        } catch (NumberFormatException e) {
            Logger.error(TAG, "resMapToResDetail NumberFormatException");
        }
        return Collections.emptyList();
    }

    /**
     * A priority with no rows gets no job; existing jobs are left as they are.
     */
    private void scheduleJobsIfResourcesExist(ResourcePriority priority) {
        List<ResDetailCore> resDetailList = queryResDetailByPriority(priority.getPriority());
        if (resDetailList == null || resDetailList.isEmpty()) {
            return;
        }
        ResDownloadManager.getInstance().scheduleDownloadJobs(priority);
    }

    /**
     * 调度下载任务
     */
    public void scheduleDownloadJobs() {
        // EnumSet.allOf visits the constants in their declaration order.
        EnumSet.allOf(ResourcePriority.class).forEach(this::scheduleJobsIfResourcesExist);
    }

    private static class SingletonHolder {
        private static final ResDispatcher INSTANCE = new ResDispatcher();

        private SingletonHolder() {
        }
    }
}
