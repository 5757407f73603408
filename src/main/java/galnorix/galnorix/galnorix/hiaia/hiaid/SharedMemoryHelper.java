/*
 * Writes and reads a length-prefixed binary layout of key/value entries and strings in an Android
 * shared memory region. An instance owns one region and its read-write mapping. writeEntryList and
 * writeString write at the mapping's current position, and nothing resets that position, so the
 * order of calls fixes the layout. listSize gives the byte count of the entry-list layout, and the
 * static readers parse entries back from any ByteBuffer positioned at the start of a list or an
 * entry.
 */
package galnorix.galnorix.galnorix.hiaia.hiaid;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.huawei.distributed.data.kvstore.common.Entry;
import com.huawei.distributed.data.kvstore.common.Value;
import com.huawei.distributed.data.kvstore.common.KvStoreErrorCode;
import com.huawei.distributed.data.kvstore.common.KvStoreException;

import galnorix.galnorix.galnorix.hiaia.hiaid.hiaia.RsLogger;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedMemoryHelper
 */
public class SharedMemoryHelper {
    /**
     * If create fails, both fields stay null. If only the mapping fails, buffer stays null while
     * the region exists, and release still closes the region.
     */
    private SharedMemory sharedMemory = null;
    private ByteBuffer buffer = null;

    /**
     * SharedMemoryHelper constructor
     *
     * @param name memory name
     * @param size memory size
     */
    public SharedMemoryHelper(String name, int size) {
        try {
            sharedMemory = SharedMemory.create(name, size);
            buffer = sharedMemory.mapReadWrite();
            // Writes start at offset zero of the mapping.
            buffer.position(0);
        } catch (ErrnoException e) {
            RsLogger.error("SharedMemoryHelper", "getSharedMemory failed: " + e.getMessage());
        }
    }

    /**
     * Gives the bytes one entry takes in the writeEntry layout: a key length int, the key bytes, a
     * type byte, a data length int and the data. For example, key "ab" with 3 data bytes gives 4 +
     * 4 + 2 + 1 + 3 = 14.
     */
    private static int entrySize(Entry entry) {
        int dataLength = entry.getValue().getData().length;
        int size = 4 + 4 + entry.getKey().getBytes(StandardCharsets.UTF_8).length + 1 + dataLength;
        return size;
    }

    /**
     * pairSize
     *
     * @param field field
     * @param dec data bytes
     * @return size
     */
    public static int pairSize(String field, byte[] dec) {
        // Counts two 4-byte ints plus the trimmed field's UTF-8 bytes and the data, with no type
        // byte. For field " id " and 10 data bytes this gives 4 + 4 + 2 + 10 = 20.
        return 4 + 4 + field.trim().getBytes(StandardCharsets.UTF_8).length + dec.length;
    }

    /**
     * listSize
     *
     * @param entryList entry list
     * @return list size
     */
    public static int listSize(List<Entry> entryList) {
        // Starts with the 4-byte entry count that writeEntryList writes first, so an empty list
        // still needs 4 bytes.
        int size = 4;
        for (Entry entry : entryList) {
            size += entrySize(entry);
        }
        return size;
    }

    /**
     * check data size is larger than 800 kb
     *
     * @param size data size
     * @return boolean
     */
    public static boolean checkDataSize(int size) {
        // Sizes below zero or above 268435456 (256 MiB) throw instead of returning. Inside that
        // range the result only says whether the size exceeds 819200 bytes (800 KiB), so 819200
        // gives false and 819201 gives true.
        if (size < 0 || size > 268435456) {
            throw new KvStoreException(KvStoreErrorCode.DATA_TOO_LARGE, "data size is invalid");
        }
        return size > 819200;
    }

