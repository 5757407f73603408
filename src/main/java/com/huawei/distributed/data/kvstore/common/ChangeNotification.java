/*
 * Holds one change set (inserted, deleted and updated Entry lists plus a device id) and moves it
 * across a Parcel. writeToParcel writes the three lists in that fixed order, each as an int marker
 * followed by an EntryList encoding, and the private Parcel constructor reads them back in the
 * same order. The getters hand out the live lists rather than copies, while the copy constructor
 * builds new lists that share the same Entry objects.
 */
package com.huawei.distributed.data.kvstore.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * bean of change notification
 *
 */
public final class ChangeNotification implements Parcelable {
    public static final Creator<ChangeNotification> CREATOR = new Creator<ChangeNotification>() {
        /**
         * Classes that create ChangeNotification with specified Parcel
         *
         * @param parcel parcelable object
         * @return ChangeNotification object
         */
        @Override
        public ChangeNotification createFromParcel(Parcel parcel) {
            return new ChangeNotification(parcel);
        }

        /**
         * Create an array of specified size.
         *
         * @param size size
         * @return ChangeNotification[]
         */
        @Override
        public ChangeNotification[] newArray(int size) {
            return new ChangeNotification[size];
        }
    };

    private String deviceId;

    /**
     * Starts as an empty ArrayList, so the Parcel and copy constructors leave a non-null list for
     * any part the source left empty; only the three-list constructor can store null here.
     */
    private List<Entry> inserted = new ArrayList<>();

    private List<Entry> deleted = new ArrayList<>();

    private List<Entry> updated = new ArrayList<>();

    public List<Entry> getUpdated() {
        return updated;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<Entry> getInserted() {
        return inserted;
    }

    public List<Entry> getDeleted() {
        return deleted;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * ChangeNotification override writeToParcel
     *
     * @param parcel the parcel
     * @param flag   the type of the creator
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // A null list and an empty list both produce the single -1 marker, so after a round trip
        // both come back as an empty list.
        if (Objects.isNull(inserted) || inserted.size() == 0) {
            parcel.writeInt(-1);
        } else {
            // The 1 marker is followed by EntryList's own encoding, which starts with a second
            // marker and then the size; for two inserted entries the stream begins 1, 1, 2.
            parcel.writeInt(1);
            EntryList insertedList = new EntryList();
            insertedList.setEntries(inserted);
            insertedList.writeToParcel(parcel, flag);
        }
        if (Objects.isNull(deleted) || deleted.size() == 0) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            EntryList deletedList = new EntryList();
            deletedList.setEntries(deleted);
            deletedList.writeToParcel(parcel, flag);
        }
        if (Objects.isNull(updated) || updated.size() == 0) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            EntryList updatedList = new EntryList();
            updatedList.setEntries(updated);
            updatedList.writeToParcel(parcel, flag);
        }
    }

    /**
     * ChangeNotification override describeContents
     *
     * @return Zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the given lists as they are, without copying; a null list is accepted and
     * writeToParcel writes it as -1.
     */
    public ChangeNotification(List<Entry> inserted, List<Entry> deleted, List<Entry> updated) {
        this.inserted = inserted;
        this.deleted = deleted;
        this.updated = updated;
    }

    /**
     * ChangeNotification copy constructor
     *
     * @param other the ChangeNotification param
     */
    public ChangeNotification(ChangeNotification other) {
        deviceId = other.getDeviceId();
        if (!other.getInserted().isEmpty()) {
            // Arrays.asList over a new array gives a list of n null slots, and Collections.copy
            // needs a destination at least as long as the source, so copying into a plain empty
            // ArrayList would throw; the Entry objects themselves are shared.
            inserted = new ArrayList<>(Arrays.asList(new Entry[other.getInserted().size()]));
            Collections.copy(inserted, other.getInserted());
        }
        if (!other.getDeleted().isEmpty()) {
            deleted = new ArrayList<>(Arrays.asList(new Entry[other.getDeleted().size()]));
            Collections.copy(deleted, other.getDeleted());
        }
        if (!other.getUpdated().isEmpty()) {
            updated = new ArrayList<>(Arrays.asList(new Entry[other.getUpdated().size()]));
            Collections.copy(updated, other.getUpdated());
        }
    }

    /**
     * deviceId is neither written nor read, so a notification rebuilt from a Parcel has a null
     * deviceId.
     */
    private ChangeNotification(Parcel parcel) {
        EntryList list;
        // A list is read only when its marker is not -1, otherwise the field keeps its empty
        // default; reads must stay in inserted, deleted, updated order to match writeToParcel.
        if (parcel.readInt() != -1) {
            list = EntryList.CREATOR.createFromParcel(parcel);
            // On a null result the remaining markers stay unread and the later lists stay empty.
            if (list == null) {
                return;
            }
            inserted = list.getEntries();
        }
        if (parcel.readInt() != -1) {
            list = EntryList.CREATOR.createFromParcel(parcel);
            if (list == null) {
                return;
            }
            deleted = list.getEntries();
        }
        if (parcel.readInt() != -1) {
            list = EntryList.CREATOR.createFromParcel(parcel);
            if (list == null) {
                return;
            }
            updated = list.getEntries();
        }
    }
}
