/*
 * Exposes fluent requests for the standard IDS interface over file info, switch status and user
 * profile entities. A caller starts from a blank request, sets caller and requestId, then calls a
 * typed factory such as fileInfo(). The factory builds a new request that copies only those two
 * fields and fixes the method name, size limit and entity class. After options or inputData are
 * set on that new request, execute() checks the parameters and sends the data built by
 * assembleStandardData through IdsCallHelper. CheckRequest instead answers from app meta-data
 * without calling the service.
 */
package com.huawei.hiai.pdk.dataservice.standard;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.standard.call.IdsCallHelper;
import com.huawei.hiai.pdk.dataservice.standard.call.StandardData;
import com.huawei.hiai.pdk.dataservice.standard.fileinfo.entity.FileInfo;
import com.huawei.hiai.pdk.dataservice.standard.fileinfo.option.FileInfoOption;
import com.huawei.hiai.pdk.dataservice.standard.switchstatus.entity.SwitchStatus;
import com.huawei.hiai.pdk.dataservice.standard.switchstatus.option.SwitchStatusOption;
import com.huawei.hiai.pdk.dataservice.standard.userprofile.entity.UserProfile;
import com.huawei.hiai.pdk.dataservice.standard.userprofile.option.UserProfileOption;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Optional;

/**
 * IDS标准接口客户端
 *
*/
public class IdsClient {
    private static final String TAG = "IdsClient";

    /**
     * IdsClient类的CheckRequest静态内部类
     * @param <T> Entity 数据类型
     */
    public static class CheckRequest<T extends Entity>
        extends BaseRequest<T, CheckRequest<T>> {
        /**
         * Meta-data value that marks an API as supported; any other value or a missing entry
         * counts as unsupported.
         */
        private static final String SUPPORT_API = "1";

        protected String metaDataKey;

        public CheckRequest() {
        }

        /**
         * 检查是否支持标准接口
         *
         * @param context android context
         * @return 检查结果
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            // Returns -2 when context, caller or requestId is missing, 0 when the meta-data value
            // equals "1", and otherwise -40. Unlike the other requests it never reaches
            // IdsCallHelper.
            if (!checkParams(context)) {
                HiAILog.e(TAG, "checkParams failed");
                return new IdsResponse<>(-2, "the params is invalid");
            }

            Optional<String> support = AppUtil.getMetaData(context, "com.huawei.hiai", metaDataKey);
            if (SUPPORT_API.equals(support.orElse(null))) {
                return new IdsResponse<>(0, "ok");
            }
            return new IdsResponse<>(-40, "not support standard api");
        }

        /**
         * fileInfo
         *
         * @return fileInfo
         */
        public CheckRequest<FileInfo> fileInfo() {
            // Each factory returns a new CheckRequest carrying this request's caller and requestId
            // plus its own meta-data key, and leaves the receiver unchanged.
            return new CheckRequest<>(this, "ids_support_fileinfo");
        }

        /**
         * 开关
         *
         * @return 开关
         */
        public CheckRequest<SwitchStatus> switchStatus() {
            return new CheckRequest<>(this, "ids_support_switchStatus");
        }

        /**
         * userProfile
         *
         * @return UserProfile
         */
        public CheckRequest<UserProfile> userProfile() {
            return new CheckRequest<>(this, "ids_support_userprofile");
        }

        /**
         * userProfileOverride
         *
         * @return UserProfile
         */
        public CheckRequest<UserProfile> userProfileOverride() {
            return new CheckRequest<>(this, "ids_support_userprofile_override");
        }

        protected CheckRequest(BaseRequest request) {
            super(request);
        }

        /**
         * Private, so metaDataKey is set only through the factory methods.
         */
        private CheckRequest(BaseRequest request, String metaDataKey) {
            this(request);
            this.metaDataKey = metaDataKey;
        }

        @Override
        protected CheckRequest self() {
            return this;
        }
    }

