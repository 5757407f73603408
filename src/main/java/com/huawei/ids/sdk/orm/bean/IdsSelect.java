package com.huawei.ids.sdk.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.sdk.orm.bean.operator.NoElementOperator;
import com.huawei.ids.sdk.orm.bean.operator.SortOrderOperator;
import com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator;
import com.huawei.ids.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Define the select condition and limitation of filter.
 *
 * @param <BeanClass> The type of pojo
 */
public final class IdsSelect<BeanClass> implements Parcelable {
    private static final String TAG = IdsSelect.class.getSimpleName();

    private Class<BeanClass> beanClass;

    /**
     * Conditions and AND/OR connectors share this list in call order. Sort filters go to their own
     * list, and the group-by list is filled only by its setter or from a parcel.
     */
    private List<IdsOrmFilter> idsOrmFilterList;

    private List<IdsOrmFilter> sortingOrderFilterList;

    private List<IdsOrmFilter> groupByFilterList;

    private int limit;

    private int offset;

    /**
     * Defaults are a limit of 300, offset 0 and three empty, non-null lists.
     */
    private IdsSelect(Class<BeanClass> beanClass) {
        this.beanClass = beanClass;
        this.idsOrmFilterList = new ArrayList<>();
        this.sortingOrderFilterList = new ArrayList<>();
        this.groupByFilterList = new ArrayList<>();
        this.limit = 300;
        this.offset = 0;
    }

    /**
     * The read order must match writeToParcel: bean class, filters, sort filters, group-by
     * filters, limit, offset.
     */
    private IdsSelect(Parcel in) {
        Serializable seriType = in.readSerializable();
        if (seriType instanceof Class) {
            this.beanClass = (Class<BeanClass>) seriType;
        } else {
            this.beanClass = null;
        }
        // Each list is created before readList because readList appends into an existing list.
        this.idsOrmFilterList = new ArrayList();
        in.readList(this.idsOrmFilterList, IdsOrmFilter.class.getClassLoader());
        this.sortingOrderFilterList = new ArrayList();
        in.readList(this.sortingOrderFilterList, IdsOrmFilter.class.getClassLoader());
        this.groupByFilterList = new ArrayList();
        in.readList(this.groupByFilterList, IdsOrmFilter.class.getClassLoader());
        this.limit = in.readInt();
        this.offset = in.readInt();
    }

    /**
     * Initial an IdsSelect filter with designated pojo.
     *
     * @param beanClass The designated pojo.
     * @param <T> The type of pojo.
     * @return An empty filter.
     */
    public static <T> IdsSelect<T> from(Class<T> beanClass) {
        return new IdsSelect<>(beanClass);
    }

