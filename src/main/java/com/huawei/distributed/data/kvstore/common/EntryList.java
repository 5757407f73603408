/*
 * Wraps a list of Entry objects for Parcel transport. writeToParcel emits a marker (-1 when the
 * list is null or empty, otherwise 1), then the size, then a 1 before each entry's own encoding;
 * readFromParcel and the private Parcel constructor parse that same layout with identical logic.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * EntryList used for transfer entry list
 *
 */
public class EntryList implements Parcelable {
    public static final Parcelable.Creator<EntryList> CREATOR = new Creator<EntryList>() {
        /**
         * Classes that create EntryList with specified Parcel
         *
         * @param parcel parcelable object
         * @return EntryList object
         */
        @Override
        public EntryList createFromParcel(Parcel parcel) {
            return new EntryList(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return EntryList[]
         */
        @Override
        public EntryList[] newArray(int size) {
            return new EntryList[size];
        }
    };

    /**
     * Default empty list; the readers replace it only after reading a length in range, so
     * otherwise the current contents stay.
     */
    private List<Entry> entries = new ArrayList<>();

    public List<Entry> getEntries() {
        return entries;
    }

    public void readFromParcel(Parcel parcel) {
        if (parcel.readInt() == -1) {
            return;
        }
        int length = parcel.readInt();
        // A length outside 0 to 10000 skips the loop, leaving that payload unread; a length of
        // 20000, for example, keeps the previous entries.
        if (length >= 0 && length <= 10000) {
            entries = new ArrayList<>();
            for (int i = 0; i < length; ++i) {
                // A per-entry marker other than 1 ends reading early and keeps what was read so
                // far; with length 3 and a bad second marker only the first entry is kept.
                if (parcel.readInt() != 1) {
                    return;
                }
                Entry entry = Entry.CREATOR.createFromParcel(parcel);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * EntryList override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        if (Objects.isNull(entries) || entries.size() == 0) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(entries.size());
            for (Entry entry : entries) {
                parcel.writeInt(1);
                // Entry.writeToParcel adds its own marker, so each entry starts with two ints:
                // this 1, then Entry's 1, or -1 when its key or value is null.
                entry.writeToParcel(parcel, flag);
            }
        }
    }

    /**
     * EntryList override describeContents
     *
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public EntryList(List<Entry> entries) {
        this.entries = entries;
    }

    public EntryList() {
    }

    private EntryList(Parcel parcel) {
        if (parcel.readInt() == -1) {
            return;
        }
        int length = parcel.readInt();
        if (length >= 0 && length <= 10000) {
            entries = new ArrayList<>();
            for (int i = 0; i < length; ++i) {
                if (parcel.readInt() != 1) {
                    return;
                }
                Entry entry = Entry.CREATOR.createFromParcel(parcel);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
    }
}
