/*
 * Builds local relational-database requests. The query, delete, insert and update builders each
 * collect a SearchCriteria and value rows through RdbBaseBuilder, and each build() sets an
 * operation method name and wraps the builder in an RdbCallImpl inside a BaseOperation.
 * WhereBuilder accumulates conditions in two parallel lists, one RelationInfo and one and/or flag
 * per condition, and setWhere hands these to the owning builder's criteria. Set criteria and call
 * setWhere before build(), because the RdbCallImpl constructor reads the builder's state when it
 * runs.
 */
package com.huawei.ids.sdk.rdb;

import com.huawei.ids.core.sdk.rdb.RelationInfoCore;
import com.huawei.ids.sdk.BaseOperation;
import com.huawei.ids.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Groups the four operation builders and WhereBuilder as static nested classes; it holds no state
 * of its own.
 */
public class CommonRdbBuilder {
    /**
     * QueryBuilder
     */
    public static class QueryBuilder extends RdbBaseBuilder<QueryBuilder> {
        private static final String TAG = "QueryBuilder";

        /**
         * setWhere
         *
         * @param whereBuilder WhereBuilder
         * @return QueryBuilder
         */
        public QueryBuilder setWhere(WhereBuilder whereBuilder) {
            // A null condition builder is logged and ignored, so any criteria already set stay as
            // they were.
            if (whereBuilder == null) {
                Logger.error(TAG, "whereBuilder is null");
                return this;
            }
            // Replaces the criteria's condition list with a new list holding the same RelationInfo
            // objects typed as RelationInfoCore; calling setWhere twice keeps only the second set
            // of conditions.
            getSearchCriteria()
                    .setRelationInfoList(whereBuilder.getRelationInfoList().stream()
                            .map(relationInfo -> (RelationInfoCore) relationInfo)
                            .collect(Collectors.toList()));
            // The and/or flags come in the same order as the conditions, so index i in both lists
            // describes the same condition.
            getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }

        /**
         * setSelectColumn
         *
         * @param selectColumn List<String>
         * @return QueryBuilder
         */
        public QueryBuilder setSelectColumn(List<String> selectColumn) {
            getSearchCriteria().setSelectColumn(selectColumn);
            return this;
        }

        /**
         * setOrderBy
         *
         * @param orderBy String
         * @return QueryBuilder
         */
        public QueryBuilder setOrderBy(String orderBy) {
            getSearchCriteria().setOrderBy(orderBy);
            return this;
        }

        /**
         * setDescBy
         *
         * @param descBy String
         * @return QueryBuilder
         */
        public QueryBuilder setDescBy(String descBy) {
            getSearchCriteria().setDescBy(descBy);
            return this;
        }

        /**
         * setLimit
         *
         * @param limit int
         * @return QueryBuilder
         */
        public QueryBuilder setLimit(int limit) {
            // The value is stored as given, with no range check here; SearchCriteria later writes
            // it to the parcel as a plain int.
            getSearchCriteria().setLimit(limit);
            return this;
        }

        /**
         * setStartRow
         *
         * @param startRow int
         * @return QueryBuilder
         */
        public QueryBuilder setStartRow(int startRow) {
            getSearchCriteria().setStartRow(startRow);
            return this;
        }

        @Override
        public BaseOperation build() {
            // The method name must be set before RdbCallImpl is constructed, since its constructor
            // reads getMethod() from this builder at that moment.
            setMethod("ids_rdb_local_query");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected QueryBuilder self() {
            return this;
        }
    }

    /**
     * DeleteBuilder
     */
    public static class DeleteBuilder extends RdbBaseBuilder<DeleteBuilder> {
        private static final String TAG = "DeleteBuilder";

        /**
         * setWhere
         *
         * @param whereBuilder WhereBuilder
         * @return DeleteBuilder
         */
        public DeleteBuilder setWhere(WhereBuilder whereBuilder) {
            // Behaves like the query builder's setWhere: a null argument is logged and leaves the
            // criteria unchanged.
            if (whereBuilder == null) {
                Logger.error(TAG, "whereBuilder is null");
                return this;
            }
            getSearchCriteria()
                    .setRelationInfoList(whereBuilder.getRelationInfoList().stream()
                            .map(relationInfo -> (RelationInfoCore) relationInfo)
                            .collect(Collectors.toList()));
            getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }

        @Override
        public DeleteBuilder setValues(List<Map<String, Object>> values) {
            Logger.warn(TAG, "not support this operation");
            super.setValues(null);
            return this;
        }

        @Override
        public BaseOperation build() {
            // As with the other builders, the method is set first so that RdbCallImpl picks it up
            // in its constructor.
            setMethod("ids_rdb_local_delete");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected DeleteBuilder self() {
            return this;
        }

    }