    /**
     * Append AND operator to existing filter list.
     *
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> and() {
        // A connector is a no-element filter added between conditions. Nothing checks alternation,
        // so two conditions without and() or or() are stored back to back.
        IdsOrmFilter<Void> filter = new IdsOrmFilter<>(NoElementOperator.AND);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Append GREATER_OR_EQUAL operator to existing filter list.
     *
     * @param column The condition column.
     * @param value The condition value.
     * @param <T> The type of value.
     * @return IdsSelect object.
     */
    public <T> IdsSelect<BeanClass> greaterOrEqual(String column, T value) {
        // A null value is allowed; the filter then has a null value type.
        IdsOrmFilter<T> filter = new IdsOrmFilter<>(column, TwoElementOperator.GREATER_OR_EQUAL, value);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Append GREATER_THAN operator to existing filter list.
     *
     * @param column The condition column.
     * @param value The condition value.
     * @param <T> The type of value.
     * @return IdsSelect object.
     */
    public <T> IdsSelect<BeanClass> greaterThan(String column, T value) {
        IdsOrmFilter<T> filter = new IdsOrmFilter<>(column, TwoElementOperator.GREATER_THAN, value);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Set the limit of select result.
     * 300 is recommended.
     *
     * @param limit The limit.
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> limit(int limit) {
        // Values below 1 are logged and ignored, keeping the previous limit; limit(0) on a new
        // select leaves 300.
        if (limit < 1) {
            Logger.error(TAG, "limit can not less than :1");
            return this;
        }
        // Above 300 only a warning is logged; for example, 500 is still applied.
        if (limit > 300) {
            Logger.warn(TAG, "It is recommended that the limit should not be higher than 300");
        }
        this.limit = limit;
        return this;
    }

    /**
     * Set the query limit to unlimited.
     *
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> noLimit() {
        // Integer.MAX_VALUE is used to mean no limit; it bypasses the warning in limit().
        this.limit = Integer.MAX_VALUE;
        return this;
    }

    /**
     * Set the index of start select result.
     *
     * @param offset The index of start select result.
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> offset(int offset) {
        // A negative offset is logged and ignored, keeping the previous offset.
        if (offset < 0) {
            Logger.error(TAG, "offset can not less than 0");
            return this;
        }
        this.offset = offset;
        return this;
    }

    /**
     * Append OR operator to existing filter list.
     *
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> or() {
        IdsOrmFilter<Void> filter = new IdsOrmFilter<>(NoElementOperator.OR);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Append SMALLER_OR_EQUAL operator to existing filter list.
     *
     * @param column The condition column.
     * @param value The condition value.
     * @param <T> The type of value.
     * @return IdsSelect object.
     */
    public <T> IdsSelect<BeanClass> smallerOrEqual(String column, T value) {
        IdsOrmFilter<T> filter = new IdsOrmFilter<>(column, TwoElementOperator.SMALLER_OR_EQUAL, value);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Append SMALLER_THAN operator to existing filter list.
     *
     * @param column The condition column.
     * @param value The condition value.
     * @param <T> The type of value.
     * @return IdsSelect object.
     */
    public <T> IdsSelect<BeanClass> smallerThan(String column, T value) {
        IdsOrmFilter<T> filter = new IdsOrmFilter<>(column, TwoElementOperator.SMALLER_THAN, value);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Append ascending sorting filter to existing filter list.
     *
     * @param column The condition column.
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> sortAsc(String column) {
        // Sort filters are kept in call order in their own list, separate from the conditions.
        IdsOrmFilter<Void> filter = new IdsOrmFilter<>(column, SortOrderOperator.ASC);
        sortingOrderFilterList.add(filter);
        return this;
    }

    /**
     * Append descending sorting filter to existing filter list.
     *
     * @param column The condition column.
     * @return IdsSelect object.
     */
    public IdsSelect<BeanClass> sortDesc(String column) {
        IdsOrmFilter<Void> filter = new IdsOrmFilter<>(column, SortOrderOperator.DESC);
        sortingOrderFilterList.add(filter);
        return this;
    }

    /**
     * Append EQUAL operator to existing filter list.
     *
     * @param column The condition column.
     * @param value The condition value.
     * @param <T> The type of value.
     * @return IdsSelect object.
     */
    public <T> IdsSelect<BeanClass> whereEquals(String column, T value) {
        IdsOrmFilter<T> filter = new IdsOrmFilter<>(column, TwoElementOperator.EQUAL, value);
        idsOrmFilterList.add(filter);
        return this;
    }

    /**
     * Append NOT_EQUAL operator to existing filter list.
     *
     * @param column The condition column.
     * @param value The condition value.
     * @param <T> The type of value.
     * @return IdsSelect object.
     */
    public <T> IdsSelect<BeanClass> whereNotEquals(String column, T value) {
        IdsOrmFilter<T> filter = new IdsOrmFilter<>(column, TwoElementOperator.NOT_EQUAL, value);
        idsOrmFilterList.add(filter);
        return this;
    }

    public static final Creator<IdsSelect> CREATOR = new Creator<IdsSelect>() {
        @Override
        public IdsSelect createFromParcel(Parcel in) {
            return new IdsSelect(in);
        }

        @Override
        public IdsSelect[] newArray(int size) {
            return new IdsSelect[size];
        }
    };

    public Class<BeanClass> getBeanClass() {
        return this.beanClass;
    }

    public List<IdsOrmFilter> getGroupByFilterList() {
        return this.groupByFilterList;
    }

    public List<IdsOrmFilter> getIdsOrmFilterList() {
        return this.idsOrmFilterList;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public List<IdsOrmFilter> getSortingOrderFilterList() {
        return this.sortingOrderFilterList;
    }

    public void setBeanClass(Class<BeanClass> beanClass) {
        this.beanClass = beanClass;
    }

    /**
     * The list setters replace the lists outright, so a caller may pass a list that the builder
     * methods then append to.
     */
    public void setGroupByFilterList(List<IdsOrmFilter> groupByFilterList) {
        this.groupByFilterList = groupByFilterList;
    }

    public void setIdsOrmFilterList(List<IdsOrmFilter> idsOrmFilterList) {
        this.idsOrmFilterList = idsOrmFilterList;
    }

    /**
     * setLimit and setOffset skip the range checks of limit() and offset(); any int is stored.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSortingOrderFilterList(List<IdsOrmFilter> sortingOrderFilterList) {
        this.sortingOrderFilterList = sortingOrderFilterList;
    }

    @Override
    public String toString() {
        return "IdsSelect(beanClass=" + this.getBeanClass() + ", idsOrmFilterList=" + this.getIdsOrmFilterList() + ", sortingOrderFilterList=" + this.getSortingOrderFilterList() + ", groupByFilterList=" + this.getGroupByFilterList() + ", offset=" + this.getOffset() + ", limit=" + this.getLimit() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor. writeList sends each IdsOrmFilter
     * through its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this.beanClass);
        parcel.writeList(this.idsOrmFilterList);
        parcel.writeList(this.sortingOrderFilterList);
        parcel.writeList(this.groupByFilterList);
        parcel.writeInt(this.limit);
        parcel.writeInt(this.offset);
    }
}
