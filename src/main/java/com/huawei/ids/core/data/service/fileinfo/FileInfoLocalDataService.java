/*
 * Serves delete, search and update requests for file index records. Each public method parses
 * Params into StandardData through ParamUtil, then a per-item loop appends one EntityResponse per
 * option or entity, and ResponseUtil and ParamUtil wrap that list back into Params. Deletes and
 * updates go to the FileInfoDbUtil singleton and then rebuild the shared in-memory TextSearch
 * index, because searches are answered from that index alone. An empty or oversized batch fails
 * the whole request with PARAM_INVALID, while a bad single item only records an error status in
 * its own slot.
 */
package com.huawei.ids.core.data.service.fileinfo;

import com.huawei.ids.core.data.ability.exception.AbilityException;
import com.huawei.ids.core.data.ability.search.text.TextSearch;
import com.huawei.ids.core.data.service.fileinfo.util.FileInfoDbUtil;
import com.huawei.ids.core.data.service.fileinfo.util.ParamCheckerUtil;
import com.huawei.ids.core.data.service.fileinfo.util.ParamUtil;
import com.huawei.ids.core.data.service.fileinfo.util.ResponseUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.standard.IdsResponse;
import com.huawei.ids.core.sdk.standard.StandardData;
import com.huawei.ids.core.sdk.standard.entity.FileInfo;
import com.huawei.ids.core.sdk.standard.option.FileInfoOption;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 文件索引信息服务
 */
public class FileInfoLocalDataService implements IFileInfoDataService {

    private static final String TAG = "FileInfoLocalDataService";

    /**
     * Largest number of entities accepted in one update: 256 is processed, 257 rejects the whole
     * request.
     */
    private static final int MAX_UPDATE_SIZE = 256;

    /**
     * Option limit for both delete and search: between 1 and 16 options are accepted.
     */
    private static final int MAX_DELETE_AND_QUERY_SIZE = 16;

    /**
     * Cap on matched prefix names returned for one search option: 150 matches come back as the
     * first 100.
     */
    private static final int SEARCH_RESULT_MAX_SIZE = 100;

    /**
     * Index of the stored prefix names, shared by all calls on this instance and rebuilt after
     * every delete or update batch.
     */
    private TextSearch textSearch;

