/*
 * Defines a key-value record that travels between processes as an Android Parcelable and is named
 * for JSON through Gson's SerializedName. KvMainData holds a data-type string, an entity key map,
 * DatabusKeys, EntitiesCommonKeys, an IdsDataValues and a list of PublicDataNameSpace entries.
 * Each type's writeToParcel writes fields in a fixed order, and its Parcel constructor, reached
 * through CREATOR, must read them back in that same order. IdsDataValues carries short values
 * inline. It moves long values into a MemoryFile whose descriptor and a callback binder go into
 * the parcel, and the receiver's first getValue reads the bytes and fires the callback so the
 * sender closes its MemoryFile.
 */
package com.huawei.ids.sdk.kv;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.core.sdk.Packable;
import com.huawei.ids.sdk.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson reads and writes the fields under their m-prefixed SerializedName keys, so JSON keys differ
 * from the Java names. The parcel form covers every field except publicDataNameSpaces.
 */
public class KvMainData implements Parcelable {
    @SerializedName("mDataType")
    private String dataType;

    public String getDataType() {
        return dataType;
    }

    public DatabusKeys getDatabusKeys() {
        return databusKeys;
    }

    public EntitiesCommonKeys getEntitiesCommonKeys() {
        return entitiesCommonKeys;
    }

    public Map<String, String> getEntitiesKeys() {
        return entitiesKeys;
    }

    public IdsDataValues getIdsDataValues() {
        return idsDataValues;
    }

