/*
 * Carries the main data of a kv request across a binder. It holds a data type, a map of entity
 * keys, three optional nested Parcelables (databus keys, a kv value and common entity keys) and a
 * list of public data name spaces. Each nested class follows the same pattern: a CREATOR calls a
 * protected parcel constructor, and writeToParcel writes the fields in the order that constructor
 * reads them. The outer class writes the nested objects with writeParcelable, so each one is
 * tagged with its class name and may be null.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Old-interface form of the main data of a kv request, as old clients send it; BeanConverter maps it to KvMainData.
 */
@Getter
@Setter
@NoArgsConstructor
public class IdsMainData implements Parcelable {
    public static final Parcelable.Creator<IdsMainData> CREATOR = new Parcelable.Creator<IdsMainData>() {
        @Override
        public IdsMainData createFromParcel(Parcel in) {
            return new IdsMainData(in);
        }

        @Override
        public IdsMainData[] newArray(int size) {
            return new IdsMainData[size];
        }
    };

    private String dataType;

    private Map<String, String> entitiesKeys;

    private DatabusKeys databusKeys;

    private IdsDataValues idsDataValues;

    private EntitiesCommonKeys entitiesCommonKeys;

    private ArrayList<PublicDataNameSpace> publicDataNameSpaces;

    protected IdsMainData(Parcel in) {
        dataType = in.readString();
        // entitiesKeys is read as a generic value and cast without checks. The map comes back as a
        // HashMap, and a value that is not a string only fails where it is used.
        entitiesKeys = (Map<String, String>) in.readValue(IdsMainData.class.getClassLoader());
        // The nested objects are read in the order writeToParcel writes them: databus keys, then
        // data values, then common keys. Each is read with its own class loader.
        databusKeys = in.readParcelable(DatabusKeys.class.getClassLoader());
        idsDataValues = in.readParcelable(IdsDataValues.class.getClassLoader());
        entitiesCommonKeys = in.readParcelable(EntitiesCommonKeys.class.getClassLoader());
        // readValue rebuilds an ArrayList whose elements are PublicDataNameSpace objects, because
        // writeValue stored each element as a Parcelable tagged with its class name.
        publicDataNameSpaces = (ArrayList<PublicDataNameSpace>) in.readValue(IdsMainData.class.getClassLoader());
    }

    /**
     * The keys of a databus row.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class DatabusKeys implements Parcelable {
        public static final Parcelable.Creator<DatabusKeys> CREATOR = new Parcelable.Creator<DatabusKeys>() {
            @Override
            public DatabusKeys createFromParcel(Parcel in) {
                return new DatabusKeys(in);
            }

            @Override
            public DatabusKeys[] newArray(int size) {
                return new DatabusKeys[size];
            }
        };

        private String key;

        private String exkey1;

        private String exkey2;

        private String exkey3;

        private String exSpecialJson;

        private String lang;

        private String location;

        /**
         * Reads seven strings in the order writeToParcel writes them. Any of them may be null.
         */
        protected DatabusKeys(Parcel in) {
            key = in.readString();
            exkey1 = in.readString();
            exkey2 = in.readString();
            exkey3 = in.readString();
            exSpecialJson = in.readString();
            lang = in.readString();
            location = in.readString();
        }

        /**
         * Builds the keys of a databus row.
         */
        public static class Builder {
            /**
             * The Builder sets only key and the three exkey fields, so exSpecialJson, lang and
             * location stay null. build returns the same instance each time, so later setter calls
             * change objects already built.
             */
            private final DatabusKeys keys = new DatabusKeys();

            public Builder setKey(String key) {
                keys.key = key;
                return this;
            }

            public Builder setExkey1(String exkey1) {
                keys.exkey1 = exkey1;
                return this;
            }

            public Builder setExkey2(String exkey2) {
                keys.exkey2 = exkey2;
                return this;
            }

            public Builder setExkey3(String exkey3) {
                keys.exkey3 = exkey3;
                return this;
            }