    /**
     * InsertBuilder
     */
    public static class InsertBuilder extends RdbBaseBuilder<InsertBuilder> {
        private static final String TAG = "InsertBuilder";

        /**
         * Insert has no setWhere, so its criteria stay the freshly constructed default
         * SearchCriteria unless setSearchCriteria is called; the rows come from the inherited
         * setValues.
         */
        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_insert");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected InsertBuilder self() {
            return this;
        }
    }

    /**
     * UpdateBuilder
     */
    public static class UpdateBuilder extends RdbBaseBuilder<UpdateBuilder> {
        private static final String TAG = "UpdateBuilder";

        /**
         * setWhere
         *
         * @param whereBuilder WhereBuilder
         * @return UpdateBuilder
         */
        public UpdateBuilder setWhere(WhereBuilder whereBuilder) {
            // Unlike DeleteBuilder, this builder keeps the inherited setValues, so an update
            // request can carry both conditions and value rows.
            if (whereBuilder == null) {
                Logger.error(TAG, "whereBuilder is null");
                return this;
            }
            getSearchCriteria()
                    .setRelationInfoList(whereBuilder.getRelationInfoList().stream()
                            .map(relationInfo -> (RelationInfoCore) relationInfo)
                            .collect(Collectors.toList()));
            getSearchCriteria().setAndList(whereBuilder.getAndList());
            return this;
        }

        @Override
        public BaseOperation build() {
            setMethod("ids_rdb_local_update");
            return new BaseOperation(new RdbCallImpl(this));
        }

        @Override
        protected UpdateBuilder self() {
            return this;
        }
    }

    /**
     * WhereBuilder
     */
    public static class WhereBuilder {
        /**
         * One entry per condition, in call order; each entry stores a field name, a value and a
         * relation keyword such as equal or lessOrEqual.
         */
        private List<RelationInfo> relationInfoList = new ArrayList<>();

        /**
         * Parallel to relationInfoList: entry i records whether condition i was added in and state
         * (true) or in or state (false).
         */
        private List<Boolean> andList = new ArrayList<>();

        /**
         * The connective applied to each condition added next. It starts as and, so the first
         * condition's flag is true unless or() is called first.
         */
        private boolean isAndState = true;

        /**
         * @return WhereBuilder
         */
        public WhereBuilder and() {
            // Changes only the state for later conditions; conditions already added keep their
            // flags. Example: equal(a,1).or().less(b,2).and().greater(c,3) gives flags [true,
            // false, true].
            isAndState = true;
            return this;
        }

        /**
         * @param fieldName String
         * @param value     Object
         * @return WhereBuilder
         */
        public WhereBuilder equal(String fieldName, Object value) {
            // Every comparison method appends to both lists together, which keeps the two lists
            // the same length.
            relationInfoList.add(new RelationInfo(fieldName, value, "equal"));
            andList.add(isAndState);
            return this;
        }

        /**
         * @return List<Boolean>
         */
        public List<Boolean> getAndList() {
            // Returns the field itself rather than a copy, so changes made through it alter this
            // builder's conditions.
            return andList;
        }

        /**
         * @return List<RelationInfo>
         */
        public List<RelationInfo> getRelationInfoList() {
            return relationInfoList;
        }

        /**
         * @param fieldName String
         * @param value     Object
         * @return WhereBuilder
         */
        public WhereBuilder greater(String fieldName, Object value) {
            relationInfoList.add(new RelationInfo(fieldName, value, "greater"));
            andList.add(isAndState);
            return this;
        }

        /**
         * @param fieldName String
         * @param value     Object
         * @return WhereBuilder
         */
        public WhereBuilder greaterOrEqual(String fieldName, Object value) {
            relationInfoList.add(new RelationInfo(fieldName, value, "greaterOrEqual"));
            andList.add(isAndState);
            return this;
        }

        /**
         * @param fieldName String
         * @param value     Object
         * @return WhereBuilder
         */
        public WhereBuilder less(String fieldName, Object value) {
            relationInfoList.add(new RelationInfo(fieldName, value, "less"));
            andList.add(isAndState);
            return this;
        }

        /**
         * @param fieldName String
         * @param value     Object
         * @return WhereBuilder
         */
        public WhereBuilder lessOrEqual(String fieldName, Object value) {
            relationInfoList.add(new RelationInfo(fieldName, value, "lessOrEqual"));
            andList.add(isAndState);
            return this;
        }

        /**
         * @param fieldName String
         * @param value     Object
         * @return WhereBuilder
         */
        public WhereBuilder notEqual(String fieldName, Object value) {
            relationInfoList.add(new RelationInfo(fieldName, value, "notEqual"));
            andList.add(isAndState);
            return this;
        }

        /**
         * @return WhereBuilder
         */
        public WhereBuilder or() {
            // The or state stays in effect for every following condition until and() is called.
            isAndState = false;
            return this;
        }
    }
}