    /**
     * IdsClient类的DeleteRequest静态内部类
     * @param <T> Entity 数据类型
     * @param <U> Option 数据类型
     */
    public static class DeleteRequest<T extends Entity, U extends Option>
        extends BaseRequest<T, DeleteRequest<T, U>> {
        /**
         * Sent as the payload by assembleStandardData.
         */
        protected List<U> options;

        public DeleteRequest() {
        }

        @Override
        protected boolean checkParams(Context context) {
            // Adds to the base check: options must be non-empty and, when sizeLimit is non-zero,
            // no longer than it. For example, 17 options on fileInfo() with limit 16 fails, and
            // execute returns -2.
            if (!super.checkParams(context)) {
                return false;
            }

            if (options == null || options.isEmpty()) {
                HiAILog.e(TAG, "delete options is null or empty");
                return false;
            }

            if (sizeLimit != 0 && options.size() > sizeLimit) {
                HiAILog.e(TAG, "delete options exceeds size limit:" + options.size());
                return false;
            }

            return true;
        }

        /**
         * 删除
         *
         * @param context android context
         * @return 执行结果
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            // Only widens the inherited protected execute to public; validation still runs through
            // this class's checkParams.
            return super.execute(context);
        }

        /**
         * 删除fileInfo
         *
         * @return fileInfo
         */
        public DeleteRequest<FileInfo, FileInfoOption> fileInfo() {
            // Options are not copied from the receiver, so set them on the returned request, not
            // before calling the factory.
            return new DeleteRequest<FileInfo, FileInfoOption>(this)
                .method("ids_fileInfo_local_delete")
                .sizeLimit(16)
                .requestClass(FileInfo.class);
        }

        /**
         * 设置options
         *
         * @param options options
         * @return options
         */
        public DeleteRequest<T, U> options(List<U> options) {
            // Stores the list by reference. Its elements are not checked, only its count and
            // emptiness in checkParams.
            this.options = options;
            return this;
        }

        /**
         * 删除开关
         *
         * @return 删除开关
         */
        public DeleteRequest<SwitchStatus, SwitchStatusOption> switchStatus() {
            return new DeleteRequest<SwitchStatus, SwitchStatusOption>(this)
                .method("ids_switchStatus_local_delete")
                .sizeLimit(16)
                .requestClass(SwitchStatus.class);
        }

        /**
         * 删除userProfile
         *
         * @return userProfile
         */
        public DeleteRequest<UserProfile, UserProfileOption> userProfile() {
            return new DeleteRequest<UserProfile, UserProfileOption>(this)
                .method("ids_userprofile_local_delete")
                .sizeLimit(16)
                .requestClass(UserProfile.class);
        }

        protected DeleteRequest(BaseRequest request) {
            super(request);
        }

        @Override
        protected DeleteRequest<T, U> self() {
            return this;
        }
    }