    public FileInfoLocalDataService() {
        // The index takes loadAllFilePrefixName as its text source, so its content comes from the
        // prefix names stored in the database.
        textSearch = new TextSearch(this::loadAllFilePrefixName, true);
        textSearch.enableAllInTextSearch();
    }

    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "delete");
        // ParamUtil does the parsing, so its failures surface before any per-item work begins.
        StandardData<FileInfo, FileInfoOption> standardData = ParamUtil.parseParams(params);
        return ParamUtil.getResponseParam(deleteAndGetResponse(standardData));
    }

    @Override
    public Params search(Params params) throws IdsException {
        Logger.info(TAG, "search");
        StandardData<FileInfo, FileInfoOption> standardData = ParamUtil.parseParams(params);
        return ParamUtil.getResponseParam(searchAndGetResponse(standardData));
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "update");
        StandardData<FileInfo, FileInfoOption> standardData = ParamUtil.parseParams(params);
        return ParamUtil.getResponseParam(updateAndGetResponse(standardData));
    }

    /**
     * 从数据库删除文件索引信息并生成返回体
     *
     * @param standardData 标准文件索引信息
     * @return IdsResponse 返回体
     */
    private IdsResponse<FileInfo> deleteAndGetResponse(StandardData<FileInfo, FileInfoOption> standardData) {
        // A null request body or a null options list falls back to an empty list, which the size
        // check below then rejects. A missing caller becomes an empty string.
        List<FileInfoOption> fileInfoOptions = Optional.ofNullable(standardData).map(StandardData::getOptions).orElse(new ArrayList<>());
        String caller = Optional.ofNullable(standardData).map(StandardData::getCaller).orElse("");
        // For example, 0 or 17 options throw, and nothing is deleted.
        if (fileInfoOptions.isEmpty() | fileInfoOptions.size() > MAX_DELETE_AND_QUERY_SIZE) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "options in empty or greater then 16");
        }
        List<IdsResponse.EntityResponse<FileInfo>> responses = new ArrayList<>();
        // One response is added per option, in option order, including the invalid ones, so each
        // result lines up with the option that produced it.
        fileInfoOptions.forEach(it -> deleteOne(responses, caller, it));
        // The index is rebuilt once after the whole batch, not per option, so the next search no
        // longer returns the deleted prefix names.
        textSearch.reloadText();
        return ResponseUtil.getFileInfoIdsResponse(responses);
    }

    /**
     * 按{@link FileInfoOption}查询条件删除单个数据
     *
     * @param responses  返回体
     * @param caller     调用端
     * @param fileInfoOption 查询条件
     */
    private void deleteOne(List<IdsResponse.EntityResponse<FileInfo>> responses, String caller, FileInfoOption fileInfoOption) {
        deleteAndGetResponseSingle(responses, fileInfoOption, caller);
    }

    /**
     * 从数据库删除文件索引信息并生成返回体
     *
     * @param responses     返回体
     * @param fileInfoOption 查询条件
     * @param caller        调用端
     */
    private void deleteAndGetResponseSingle(List<IdsResponse.EntityResponse<FileInfo>> responses, FileInfoOption fileInfoOption, String caller) {
        // A null entry inside the list gets its own PARAM_INVALID slot, and the remaining options
        // are still processed.
        if (fileInfoOption == null) {
            Logger.info(TAG, "option is invalid");
            ResponseUtil.addEntityResponse(responses, new CommonResponseData(IdsStatusCode.PARAM_INVALID));
            return;
        }
        // At least one of path or pathKeyPrefix must be non-empty; with both empty the option is
        // refused rather than handed to the database.
        if (StringUtils.isEmpty(fileInfoOption.getPath()) && StringUtils.isEmpty(fileInfoOption.getPathKeyPrefix())) {
            Logger.info(TAG, "path can not be null or empty when delete");
            ResponseUtil.addEntityResponse(responses, new CommonResponseData(IdsStatusCode.PARAM_INVALID));
            return;
        }
        // The database result for this option is appended as returned, whether it succeeded or
        // not.
        ResponseUtil.addEntityResponse(responses, FileInfoDbUtil.getInstance().deleteFileInfo(fileInfoOption, caller));
    }

    /**
     * 查询文件索引信息并生成返回体
     *
     * @param standardData 标准文件索引信息
     * @return IdsResponse 返回体
     */
    private IdsResponse<FileInfo> searchAndGetResponse(StandardData<FileInfo, FileInfoOption> standardData) {
        // No caller is read here, because search never reaches the database, only the text index.
        List<FileInfoOption> fileInfoOptions = Optional.ofNullable(standardData).map(StandardData::getOptions).orElse(new ArrayList<>());
        if (fileInfoOptions.isEmpty() | fileInfoOptions.size() > MAX_DELETE_AND_QUERY_SIZE) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "options in empty or greater then 16");
        }
        List<IdsResponse.EntityResponse<FileInfo>> responses = new ArrayList<>();
        fileInfoOptions.forEach(it -> searchOne(responses, it));
        return ResponseUtil.getFileInfoIdsResponse(responses);
    }

    /**
     * 按{@link FileInfoOption}查询条件查询单个数据
     *
     * @param responses  返回体
     * @param fileInfoOption 查询条件
     */
    private void searchOne(List<IdsResponse.EntityResponse<FileInfo>> responses, FileInfoOption fileInfoOption) {
        searchAndGetResponseSingle(responses, fileInfoOption);
    }

    /**
     * 查询文件索引信息并生成返回体
     *
     * @param responses     返回体
     * @param fileInfoOption 查询条件
     */
    private void searchAndGetResponseSingle(List<IdsResponse.EntityResponse<FileInfo>> responses, FileInfoOption fileInfoOption) {
        // An option is searchable only when its related text is non-empty; the related mode is
        // passed to the index unchanged.
        if (fileInfoOption != null && !StringUtils.isEmpty(fileInfoOption.getRelatedText())) {
            List<String> matchedText;
            try {
                matchedText = textSearch.searchMatchText(fileInfoOption.getRelatedText(), fileInfoOption.getRelatedMode());
            } catch (AbilityException abilityException) {
                // Only this option is marked NOT_SUPPORT_OPERATION; the other options in the batch
                // are still searched.
                ResponseUtil.addEntityResponse(responses, new CommonResponseData(IdsStatusCode.NOT_SUPPORT_OPERATION));
                return;
            }
            if (matchedText.size() > SEARCH_RESULT_MAX_SIZE) {
                matchedText = matchedText.subList(0, SEARCH_RESULT_MAX_SIZE);
            }
            List<FileInfo> fileInfos = new ArrayList<>(matchedText.size());
            // Each match becomes a FileInfo that carries only its prefix name.
            matchedText.forEach(it -> fileInfos.add(new FileInfo.Builder().prefixName(it).build()));
            // Added directly with SUCCEED, so a search with no matches still succeeds and returns
            // an empty list.
            responses.add(new IdsResponse.EntityResponse<>(IdsStatusCode.SUCCEED, fileInfos));
            return;
        }
        // This point is reached for a null option or an empty related text.
        Logger.info(TAG, "search option is invalid");
        ResponseUtil.addEntityResponse(responses, new CommonResponseData(IdsStatusCode.PARAM_INVALID));
    }

    /**
     * 更新文件索引信息并生成返回体
     *
     * @param standardData 标准文件索引信息
     * @return IdsResponse 返回体
     */
    private IdsResponse<FileInfo> updateAndGetResponse(StandardData<FileInfo, FileInfoOption> standardData) {
        // Updates read the data entities rather than options, and they default to an empty list
        // and an empty caller in the same way as delete.
        List<FileInfo> fileInfos = Optional.ofNullable(standardData).map(StandardData::getDataEntity).orElse(new ArrayList<>());
        String caller = Optional.ofNullable(standardData).map(StandardData::getCaller).orElse("");
        // For example, 0 or 257 entities throw before any database write.
        if (fileInfos.isEmpty() | fileInfos.size() > MAX_UPDATE_SIZE) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "dataEntities in empty or greater then 256");
        }
        List<IdsResponse.EntityResponse<FileInfo>> responses = new ArrayList<>();
        fileInfos.forEach(it -> updateOne(responses, caller, it));
        // The rebuild picks up new or changed prefix names for later searches.
        textSearch.reloadText();
        return ResponseUtil.getFileInfoIdsResponse(responses);
    }

    /**
     * 更新{@link FileInfo}基础数据到单个数据
     *
     * @param responses 返回体
     * @param caller    调用端
     * @param fileInfo  基础数据
     */
    private void updateOne(List<IdsResponse.EntityResponse<FileInfo>> responses, String caller, FileInfo fileInfo) {
        updateAndGetResponseSingle(responses, fileInfo, caller);
    }

    /**
     * 按主键已存在则更新，否则插入文件索引信息，并生成返回体
     *
     * @param responses 返回体
     * @param fileInfo  基础数据
     * @param caller    调用端
     */
    private void updateAndGetResponseSingle(List<IdsResponse.EntityResponse<FileInfo>> responses, FileInfo fileInfo, String caller) {
        // The entity is checked before any database access, so an invalid one never triggers the
        // lookup.
        ParamCheckerUtil.checkParam(fileInfo);
        CommonResponseData queryResponseData = FileInfoDbUtil.getInstance().queryByPrimaryKeys(fileInfo, caller);
        CommonResponseData responseData;
        // This is an upsert keyed on primary keys: a null or empty lookup result means no row
        // exists and the entity is inserted; one or more matching rows means it is updated.
        if (queryResponseData.getDataValues() == null || queryResponseData.getDataValues().isEmpty()) {
            responseData = insertFileInfo(fileInfo, caller);
        } else {
            responseData = updateFileInfo(fileInfo, caller);
        }
        ResponseUtil.addEntityResponse(responses, responseData);
    }

    /**
     * 插入单个数据库数据
     *
     * @param fileInfo 基础数据
     * @param caller   调用端
     * @return 数据库返回值
     */
    private CommonResponseData insertFileInfo(FileInfo fileInfo, String caller) {
        return FileInfoDbUtil.getInstance().insertFileInfo(fileInfo, caller);
    }

    /**
     * 按主键更新单个数据库数据
     *
     * @param fileInfo 基础数据
     * @param caller   调用端
     * @return 结果
     */
    private CommonResponseData updateFileInfo(FileInfo fileInfo, String caller) {
        return FileInfoDbUtil.getInstance().updateFileInfo(fileInfo, caller);
    }

    private List<String> loadAllFilePrefixName() {
        // Prefix names are queried with the fixed argument "IDS" rather than a request caller,
        // because this runs when the index loads, outside any request.
        CommonResponseData responseData = FileInfoDbUtil.getInstance().queryAllPrefixNames("IDS");
        // A null result gives an empty index instead of failing the load.
        if (responseData.getDataValues() == null) {
            return Collections.emptyList();
        }
        // Each returned row supplies its "prefixName" column, cast to String, as one text entry of
        // the index.
        return responseData.getDataValues().stream().map(it -> (String) it.get("prefixName")).collect(Collectors.toList());
    }
}
