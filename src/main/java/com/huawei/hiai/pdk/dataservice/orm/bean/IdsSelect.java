/*
 * Describes an ORM select across a binder call: the bean class, three lists of IdsOrmFilter for
 * the where, group-by and sort parts, and a limit and an offset. The constructor reads the class,
 * the three lists, then limit and offset, exactly as writeToParcel writes them.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * Old-interface form of an ORM select, as old clients send it; BeanConverter maps it to the com.huawei.ids.sdk one.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsSelect implements Parcelable {
    public static final Parcelable.Creator<IdsSelect> CREATOR = new Parcelable.Creator<IdsSelect>() {
        @Override
        public IdsSelect createFromParcel(Parcel in) {
            return new IdsSelect(in);
        }

        @Override
        public IdsSelect[] newArray(int size) {
            return new IdsSelect[size];
        }
    };

    private Class beanClass;

    private List<IdsOrmFilter> idsOrmFilterList;

    private List<IdsOrmFilter> groupByFilterList;

    private List<IdsOrmFilter> sortingOrderFilterList;

    private int limit;

    private int offset;

    protected IdsSelect(Parcel in) {
        beanClass = (Class) in.readSerializable();
        // Each list goes through writeValue, so every IdsOrmFilter in it is rebuilt by class name
        // with this loader. That filter in turn rebuilds its nested operator type and operator.
        idsOrmFilterList = (List<IdsOrmFilter>) in.readValue(IdsSelect.class.getClassLoader());
        groupByFilterList = (List<IdsOrmFilter>) in.readValue(IdsSelect.class.getClassLoader());
        sortingOrderFilterList = (List<IdsOrmFilter>) in.readValue(IdsSelect.class.getClassLoader());
        // With the no-argument constructor, limit and offset start at 0 until they are set.
        limit = in.readInt();
        offset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(beanClass);
        dest.writeValue(idsOrmFilterList);
        dest.writeValue(groupByFilterList);
        dest.writeValue(sortingOrderFilterList);
        dest.writeInt(limit);
        dest.writeInt(offset);
    }
}