    /**
     * IdsClient类的QueryRequest静态内部类
     * @param <T> Entity 数据类型
     * @param <U> Option 数据类型
     */
    public static class QueryRequest<T extends Entity, U extends Option>
        extends BaseRequest<T, QueryRequest<T, U>> {
        protected List<U> options;

        public QueryRequest() {
        }

        @Override
        protected boolean checkParams(Context context) {
            // Same rules as DeleteRequest: options must be non-empty, and when sizeLimit is
            // non-zero there may be at most that many.
            if (!super.checkParams(context)) {
                return false;
            }

            if (options == null || options.isEmpty()) {
                HiAILog.e(TAG, "query options is null or empty");
                return false;
            }

            if (sizeLimit != 0 && options.size() > sizeLimit) {
                HiAILog.e(TAG, "query options exceeds size limit:" + options.size());
                return false;
            }

            return true;
        }

        /**
         * 查询
         *
         * @param context android context
         * @return 执行结果
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            return super.execute(context);
        }

        /**
         * 查询fileInfo
         *
         * @return fileInfo
         */
        public QueryRequest<FileInfo, FileInfoOption> fileInfo() {
            // Local search takes at most 16 options, like delete.
            return new QueryRequest<FileInfo, FileInfoOption>(this)
                .method("ids_fileInfo_local_search")
                .sizeLimit(16)
                .requestClass(FileInfo.class);
        }

        /**
         * 设置options
         *
         * @param options options
         * @return options
         */
        public QueryRequest<T, U> options(List<U> options) {
            this.options = options;
            return this;
        }

        /**
         * 查询开关
         *
         * @return 开关
         */
        public QueryRequest<SwitchStatus, SwitchStatusOption> switchStatus() {
            return new QueryRequest<SwitchStatus, SwitchStatusOption>(this)
                .method("ids_switchStatus_local_query")
                .sizeLimit(16)
                .requestClass(SwitchStatus.class);
        }

        /**
         * 查询userProfile
         *
         * @return userProfile
         */
        public QueryRequest<UserProfile, UserProfileOption> userProfile() {
            return new QueryRequest<UserProfile, UserProfileOption>(this)
                .method("ids_userprofile_local_query")
                .sizeLimit(16)
                .requestClass(UserProfile.class);
        }

        protected QueryRequest(BaseRequest request) {
            super(request);
        }

        @Override
        protected QueryRequest self() {
            return this;
        }
    }

    /**
     * IdsClient类的UpdateRequest静态内部类
     * @param <T> Entity 数据类型
     */
    public static class UpdateRequest<T extends Entity>
        extends BaseRequest<T, UpdateRequest<T>> {
        protected List<T> dataEntity;

        public UpdateRequest() {
        }

        @Override
        protected boolean checkParams(Context context) {
            // Entities must be non-empty, each non-null with isValid() true, and at most sizeLimit
            // in number. Validity is checked before size, so an oversized list holding an invalid
            // entry logs the invalid message.
            if (!super.checkParams(context)) {
                return false;
            }

            if (dataEntity == null || dataEntity.isEmpty()) {
                HiAILog.e(TAG, "dataEntity is null or empty");
                return false;
            }

            if (this.dataEntity.stream()
                .anyMatch(entity -> entity == null || !entity.isValid())) {
                HiAILog.e(TAG, "dataEntity is invalid");
                return false;
            }

            if (sizeLimit != 0 && dataEntity.size() > sizeLimit) {
                HiAILog.e(TAG, "dataEntity exceeds size limit:" + dataEntity.size());
                return false;
            }

            return true;
        }

        /**
         * 更新
         *
         * @param context android context
         * @return 执行结果
         */
        @Override
        public IdsResponse<T> execute(Context context) {
            return super.execute(context);
        }

        /**
         * 更新fileInfo
         *
         * @return fileInfo
         */
        public UpdateRequest<FileInfo> fileInfo() {
            // Updates allow up to 256 entities, against 16 options for query and delete.
            return new UpdateRequest<FileInfo>(this)
                .method("ids_fileInfo_local_update")
                .sizeLimit(256)
                .requestClass(FileInfo.class);
        }

        /**
         * 设置数据
         *
         * @param dataEntity 数据
         * @return 数据
         */
        public UpdateRequest<T> inputData(List<T> dataEntity) {
            // Stored by reference; checked only when execute runs.
            this.dataEntity = dataEntity;
            return this;
        }

        /**
         *  更新开关
         *
         * @return 更新开关
         */
        public UpdateRequest<SwitchStatus> switchStatus() {
            return new UpdateRequest<SwitchStatus>(this)
                .method("ids_switchStatus_local_update")
                .sizeLimit(256)
                .requestClass(SwitchStatus.class);
        }

        /**
         * 更新userProfile
         *
         * @return userProfile
         */
        public UpdateRequest<UserProfile> userProfile() {
            return new UpdateRequest<UserProfile>(this)
                .method("ids_userprofile_local_update")
                .sizeLimit(256)
                .requestClass(UserProfile.class);
        }

        /**
         * 更新overrideUserProfile
         *
         * @return overrideUserProfile
         */
        public UpdateRequest<UserProfile> userProfileOverride() {
            // Same entity type and limit as userProfile(); only the method name differs.
            return new UpdateRequest<UserProfile>(this)
                .method("ids_userprofile_local_override")
                .sizeLimit(256)
                .requestClass(UserProfile.class);
        }

        protected UpdateRequest(BaseRequest request) {
            super(request);
        }

        @Override
        protected UpdateRequest self() {
            return this;
        }
    }

