/*
 * Keeps a JSON file, PluginRequest.json in the app files directory, that records which packages
 * asked for network access for each ability id. The file holds a map from each ability id to a
 * PluginNetworkInfo. That object maps a network type (2, 4 or 6) to a set of package names, and it
 * holds the OR of the types that have packages. updatePluginRequestFile reads the whole map,
 * inserts or removes one package for each request, and writes the whole map back. The query
 * methods read the file again on every call. The read and write locks guard single file accesses,
 * and the singleton's monitor serializes updates.
 */
package com.huawei.hiai.plugin.update.silent;

import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.pluginservice.PluginRequestV2;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PluginRequestManager {
    private static final String TAG = "d0";

    /**
     * Created lazily by getInstance under the class monitor and never replaced afterwards.
     */
    private static PluginRequestManager instance;

    /**
     * The static lock covers each single read or write of the file. updatePluginRequestFile is
     * synchronized, so its read, change and write sequence runs as one step.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private static final Lock readLock = rwLock.readLock();

    private static final Lock writeLock = rwLock.writeLock();

    /**
     * Set by updatePluginRequestFile to whether the abilities touched in the last update had any
     * flag. hasNetworkSource sets it to true but never back to false.
     */
    private boolean hasValidNetwork = false;

    /**
     * Get the PluginRequestManager instance
     *
     * @return PluginRequestManager instance
     */
    public static synchronized PluginRequestManager getInstance() {
        if (instance == null) {
            instance = new PluginRequestManager();
        }
        return instance;
    }

    /**
     * Tests bit 4. For example, type 6 gives true and type 2 gives false.
     */
    public static boolean hasWifiFlag(int type) {
        return (4 & type) != 0;
    }

    /**
     * Tests bit 2. For example, type 6 gives true and type 4 gives false.
     */
    public static boolean hasMobileFlag(int type) {
        return (2 & type) != 0;
    }

    /**
     * Read pluginRequest map
     */
    private Map<String, PluginNetworkInfo> readPluginRequestMap() {
        // Starts as an empty map, so a missing file or a syntax error gives an empty map. Gson
        // returns null for blank text, so the result can still be null, and callers check for
        // that.
        Map<String, PluginNetworkInfo> pluginRequestMap = new HashMap<>();
        String blockFileName = AppContextHolder.getAppContext().getFilesDir()
                + File.separator + "PluginRequest.json";
        Optional<String> pluginRequestContents = readFileSafely(blockFileName);
        HiAILog.d(TAG, "File content is " + pluginRequestContents.isPresent());
        if (pluginRequestContents.isPresent()) {
            try {
                pluginRequestMap = GsonUtil.getGson().fromJson(pluginRequestContents.get(),
                        new TypeToken<Map<String, PluginNetworkInfo>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                // The empty map is kept, so a corrupt file is treated as holding no requests, and
                // the next update overwrites it.
                HiAILog.e(TAG, "pluginRequestJson JsonSyntaxException");
            }
        }
        return pluginRequestMap;
    }

    /**
     * Read file safely.
     *
     * @param requestFile file path
     * @return file content
     */
    private Optional<String> readFileSafely(String requestFile) {
        File file = new File(requestFile);
        // Creates the file when it is absent so that the read below finds an empty file. A failed
        // create is only logged.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                HiAILog.e(TAG, "Create plugin request file failed.");
            }
        }
        // Readers can share the read lock with each other, but they wait while writeFileSafely
        // holds the write lock.
        readLock.lock();
        try {
            return FileUtil2.readJsonContent(file);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Write file safely
     *
     * @param requestFile file path
     * @param value       file content
     */
    private void writeFileSafely(String requestFile, String value) {
        // The write lock excludes all readers and other writers while the file is rewritten.
        writeLock.lock();
        try {
            SilentUpdateUtil2.writeFile(requestFile, value);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Get the package names of all plugins that requested a network.
     *
     * @return package names as text, or an empty string
     */
    public String getNetworkSource() {
        HiAILog.d(TAG, "getNetworkSource");
        // Builds the union of package names across all abilities and all non-zero type keys. The
        // result is Set.toString, for example "[p1, p2]", in HashSet order.
        Set<String> networkFlags = new HashSet<>();
        Map<String, PluginNetworkInfo> pluginNetworkInfoMap = readPluginRequestMap();
        if (pluginNetworkInfoMap == null || pluginNetworkInfoMap.isEmpty()) {
            HiAILog.d(TAG, "pluginNetworkInfoMap is empty");
            return "";
        }

        for (Map.Entry<String, PluginNetworkInfo> pluginNetworkInfo : pluginNetworkInfoMap
                .entrySet()) {
            Map<Integer, Set<String>> networkInfoMap = pluginNetworkInfo.getValue()
                    .getNetworkPackageMap();
            for (Map.Entry<Integer, Set<String>> networkInfo : networkInfoMap.entrySet()) {
                if (networkInfo.getKey() == 0) {
                    continue;
                }

                networkFlags.addAll(networkInfo.getValue());
            }
        }
        String flags = !networkFlags.isEmpty() ? networkFlags.toString() : "";
        return flags;
    }

    /**
     * Get network flag.
     *
     * @param abilityId ability id
     * @return pair
     */
    public Pair<Integer, String> getPluginNetworkFlag(String abilityId) {
        HiAILog.d(TAG, "getPluginNetworkFlag, abilityId:" + abilityId);
        Map<String, PluginNetworkInfo> pluginNetworkInfoMap = readPluginRequestMap();
        if (pluginNetworkInfoMap == null || pluginNetworkInfoMap.isEmpty()
                || !pluginNetworkInfoMap.containsKey(abilityId)
                || pluginNetworkInfoMap.get(abilityId).getNetworkPackageMap().isEmpty()) {
            HiAILog.e(TAG, "PluginRequestFile not exist or contains abilityId"
                    + abilityId + ", error!");
            return new Pair<>(0, "");
        }
        Integer flags = pluginNetworkInfoMap.get(abilityId).getNetworkFlags();
        String packageFlag = pluginNetworkInfoMap.get(abilityId).getNetworkPackageMap().toString();


        HiAILog.d(TAG, "plugin network flag is" + flags + ", packageInfo is" + packageFlag);
        return new Pair<>(flags, packageFlag);
    }

    /**
     * Check whether any plugin requested a network.
     *
     * @return boolean
     */
    public boolean hasNetworkSource() {
        String networkSource = getNetworkSource();
        if (networkSource == null || networkSource.isEmpty()) {
            return this.hasValidNetwork;
        }
        HiAILog.d(TAG, "networkSource: " + networkSource);
        this.hasValidNetwork = true;
        return this.hasValidNetwork;
    }

    /**
     * Update PluginRequest.json.
     *
     * @param requests plugin request list
     * @param packageName package name
     * @param isCreate is plug-in created
     */
    public synchronized void updatePluginRequestFile(final List<PluginRequestV2> requests,
            final String packageName, final boolean isCreate) {
        HiAILog.d(TAG, "updatePluginRequestFile called.");
        if (requests == null || packageName == null || packageName.isEmpty()) {
            HiAILog.d(TAG, "PluginRequest list is null.");
            return;
        }
        Map<String, PluginNetworkInfo> pluginRequestMap = readPluginRequestMap();
        if (pluginRequestMap == null) {
            HiAILog.d(TAG, "file is null");
            pluginRequestMap = new HashMap<>();
        }

        // This ORs only the flags of abilities named in this call, not of the whole file. For
        // example, one request for ability 7 with type 6 and isCreate true gives {6:[pkg]}, flags
        // 6, and hasValidNetwork true.
        int flags = 0;
        for (PluginRequestV2 pluginRequest : requests) {
            String abilityId = String.valueOf(pluginRequest.getAbilityId());
            int networkType = pluginRequest.getNetworkType();
            HiAILog.d(TAG, "abilityId is " + abilityId
                    + ", networkType is " + networkType);
            // Filter unused flags
            if (networkType != 2
                    && networkType != 4
                    && networkType != 6) {
                HiAILog.d(TAG, "networkType must is 2(mobile), 4(wifi) or 6(wifi and mobile)");
                continue;
            }

            // Obtain network permission data
            PluginNetworkInfo pluginNetworkInfo = new PluginNetworkInfo();
            // Reuses the stored entry so that the change lands on the object that is written back.
            // Otherwise a new empty entry is created.
            if (!pluginRequestMap.isEmpty()
                    && pluginRequestMap.containsKey(abilityId)) {
                pluginNetworkInfo = pluginRequestMap.get(abilityId);
            }

            // Removal only looks under the given networkType. A package stored under another type
            // is left in place.
            if (isCreate) {
                pluginNetworkInfo.insertNetworkInfo(networkType, packageName);
            } else {
                pluginNetworkInfo.deleteNetworkInfo(networkType, packageName);
            }
            flags |= pluginNetworkInfo.getNetworkFlags();
            // The entry is put back even after a delete, so an ability whose packages are all
            // removed stays in the file with an empty map and flags 0.
            pluginRequestMap.put(abilityId, pluginNetworkInfo);
        }

        this.hasValidNetwork = (flags != 0);
        HiAILog.d(TAG, "flags is " + flags + ", hasValidNetworkType is" + this.hasValidNetwork);

        // Write to the permission request file.
        String requestFilePath = AppContextHolder.getAppContext().getFilesDir()
                + File.separator + "PluginRequest.json";
        // The whole map is serialized, so abilities that this call did not touch are rewritten
        // unchanged.
        String pluginRequestJson = GsonUtil.getGson().toJson(pluginRequestMap);
        HiAILog.d(TAG, "plugin request file content:" + pluginRequestJson);
        writeFileSafely(requestFilePath, pluginRequestJson);
    }

    /**
     * Gson fills this object from the file through its fields, so the field names are the JSON
     * keys of each ability entry.
     */
    private static class PluginNetworkInfo {
        /**
         * Recomputed by updateNetworkType after each change as the OR of the keys whose sets are
         * non-empty.
         */
        private Integer networkFlags = 0;

        private Map<Integer, Set<String>> networkPackageMap = new HashMap<>();

        private void insertNetworkInfo(int networkType, String packageInfo) {
            HiAILog.i(TAG, "insertNetworkInfo, networkType: " + networkType
                    + ", packageName: " + packageInfo);
            // Guards against a null map before the containsKey and put calls below.
            if (networkPackageMap == null) {
                networkPackageMap = new HashMap<>();
            }

            // When networkType has no packages yet, a new set holding only this package is stored.
            // The package is not removed from other types in this case. For example, with {2:[p]},
            // inserting type 4 gives {2:[p], 4:[p]} and flags 6.
            if (networkPackageMap.isEmpty()
                    || !networkPackageMap.containsKey(networkType)
                    || networkPackageMap.get(networkType).isEmpty()) {
                HiAILog.d(TAG, "networkPackageMap is empty, "
                        + "or not contains networkType, or networkType's packageMap is empty!");
                networkPackageMap.put(networkType, new HashSet<>(Collections.singleton(packageInfo)));
            } else {
                // networkType already has packages here. If the package is found nowhere, it is
                // added. If it is found under another type, it is moved. For example, {2:[p],
                // 4:[q]} with insert(4, p) gives {2:[], 4:[q, p]} and flags 4, because the emptied
                // set is kept but ignored when flags are computed.
                int findNetworkType = findNetworkType(packageInfo);
                if (findNetworkType == -1) {
                    HiAILog.d(TAG, "networkPackageMap don't exist packageName");
                    Set<String> network = networkPackageMap.get(networkType);
                    network.add(packageInfo);
                    networkPackageMap.put(networkType, network);
                } else if (findNetworkType != networkType
                        && networkPackageMap.containsKey(networkType)) {
                    HiAILog.d(TAG, "networkPackageMap exist packageName, remove and add");
                    Set<String> networkFind = networkPackageMap.get(findNetworkType);
                    Set<String> network = networkPackageMap.get(networkType);
                    networkFind.remove(packageInfo);
                    network.add(packageInfo);
                    networkPackageMap.put(findNetworkType, networkFind);
                    networkPackageMap.put(networkType, network);
                } else {
                    HiAILog.d(TAG, "networkPackageMap is equal networkType");
                }
            }
            updateNetworkType();
        }

        private void deleteNetworkInfo(int networkType, String packageInfo) {
            HiAILog.i(TAG, "deleteNetworkInfo, networkType: " + networkType
                    + ", packageName: " + packageInfo);
            // When the type is absent or its set is empty, the method returns without recomputing
            // flags.
            if (networkPackageMap.isEmpty()
                    || !networkPackageMap.containsKey(networkType)
                    || networkPackageMap.get(networkType).isEmpty()) {
                HiAILog.d(TAG, "networkPackageMap is empty, "
                        + "or not contains networkType,"
                        + " or networkType's packageMap is empty!");
                return;
            }

            Set<String> packageNameSet = networkPackageMap.get(networkType);
            packageNameSet.remove(packageInfo);
            // The key is dropped once its set is empty, so a delete never leaves an empty set
            // behind.
            if (packageNameSet.isEmpty()) {
                HiAILog.d(TAG, "packageNameSet isEmpty, remove it!");
                networkPackageMap.remove(networkType);
            }
            updateNetworkType();
        }

        /**
         * Returns the first key in HashMap order whose set holds the package, so if the package
         * sits under several types, which one is returned is not fixed. Returns -1 when no set
         * holds it.
         */
        private int findNetworkType(String packageInfo) {
            for (Map.Entry<Integer, Set<String>> entry : networkPackageMap.entrySet()) {
                if (entry.getValue().contains(packageInfo)) {
                    return entry.getKey();
                }
            }
            return -1;
        }

        /**
         * For example, {2:[a], 4:[]} gives flags 2, because the empty set for 4 is skipped.
         */
        private void updateNetworkType() {
            HiAILog.i(TAG, "updateNetworkType");
            networkFlags = 0;
            for (Map.Entry<Integer, Set<String>> entry : networkPackageMap.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    networkFlags |= entry.getKey();
                }
            }
            HiAILog.d(TAG, "networkType is" + networkFlags);
        }

        private Integer getNetworkFlags() {
            return networkFlags;
        }

        private Map<Integer, Set<String>> getNetworkPackageMap() {
            return networkPackageMap;
        }
    }
}