    public ArrayList<PublicDataNameSpace> getPublicDataNameSpaces() {
        return publicDataNameSpaces;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDatabusKeys(DatabusKeys databusKeys) {
        this.databusKeys = databusKeys;
    }

    public void setEntitiesCommonKeys(EntitiesCommonKeys entitiesCommonKeys) {
        this.entitiesCommonKeys = entitiesCommonKeys;
    }

    public void setEntitiesKeys(Map<String, String> entitiesKeys) {
        this.entitiesKeys = entitiesKeys;
    }

    public void setIdsDataValues(IdsDataValues idsDataValues) {
        this.idsDataValues = idsDataValues;
    }

    public void setPublicDataNameSpaces(ArrayList<PublicDataNameSpace> publicDataNameSpaces) {
        this.publicDataNameSpaces = publicDataNameSpaces;
    }

    /**
     * Written with Parcel.writeMap and read back with readHashMap, so after a parcel round trip
     * the map is always a HashMap, whatever Map type was set.
     */
    @SerializedName("mEntitiesKeys")
    private Map<String, String> entitiesKeys;
    @SerializedName("mDatabusKeys")
    private DatabusKeys databusKeys;
    @SerializedName("mIdsDataValues")
    private IdsDataValues idsDataValues;
    @SerializedName("mEntitiesCommonKeys")
    private EntitiesCommonKeys entitiesCommonKeys;
    /**
     * Set through the setter or by Gson only; writeToParcel skips it, so an object rebuilt from a
     * parcel has this field null.
     */
    @SerializedName("mPublicDataNameSpaces")
    private ArrayList<PublicDataNameSpace> publicDataNameSpaces;

    public KvMainData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (dataType, entitiesKeys, databusKeys, idsDataValues, entitiesCommonKeys) is
     * the read order of the Parcel constructor below; reordering one side alone shifts every later
     * field. Null nested objects are fine, since writeParcelable records null and readParcelable
     * returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataType);
        dest.writeMap(this.entitiesKeys);
        dest.writeParcelable(this.databusKeys, flags);
        dest.writeParcelable(this.idsDataValues, flags);
        dest.writeParcelable(this.entitiesCommonKeys, flags);
    }

    /**
     * Uses KvMainData's class loader so readParcelable and readHashMap can find the nested
     * Parcelable classes and their CREATOR fields. Passing null would fall back to the framework
     * loader, which may not see app classes.
     */
    protected KvMainData(Parcel in) {
        this.dataType = in.readString();
        this.entitiesKeys = in.readHashMap(getClass().getClassLoader());
        this.databusKeys = in.readParcelable(getClass().getClassLoader());
        this.idsDataValues = in.readParcelable(getClass().getClassLoader());
        this.entitiesCommonKeys = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android finds this by its exact public static name CREATOR when unparceling KvMainData,
     * including when it is nested inside another parcel through writeParcelable.
     */
    public static final Creator<KvMainData> CREATOR = new Creator<KvMainData>() {
        @Override
        public KvMainData createFromParcel(Parcel source) {
            return new KvMainData(source);
        }

        @Override
        public KvMainData[] newArray(int size) {
            return new KvMainData[size];
        }
    };

    /**
     * A data-type string paired with a list of string-to-string maps, with value equality and a
     * fluent builder.
     */
    public static class PublicDataNameSpace implements Parcelable, Packable {
        private String dataType;

        private List<Map<String, String>> keys;

        public String getDataType() {
            return dataType;
        }

        public List<Map<String, String>> getKeys() {
            return keys;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setKeys(List<Map<String, String>> keys) {
            this.keys = keys;
        }

        /**
         * Two instances are equal when both dataType and keys are equal, with null matching only
         * null. The canEqual call lets a subclass refuse equality so the relation stays symmetric.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof PublicDataNameSpace)) {
                return false;
            }
            final PublicDataNameSpace other = (PublicDataNameSpace) o;
            if (!other.canEqual(this)) {
                return false;
            }
            final Object thisDataType = this.getDataType();
            final Object otherDataType = other.getDataType();
            if (thisDataType == null ? otherDataType != null : !thisDataType.equals(otherDataType)) return false;
            final Object thisKeys = this.getKeys();
            final Object otherKeys = other.getKeys();
            if (thisKeys == null ? otherKeys != null : !thisKeys.equals(otherKeys)) return false;
            return true;
        }

        /**
         * Subclasses that add fields can override this to return false for plain
         * PublicDataNameSpace instances, keeping equals symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof PublicDataNameSpace;
        }

        /**
         * Mixes the two fields with multiplier 59 and 43 for null. With both fields null:
         * (1*59+43)*59+43 = 102*59+43 = 6061. It agrees with equals because it hashes exactly the
         * fields equals compares.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object thisDataType = this.getDataType();
            result = result * PRIME + (thisDataType == null ? 43 : thisDataType.hashCode());
            final Object thisKeys = this.getKeys();
            result = result * PRIME + (thisKeys == null ? 43 : thisKeys.hashCode());
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeList stores each map as a generic parcel value; the Parcel constructor reads it
         * back with readArrayList, so keys arrive as an ArrayList of HashMaps.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dataType);
            dest.writeList(this.keys);
        }

        public PublicDataNameSpace(String dataType, List<Map<String, String>> keys) {
            this.dataType = dataType;
            this.keys = keys;
        }

        protected PublicDataNameSpace(Parcel in) {
            this.dataType = in.readString();
            // The class loader lets readArrayList resolve element types; the result is an
            // unchecked raw ArrayList assigned to the typed field.
            this.keys = in.readArrayList(getClass().getClassLoader());
        }

        public static final Creator<PublicDataNameSpace> CREATOR = new Creator<PublicDataNameSpace>() {
            @Override
            public PublicDataNameSpace createFromParcel(Parcel source) {
                return new PublicDataNameSpace(source);
            }

            @Override
            public PublicDataNameSpace[] newArray(int size) {
                return new PublicDataNameSpace[size];
            }
        };

        /**
         * Returns a fresh builder; fields left unset reach the constructor as null.
         */
        public static PublicDataNameSpaceBuilder builder() {
            return new PublicDataNameSpaceBuilder();
        }

        /**
         * Collects dataType and keys through chained calls, then build passes them straight to the
         * public constructor without copying or checking.
         */
        public static class PublicDataNameSpaceBuilder {
            private String dataType;

            private List<Map<String, String>> keys;

            PublicDataNameSpaceBuilder() {
            }

            public PublicDataNameSpaceBuilder dataType(String dataType) {
                this.dataType = dataType;
                return this;
            }

            public PublicDataNameSpaceBuilder keys(List<Map<String, String>> keys) {
                this.keys = keys;
                return this;
            }

            public PublicDataNameSpace build() {
                return new PublicDataNameSpace(dataType, keys);
            }

            @Override
            public String toString() {
                return "KvMainData.PublicDataNameSpace.PublicDataNameSpaceBuilder(dataType=" + this.dataType + ", keys=" + this.keys + ")";
            }
        }
    }

    /**
     * Eight string keys for an entity. Any of them may be null, because Parcel.writeString and
     * readString carry null through.
     */
    public static class EntitiesCommonKeys implements Parcelable {
        private String key;

        private String ownerId;

        private String exkey1;

        private String exkey2;

        private String exkey3;

        private String exSpecialJson;

        private String lang;

        private String location;

        public EntitiesCommonKeys(String key, String ownerId, String exkey1, String exkey2, String exkey3, String exSpecialJson, String lang, String location) {
            this.key = key;
            this.ownerId = ownerId;
            this.exkey1 = exkey1;
            this.exkey2 = exkey2;
            this.exkey3 = exkey3;
            this.exSpecialJson = exSpecialJson;
            this.lang = lang;
            this.location = location;
        }

        public String getExSpecialJson() {
            return exSpecialJson;
        }

        public String getExkey1() {
            return exkey1;
        }

        public String getExkey2() {
            return exkey2;
        }

        public String getExkey3() {
            return exkey3;
        }

        public String getKey() {
            return key;
        }

        public String getLang() {
            return lang;
        }

        public String getLocation() {
            return location;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setExSpecialJson(String exSpecialJson) {
            this.exSpecialJson = exSpecialJson;
        }

        public void setExkey1(String exkey1) {
            this.exkey1 = exkey1;
        }

        public void setExkey2(String exkey2) {
            this.exkey2 = exkey2;
        }

        public void setExkey3(String exkey3) {
            this.exkey3 = exkey3;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the eight strings in constructor-argument order. The Parcel constructor reads
         * them in exactly this order, so a new field must be added at the same position on both
         * sides.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.ownerId);
            dest.writeString(this.exkey1);
            dest.writeString(this.exkey2);
            dest.writeString(this.exkey3);
            dest.writeString(this.exSpecialJson);
            dest.writeString(this.lang);
            dest.writeString(this.location);
        }

        /**
         * Reads fields in the order writeToParcel wrote them; a mismatch would silently shift
         * values into the wrong fields, since all are strings.
         */
        protected EntitiesCommonKeys(Parcel in) {
            this.key = in.readString();
            this.ownerId = in.readString();
            this.exkey1 = in.readString();
            this.exkey2 = in.readString();
            this.exkey3 = in.readString();
            this.exSpecialJson = in.readString();
            this.lang = in.readString();
            this.location = in.readString();
        }

        public static final Creator<EntitiesCommonKeys> CREATOR = new Creator<EntitiesCommonKeys>() {
            @Override
            public EntitiesCommonKeys createFromParcel(Parcel source) {
                return new EntitiesCommonKeys(source);
            }

            @Override
            public EntitiesCommonKeys[] newArray(int size) {
                return new EntitiesCommonKeys[size];
            }
        };

        public static EntitiesCommonKeysBuilder builder() {
            return new EntitiesCommonKeysBuilder();
        }

        /**
         * Mirrors the eight constructor arguments. build calls the all-argument constructor, so
         * argument order there must match this field list.
         */
        public static class EntitiesCommonKeysBuilder {
            private String key;

            private String ownerId;

            private String exkey1;

            private String exkey2;

            private String exkey3;

            private String exSpecialJson;

            private String lang;

            private String location;

            EntitiesCommonKeysBuilder() {
            }

            public EntitiesCommonKeysBuilder key(String key) {
                this.key = key;
                return this;
            }

            public EntitiesCommonKeysBuilder ownerId(String ownerId) {
                this.ownerId = ownerId;
                return this;
            }

            public EntitiesCommonKeysBuilder exkey1(String exkey1) {
                this.exkey1 = exkey1;
                return this;
            }

            public EntitiesCommonKeysBuilder exkey2(String exkey2) {
                this.exkey2 = exkey2;
                return this;
            }

            public EntitiesCommonKeysBuilder exkey3(String exkey3) {
                this.exkey3 = exkey3;
                return this;
            }

            public EntitiesCommonKeysBuilder exSpecialJson(String exSpecialJson) {
                this.exSpecialJson = exSpecialJson;
                return this;
            }

            public EntitiesCommonKeysBuilder lang(String lang) {
                this.lang = lang;
                return this;
            }

            public EntitiesCommonKeysBuilder location(String location) {
                this.location = location;
                return this;
            }

            public EntitiesCommonKeys build() {
                return new EntitiesCommonKeys(key, ownerId, exkey1, exkey2, exkey3, exSpecialJson, lang, location);
            }

            @Override
            public String toString() {
                return "KvMainData.EntitiesCommonKeys.EntitiesCommonKeysBuilder(key=" + this.key + ", ownerId=" + this.ownerId + ", exkey1=" + this.exkey1 + ", exkey2=" + this.exkey2 + ", exkey3=" + this.exkey3 + ", exSpecialJson=" + this.exSpecialJson + ", lang=" + this.lang + ", location=" + this.location + ")";
            }
        }
    }

    /**
     * Holds a value string with version, update time and extension JSON. setValue decides whether
     * the value stays inline (dataType 101) or goes through shared memory (102). The sender keeps
     * the MemoryFile open until the receiver's getValue has read it and invoked the callback
     * binder sent with the parcel.
     */
    public static class IdsDataValues implements Parcelable {
        private static final String TAG = "IdsDataValues";

        @SerializedName("mDataVersion")
        private int dataVersion;

        @SerializedName("mLastUpdateTime")
        private long lastUpdateTime;

        @SerializedName("mExtensionJson")
        private String extensionJson;
        // 是否携带了fd
        private int dataType;

        /**
         * Byte length of the UTF-8 encoded value, set by setMemoryFile on the sender and sent in
         * the parcel so the receiver's getMemoryFile can size its buffer.
         */
        private int dataLength;

        @SerializedName("mValue")
        private String value;

        /**
         * On the sender, a duplicate of the MemoryFile descriptor from setMemoryFile; on the
         * receiver, the descriptor read from the parcel. It stays null for inline values.
         */
        private ParcelFileDescriptor parcelFileDescriptor;

        /**
         * Exists only on the sending side; the callback below closes it once the receiver has read
         * the data.
         */
        private MemoryFile memoryFile;

        /**
         * On the sender, a local Stub whose onResult closes memoryFile. On the receiver, the
         * Parcel constructor replaces this field with a proxy for the sender's binder, so calling
         * onResult there runs the close in the sending process.
         */
        private IMemoryFileCallback memoryFileCallback = new IMemoryFileCallback.Stub() {
            @Override
            public void onResult() throws RemoteException {
                Logger.debug(TAG, "IMemoryFileCallback onResult");
                if (memoryFile != null) {
                    Logger.debug(TAG, "onResult memory close");
                    memoryFile.close();
                }
            }
        };

        public IdsDataValues() {}

        /**
         * Returns "" for a non-positive length, a null descriptor, end of stream or an
         * IOException. Otherwise it allocates dataLength bytes, fills them with one read from the
         * descriptor, and decodes them as UTF-8. Closing the FileInputStream in try-with-resources
         * also closes the underlying descriptor.
         */
        private String getMemoryFile(ParcelFileDescriptor parcelFileDescriptor, int dataLength) {
            Logger.debug(TAG, "getMemoryFile is called");
            if (dataLength <= 0) {
                Logger.error(TAG, "getMemoryFile invalid error");
                return "";
            }

            if (parcelFileDescriptor == null) {
                Logger.error(TAG, "getMemoryFile parcelFileDescriptor is null");
                return "";
            }
            byte[] data = new byte[dataLength];
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            try (FileInputStream inputStream = new FileInputStream(fd)) {
                // A single read call; only -1 (nothing readable) is treated as failure here.
                if (inputStream.read(data) == -1) {
                    Logger.error(TAG, "getMemoryFile shareData error");
                    return "";
                }
            } catch (IOException e) {
                Logger.error(TAG, "getMemoryFile IOException");
                return "";
            }

            return new String(data, StandardCharsets.UTF_8);
        }

        /**
         * On the receiver this goes through the proxy made from the parcel's binder; it is skipped
         * when the parcel carried a null binder.
         */
        private void memoryFileResponse() throws RemoteException {
            Logger.debug(TAG, "memoryFileResponse is called");
            if (memoryFileCallback != null) {
                memoryFileCallback.onResult();
            }
        }

        /**
         * Encodes value as UTF-8, records its byte count in dataLength, and copies the bytes into
         * a new MemoryFile of exactly that size. It then fetches the file's FileDescriptor through
         * reflection and returns a duplicated ParcelFileDescriptor. Any caught exception is logged
         * and null is returned.
         */
        private ParcelFileDescriptor setMemoryFile(String value) {
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            dataLength = data.length;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                memoryFile = new MemoryFile("IdsDataValue", dataLength);
                memoryFile.writeBytes(data, 0, 0, data.length);
                // 利用反射的方式获取FileDescriptor
                Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                // invoke returns Object, so the instanceof check below narrows it to
                // FileDescriptor before use.
                Object result = method.invoke(memoryFile);
                FileDescriptor fileDescriptor = null;
                if (result instanceof FileDescriptor) {
                    fileDescriptor = (FileDescriptor) result;
                }
                // dup gives a separate descriptor owned by the returned ParcelFileDescriptor, so
                // memoryFile and parcelFileDescriptor can be closed independently.
                parcelFileDescriptor = ParcelFileDescriptor.dup(fileDescriptor);

            } catch (IOException e) {
                Logger.error(TAG, "getMemoryFile IOException");
            } catch (NoSuchMethodException e) {
                Logger.error(TAG, "getMemoryFile NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "getMemoryFile IllegalAccessException");
            } catch (InvocationTargetException e) {
                Logger.error(TAG, "getMemoryFile InvocationTargetException");
            }

            return parcelFileDescriptor;
        }

        public int getDataLength() {
            return dataLength;
        }

        public int getDataType() {
            return dataType;
        }

        public int getDataVersion() {
            return dataVersion;
        }

        public String getExtensionJson() {
            return extensionJson;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public ParcelFileDescriptor getParcelFileDescriptor() {
            return parcelFileDescriptor;
        }

        /**
         * For 102 it reads the value from shared memory, switches dataType to 101 and notifies the
         * sender. Later calls then return the cached string without reading again or calling back
         * a second time. For 101 it returns the field unchanged.
         */
        public String getValue() {
            // 102: value is carried in shared memory, 101: value is inline
            if (dataType == 102) {
                value = getMemoryFile(parcelFileDescriptor, dataLength);
                dataType = 101;
                Logger.info(TAG, "big data");
                try {
                    memoryFileResponse();
                } catch (RemoteException e) {
                    Logger.error(TAG, "getValue memoryFileCallback RemoteException");
                }
            }
            return value;
        }

        public void setDataLength(int dataLength) {
            this.dataLength = dataLength;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public void setDataVersion(int dataVersion) {
            this.dataVersion = dataVersion;
        }

        public void setExtensionJson(String extensionJson) {
            this.extensionJson = extensionJson;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setParcelFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
            this.parcelFileDescriptor = parcelFileDescriptor;
        }

        /**
         * The threshold counts UTF-16 chars, not bytes. A 159999-char string stays inline with
         * dataType 101, while a 160000-char string goes to shared memory with dataType 102 and
         * value null. For 160000 ASCII chars dataLength becomes 160000; for 160000 three-byte
         * UTF-8 chars it becomes 480000.
         */
        public void setValue(String value) {
            if (value == null || value.length() < 160000) {
                dataType = 101;
                this.value = value;
            } else {
                Logger.info(TAG, "big data");
                parcelFileDescriptor = setMemoryFile(value);
                dataType = 102;
                this.value = null;
            }
        }

        @Override
        public String toString() {
            // Calls getValue, so printing a 102 instance reads shared memory and fires the
            // callback as a side effect.
            return "KvMainData.IdsDataValues(value=" + this.getValue() + ", dataVersion=" + this.getDataVersion()
                + ", lastUpdateTime=" + this.getLastUpdateTime() + ", extensionJson=" + this.getExtensionJson()
                + ", dataType=" + this.getDataType() + ", dataLength=" +
                this.getDataLength() + ", parcelFileDescriptor=" + this.getParcelFileDescriptor()
                + ", memoryFile=" + this.memoryFile + ", memoryFileCallback=" + this.memoryFileCallback + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The int after dataLength is a presence flag. With 1 the descriptor and the callback
         * binder follow; with 0 a null binder follows. The Parcel constructor reads this same
         * layout, and a value moved to shared memory travels as a null string.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
            dest.writeInt(this.dataVersion);
            dest.writeLong(this.lastUpdateTime);
            dest.writeString(this.extensionJson);
            dest.writeInt(this.dataType);
            dest.writeInt(this.dataLength);
            if (parcelFileDescriptor != null) {
                dest.writeInt(1);
                dest.writeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                // Sends the local Stub so the receiving process can reach back and trigger closing
                // of this side's memoryFile.
                dest.writeStrongBinder(memoryFileCallback.asBinder());
            } else {
                dest.writeInt(0);
                dest.writeStrongBinder(null);
            }
        }

        /**
         * Reads fields in writeToParcel's order; dataType arrives as 102 for shared-memory values,
         * so the first getValue call performs the read.
         */
        protected IdsDataValues(Parcel in) {
            this.value = in.readString();
            this.dataVersion = in.readInt();
            this.lastUpdateTime = in.readLong();
            this.extensionJson = in.readString();
            this.dataType = in.readInt();
            this.dataLength = in.readInt();

            // Reads the descriptor only when the sender's flag was 1; otherwise
            // parcelFileDescriptor stays null.
            if (in.readInt() == 1) {
                parcelFileDescriptor = in.readFileDescriptor();
            }

            // asInterface returns null for the null binder sent with inline values, and
            // memoryFileResponse checks for that.
            memoryFileCallback = IMemoryFileCallback.Stub.asInterface(in.readStrongBinder());
        }

        public static final Creator<IdsDataValues> CREATOR = new Creator<IdsDataValues>() {
            @Override
            public IdsDataValues createFromParcel(Parcel source) {
                return new IdsDataValues(source);
            }

            @Override
            public IdsDataValues[] newArray(int size) {
                return new IdsDataValues[size];
            }
        };
    }

    /**
     * Same seven-string shape as EntitiesCommonKeys minus ownerId, with its own parcel order and
     * builder.
     */
    public static class DatabusKeys implements Parcelable {
        private String key; // databus需要的key

        private String exkey1;

        private String exkey2;

        private String exkey3;

        private String exSpecialJson;

        private String lang;

        private String location;

        public DatabusKeys(String key, String exkey1, String exkey2, String exkey3, String exSpecialJson, String lang, String location) {
            this.key = key;
            this.exkey1 = exkey1;
            this.exkey2 = exkey2;
            this.exkey3 = exkey3;
            this.exSpecialJson = exSpecialJson;
            this.lang = lang;
            this.location = location;
        }

        public String getExSpecialJson() {
            return exSpecialJson;
        }

        public String getExkey1() {
            return exkey1;
        }

        public String getExkey2() {
            return exkey2;
        }

        public String getExkey3() {
            return exkey3;
        }

        public String getKey() {
            return key;
        }

        public String getLang() {
            return lang;
        }

        public String getLocation() {
            return location;
        }

        public void setExSpecialJson(String exSpecialJson) {
            this.exSpecialJson = exSpecialJson;
        }

        public void setExkey1(String exkey1) {
            this.exkey1 = exkey1;
        }

        public void setExkey2(String exkey2) {
            this.exkey2 = exkey2;
        }

        public void setExkey3(String exkey3) {
            this.exkey3 = exkey3;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the seven strings in constructor-argument order, and the Parcel constructor reads
         * them back in that order; both sides must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.exkey1);
            dest.writeString(this.exkey2);
            dest.writeString(this.exkey3);
            dest.writeString(this.exSpecialJson);
            dest.writeString(this.lang);
            dest.writeString(this.location);
        }

        protected DatabusKeys(Parcel in) {
            this.key = in.readString();
            this.exkey1 = in.readString();
            this.exkey2 = in.readString();
            this.exkey3 = in.readString();
            this.exSpecialJson = in.readString();
            this.lang = in.readString();
            this.location = in.readString();
        }

        public static final Creator<DatabusKeys> CREATOR = new Creator<DatabusKeys>() {
            @Override
            public DatabusKeys createFromParcel(Parcel source) {
                return new DatabusKeys(source);
            }

            @Override
            public DatabusKeys[] newArray(int size) {
                return new DatabusKeys[size];
            }
        };

        public static DatabusKeysBuilder builder() {
            return new DatabusKeysBuilder();
        }

        /**
         * Chained setters collect the seven keys; unset ones stay null.
         */
        public static class DatabusKeysBuilder {
            private String key;

            private String exkey1;

            private String exkey2;

            private String exkey3;

            private String exSpecialJson;

            private String lang;

            private String location;

            DatabusKeysBuilder() {
            }

            public DatabusKeysBuilder key(String key) {
                this.key = key;
                return this;
            }

            public DatabusKeysBuilder exkey1(String exkey1) {
                this.exkey1 = exkey1;
                return this;
            }

            public DatabusKeysBuilder exkey2(String exkey2) {
                this.exkey2 = exkey2;
                return this;
            }

            public DatabusKeysBuilder exkey3(String exkey3) {
                this.exkey3 = exkey3;
                return this;
            }

            public DatabusKeysBuilder exSpecialJson(String exSpecialJson) {
                this.exSpecialJson = exSpecialJson;
                return this;
            }

            public DatabusKeysBuilder lang(String lang) {
                this.lang = lang;
                return this;
            }

            public DatabusKeysBuilder location(String location) {
                this.location = location;
                return this;
            }

            /**
             * Passes fields positionally to the seven-argument constructor, so their order here
             * must match its parameter list.
             */
            public DatabusKeys build() {
                return new DatabusKeys(key, exkey1, exkey2, exkey3, exSpecialJson, lang, location);
            }

            @Override
            public String toString() {
                return "KvMainData.DatabusKeys.DatabusKeysBuilder(key=" + this.key + ", exkey1=" + this.exkey1 + ", exkey2=" + this.exkey2 + ", exkey3=" + this.exkey3 + ", exSpecialJson=" + this.exSpecialJson + ", lang=" + this.lang + ", location=" + this.location + ")";
            }
        }
    }
}