    /**
     * R is the concrete request type, so the shared setters return it for chaining.
     */
    private static abstract class BaseRequest<T extends Entity, R extends BaseRequest<T, R>> {
        protected String requestId;

        protected String caller;

        protected String method;

        /**
         * Zero means no limit; the factory methods set 16 or 256.
         */
        protected int sizeLimit = 0;

        protected Class<T> requestClass;

        protected BaseRequest() {
        }

        public R caller(String caller) {
            this.caller = caller;
            return self();
        }

        protected boolean checkParams(Context context) {
            // self() returns this in every subclass, so this reads the request's own caller and
            // requestId.
            if (context == null || TextUtils.isEmpty(self().caller) || TextUtils.isEmpty(self().requestId)) {
                HiAILog.e(TAG, "checkBaseParams failed: context or caller or requestId is empty");
                return false;
            }

            return true;
        }

        /**
         * 执行调用接口
         *
         * @param context android context
         * @return T 各子类
         */
        protected IdsResponse<T> execute(Context context) {
            // Returns -2 when the checks fail. Otherwise it returns the helper's response, or null
            // when the helper gives an empty Optional. The cast to IdsResponse<T> is unchecked.
            if (!checkParams(context)) {
                HiAILog.e(TAG, "checkParams failed");
                return new IdsResponse<>(-2, "the params is invalid");
            }

            // The request class set by the factory tells the helper which entity type to produce;
            // a blank request leaves it null.
            return (IdsResponse<T>) IdsCallHelper.callIds(assembleStandardData(self()), requestClass, context)
                .orElse(null);
        }

        protected R method(String method) {
            this.method = method;
            return self();
        }

        protected R requestClass(Class<T> cls) {
            this.requestClass = cls;
            return self();
        }

        protected abstract R self();

        public R requestId(String requestId) {
            this.requestId = requestId;
            return self();
        }

        protected R sizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return self();
        }

        /**
         * Copy used by the factories: only requestId and caller carry over. Method, requestClass
         * and the options or entities start unset, and sizeLimit starts at 0 until the factory
         * sets it.
         */
        protected BaseRequest(BaseRequest request) {
            this.requestId = request.requestId;
            this.caller = request.caller;
        }
    }

    /**
     * 组装数据
     *
     * @param request request
     * @param <T> Entity 数据类型
     * @param <U> Option 数据类型
     * @return 组装数据
     */
    private static <T extends Entity, U extends Option, R extends BaseRequest<T, R>> StandardData<T, U> assembleStandardData(
        BaseRequest<T, R> request) {
        // requestId and caller are copied as they are. Execute has already required both to be
        // non-empty through checkParams before calling this.
        StandardData.Builder<T, U> standardDataBuilder = new StandardData.Builder<T, U>()
            .requestId(request.requestId)
            .caller(request.caller)
            .method(request.method);

        // Picks the payload by runtime type: options for query and delete, entities for update.
        // Any other request sends only requestId, caller and method.
        if (request instanceof QueryRequest) {
            QueryRequest queryRequest = (QueryRequest) request;
            standardDataBuilder.options(queryRequest.options);
        } else if (request instanceof DeleteRequest) {
            DeleteRequest deleteRequest = (DeleteRequest) request;
            standardDataBuilder.options(deleteRequest.options);
        } else if (request instanceof UpdateRequest) {
            UpdateRequest<T> updateRequest = (UpdateRequest<T>) request;
            standardDataBuilder.dataEntity(updateRequest.dataEntity);
        }

        return standardDataBuilder.build();
    }
}