    /**
     * readEntry
     *
     * @param buffer the content in shared memory
     * @return entry
     */
    public static Entry readEntry(ByteBuffer buffer) {
        // Fields are read in the order writeEntry writes them, and each read advances the buffer's
        // position. On a short read the method logs and returns null, and the position is left
        // wherever reading stopped.
        try {
            // get key length
            int mKeyLength = buffer.getInt();
            // copy key
            byte[] key = new byte[mKeyLength];
            buffer.get(key, 0, mKeyLength);
            String mKey = new String(key, "UTF-8");

            // read value type
            byte mType = buffer.get();
            // get data length
            int dataLength = buffer.getInt();
            // get data
            byte[] mData = new byte[dataLength];
            buffer.get(mData, 0, dataLength);
            Value mValue = new Value(mType, mData);

            Entry mEntry = new Entry(mKey, mValue);
            return mEntry;
        } catch (UnsupportedEncodingException | BufferUnderflowException | IndexOutOfBoundsException e) {
            RsLogger.error("SharedMemoryHelper", "readEntry exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * readEntryList
     *
     * @param buffer the content in shared memory
     * @return entry list
     */
    public static List<Entry> readEntryList(ByteBuffer buffer) {
        // get entries size
        try {
            // readEntry catches its own errors and returns null, so a broken entry becomes a null
            // element and the loop goes on from the current position. Only a short read of the
            // count makes this method return null.
            List<Entry> mEntries = new ArrayList<>();
            int size = buffer.getInt();
            // for loop entry
            for (int index = 0; index < size; index++) {
                Entry mEntry = readEntry(buffer);
                mEntries.add(mEntry);
            }
            return mEntries;
        } catch (BufferUnderflowException e) {
            RsLogger.error("SharedMemoryHelper", "readEntryList exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes one entry at the current position, in the layout entrySize counts. A
     * BufferOverflowException is not caught here; it reaches writeEntryList, which catches it.
     */
    private void writeEntry(Entry entry) {
        String key = entry.getKey();
        Value value = entry.getValue();

        // The UTF-8 byte count is written, not the character count, so readEntry can size its
        // array. For example, "é" counts as 2 bytes.
        int keyLength = key.getBytes(StandardCharsets.UTF_8).length;
        // copy key length
        buffer.putInt(keyLength);
        buffer.put(key.getBytes(StandardCharsets.UTF_8));

        // copy type
        byte type = value.getType();
        buffer.put(type);

        int dataLength = value.getData().length;
        // copy data length
        buffer.putInt(dataLength);

        byte[] data = value.getData();
        buffer.put(data);
    }

    public SharedMemory getSharedMemory() {
        return sharedMemory;
    }

    /**
     * Releases the region if the owner never called release. Any exception from release is logged,
     * so superclass finalization still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            RsLogger.debug("SharedMemoryHelper", "finalize release shareMemory");
            release();
        } catch (Exception e) {
            RsLogger.error("SharedMemoryHelper", "finalize Exception");
        } finally {
            super.finalize();
        }
    }

    /**
     * release shared memory
     */
    public void release() {
        // The mapping is unmapped before the region is closed. The null checks cover a constructor
        // that failed.
        if (sharedMemory != null) {
            if (buffer != null) {
                SharedMemory.unmap(buffer);
            }
            sharedMemory.close();
        }
    }

    /**
     * writeEntryList
     *
     * @param entries entry list
     * @return write result
     */
    public boolean writeEntryList(List<Entry> entries) {
        if (entries == null) {
            RsLogger.error("SharedMemoryHelper", "writeEntryList entries is null");
            return false;
        }
        // The count goes first, then each entry, starting at the current position. On overflow the
        // method returns false, but bytes already written stay in the region, so size the region
        // with listSize first.
        try {
            int size = entries.size();
            // copy entries size
            buffer.putInt(size);

            // for loop entry and write to shared memory
            for (int index = 0; index < size; index++) {
                Entry entry = entries.get(index);
                writeEntry(entry);
            }

            return true;
        } catch (BufferOverflowException e) {
            RsLogger.error("SharedMemoryHelper", "writeEntryList exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * writeString
     *
     * @param value String value
     * @return write result
     */
    public boolean writeString(String value) {
        if (value == null) {
            RsLogger.error("SharedMemoryHelper", "writeString value is null");
            return false;
        }
        try {
            // Writes a length prefix, then the UTF-8 bytes, the same way keys are written. For
            // example, "abc" takes 4 + 3 = 7 bytes.
            int valueLength = value.getBytes(StandardCharsets.UTF_8).length;
            // copy value length
            buffer.putInt(valueLength);
            buffer.put(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (BufferOverflowException e) {
            RsLogger.error("SharedMemoryHelper", "writeString exception: " + e.getMessage());
            return false;
        }
    }
}
