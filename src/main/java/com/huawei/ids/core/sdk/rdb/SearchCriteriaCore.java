/*
 * Parameters of a relational query: the field conditions, the and/or joins between them, the
 * columns to return, ordering, and a row window. The holder stores whatever it is given and checks
 * nothing, including whether relationInfoList and andList line up. All meaning is applied by
 * whichever code turns these values into a query.
 */
package com.huawei.ids.core.sdk.rdb;

import com.huawei.ids.core.sdk.Packable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * 关系数据库的查询条件类
 *
 **/
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SearchCriteriaCore implements Packable {

    /**
     * Conditions in the order they are joined; entries in andList are read against this list by
     * position.
     */
    private List<RelationInfoCore> relationInfoList;

    /**
     * 与之前的条件是用and还是or连接 true为and，false为or
     */
    private List<Boolean> andList;

    /**
     * 查询的需要的列表
     */
    private List<String> selectColumn;

    /**
     * Stored as a plain string; no column check or escaping happens here.
     */
    private String orderBy;

    private String descBy;

    /**
     * Every constructor and the builder leave limit and startRow at 0. The builder does not keep
     * field initializers without Builder.Default, but 0 is also the int default.
     */
    private int limit = 0;

    private int startRow = 0;

    public List<Boolean> getAndList() {
        return andList;
    }

    public String getDescBy() {
        return descBy;
    }

    public int getLimit() {
        return limit;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public List<RelationInfoCore> getRelationInfoList() {
        return relationInfoList;
    }

    public List<String> getSelectColumn() {
        return selectColumn;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setAndList(List<Boolean> andList) {
        this.andList = andList;
    }

    public void setDescBy(String descBy) {
        this.descBy = descBy;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setRelationInfoList(List<RelationInfoCore> relationInfoList) {
        this.relationInfoList = relationInfoList;
    }

    public void setSelectColumn(List<String> selectColumn) {
        this.selectColumn = selectColumn;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

}