            public DatabusKeys build() {
                return keys;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(exkey1);
            dest.writeString(exkey2);
            dest.writeString(exkey3);
            dest.writeString(exSpecialJson);
            dest.writeString(lang);
            dest.writeString(location);
        }
    }

    /**
     * The keys of a common entities row.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class EntitiesCommonKeys implements Parcelable {
        public static final Parcelable.Creator<EntitiesCommonKeys> CREATOR = new Parcelable.Creator<EntitiesCommonKeys>() {
            @Override
            public EntitiesCommonKeys createFromParcel(Parcel in) {
                return new EntitiesCommonKeys(in);
            }

            @Override
            public EntitiesCommonKeys[] newArray(int size) {
                return new EntitiesCommonKeys[size];
            }
        };

        private String key;

        private String exkey1;

        private String exkey2;

        private String exkey3;

        private String exSpecialJson;

        private String lang;

        private String location;

        private String ownerId;

        /**
         * Reads the same seven strings as DatabusKeys, plus ownerId, which is read and written
         * last.
         */
        protected EntitiesCommonKeys(Parcel in) {
            key = in.readString();
            exkey1 = in.readString();
            exkey2 = in.readString();
            exkey3 = in.readString();
            exSpecialJson = in.readString();
            lang = in.readString();
            location = in.readString();
            ownerId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(exkey1);
            dest.writeString(exkey2);
            dest.writeString(exkey3);
            dest.writeString(exSpecialJson);
            dest.writeString(lang);
            dest.writeString(location);
            dest.writeString(ownerId);
        }
    }

    /**
     * The value of a kv row.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class IdsDataValues implements Parcelable {
        public static final Parcelable.Creator<IdsDataValues> CREATOR = new Parcelable.Creator<IdsDataValues>() {
            @Override
            public IdsDataValues createFromParcel(Parcel in) {
                return new IdsDataValues(in);
            }

            @Override
            public IdsDataValues[] newArray(int size) {
                return new IdsDataValues[size];
            }
        };

        private String value;

        private int dataVersion;

        private long lastUpdateTime;

        private String extensionJson;

        /**
         * Reads value, then dataVersion as an int, lastUpdateTime as a long and extensionJson,
         * matching the order of writeToParcel.
         */
        protected IdsDataValues(Parcel in) {
            value = in.readString();
            dataVersion = in.readInt();
            lastUpdateTime = in.readLong();
            extensionJson = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
            dest.writeInt(dataVersion);
            dest.writeLong(lastUpdateTime);
            dest.writeString(extensionJson);
        }
    }

    /**
     * A public data name space to query.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    public static class PublicDataNameSpace implements Parcelable {
        public static final Parcelable.Creator<PublicDataNameSpace> CREATOR = new Parcelable.Creator<PublicDataNameSpace>() {
            @Override
            public PublicDataNameSpace createFromParcel(Parcel in) {
                return new PublicDataNameSpace(in);
            }

            @Override
            public PublicDataNameSpace[] newArray(int size) {
                return new PublicDataNameSpace[size];
            }
        };

        private String dataType;

        private List<Map<String, String>> keys;

        protected PublicDataNameSpace(Parcel in) {
            dataType = in.readString();
            // keys is a list of string maps read back through readValue. The list comes back as an
            // ArrayList and each map as a HashMap, or the field stays null when null was written.
            keys = (List<Map<String, String>>) in.readValue(PublicDataNameSpace.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dataType);
            dest.writeValue(keys);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the parcel constructor. Adding a field in one
        // place but not the other misreads every field that follows it.
        dest.writeString(dataType);
        dest.writeValue(entitiesKeys);
        // writeParcelable stores the class name before the object, or a null name for a null
        // field. readParcelable uses that name to pick the CREATOR.
        dest.writeParcelable(databusKeys, flags);
        dest.writeParcelable(idsDataValues, flags);
        dest.writeParcelable(entitiesCommonKeys, flags);
        // Each PublicDataNameSpace is written through writeValue as a Parcelable, so the other
        // side can rebuild the list.
        dest.writeValue(publicDataNameSpaces);
    }
}
