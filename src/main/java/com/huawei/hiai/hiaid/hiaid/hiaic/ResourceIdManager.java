/*
 * Resolves ability ids to resource ids through three tiers: an in-memory map, app preferences
 * keyed by ability id, and a cloud lookup run on a shared nine-thread pool. getResourceIds fills a
 * result list in input order and marks each unresolved slot with "300001". It sends only those ids
 * to fetchFromCloud, then writes the cloud answers back into the marked slots in order. Answers
 * accepted by ResourceRequestUtil.isNotSpecialErrorCode are cached in both tiers.
 * requestResourceInfo runs a separate CloudQueryTask on the same pool with a fixed wait, and all
 * callers share one lazily created instance.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.CloudQueryTask;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.ResourceRequestUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ResourceIdManager {
    private static final String LOG_TAG = "i";
    private static volatile ResourceIdManager instance;

    private ExecutorService executor;

    /**
     * Memory tier keyed by ability id; only getResourceIds fills it, from cloud answers, and
     * nothing here empties it, so entries last as long as the singleton.
     */
    private Map<String, String> resourceIdCache = Collections.synchronizedMap(new HashMap<>());

    private ResourceIdManager() {
        // Both fetchFromCloud and requestResourceInfo block their caller on a future from this
        // pool, so more than nine concurrent requests wait in its queue.
        executor = Executors.newFixedThreadPool(9);
    }


    /**
     * Runs a CloudResourceTask for the pending ids and waits for its list; getResourceIds consumes
     * one entry of that list per pending id, in order.
     */
    private List<String> fetchFromCloud(List<String> needRequestAbilityIds) {
        CloudResourceTask workTask = new CloudResourceTask(needRequestAbilityIds);
        FutureTask<List<String>> futureTask = new FutureTask<>(workTask);
        executor.execute(futureTask);
        try {
            // The wait scales with the number of ids, so two pending ids allow twice
            // CloudConstants.CONSTANT_VALUE seconds.
            return futureTask.get(CloudConstants.CONSTANT_VALUE * needRequestAbilityIds.size(), TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            HiAILog.e(LOG_TAG, "Execution failed");
        } catch (InterruptedException e) {
            HiAILog.e(LOG_TAG, "task interrupted");
        } catch (TimeoutException e) {
            HiAILog.e(LOG_TAG, "task timeout");
        }
        // Every failure path falls through to here, reports "300001" and returns it as a
        // one-element list in place of the cloud answers.
        CloudResourceReporter.report("300001");
        return Arrays.asList("300001");
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static ResourceIdManager getInstance() {
        if (instance == null) {
            synchronized (ResourceIdManager.class) {
                if (instance == null) {
                    instance = new ResourceIdManager();
                }
            }
        }
        return instance;
    }

    public Optional<List<ResourceInfo2>> requestResourceInfo(List<String> abilityIdList) {
        HiAILog.d(LOG_TAG, "requestResourceFromMars called!");

        // 在线程池中执行资源请求任务
        CloudQueryTask task = new CloudQueryTask(abilityIdList);
        FutureTask<Optional<List<ResourceInfo2>>> futureTask = new FutureTask<>(task);
        executor.execute(futureTask);

        try {
            // Waits at most 8 seconds; on failure, timeout or interrupt the caller gets
            // Optional.empty() instead of an exception.
            return futureTask.get(8L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            HiAILog.e(LOG_TAG, "Execution requestResourceFromMars failed");
        } catch (TimeoutException e) {
            HiAILog.e(LOG_TAG, "requestResourceFromMars task timeout");
        } catch (InterruptedException e) {
            HiAILog.e(LOG_TAG, "requestResourceFromMars task interrupted");
        }
        return Optional.empty();
    }


    public List<String> getResourceIds(List<String> abilityIdList) {
        HiAILog.i(LOG_TAG, "requestResourceId start");
        // Null or empty input is reported and answered with the single code "300003" rather than
        // an empty list.
        if (abilityIdList == null || abilityIdList.size() == 0) {
            HiAILog.i(LOG_TAG, "abilityId is null");
            CloudResourceReporter.report("300003");
            return Arrays.asList("300003");
        }

        List<String> resourceIds = new ArrayList<String>(abilityIdList.size());
        List<String> needRequestAbilityIds = new ArrayList<String>(10);
        for (String abilityId : abilityIdList) {
            String localTermId = PreferencesUtil.getPrefString(AppContextHolder.getAppContext(), abilityId, "");
            // Memory wins over preferences; a stored value is used only if it is non-empty and
            // accepted by isNotSpecialErrorCode, otherwise "300001" holds the slot and the id goes
            // to the cloud.
            if (resourceIdCache.containsKey(abilityId)) {
                HiAILog.d(LOG_TAG, "getResourceid from memory，resourceId is:" + resourceIdCache.get(abilityId));
                resourceIds.add(resourceIdCache.get(abilityId));
            } else if (!TextUtils.isEmpty(localTermId) && ResourceRequestUtil.isNotSpecialErrorCode(localTermId)) {
                HiAILog.d(LOG_TAG, "getResourceid from local，resourceId is:" + localTermId);
                resourceIds.add(localTermId);
            } else {
                resourceIds.add("300001");
                needRequestAbilityIds.add(abilityId);
            }
        }
        if (needRequestAbilityIds.size() == 0) {
            HiAILog.i(LOG_TAG, "needRequestAbilityIds is empty");
            return resourceIds;
        }

        HiAILog.i(LOG_TAG, "getResourceid from cloud");
        int cloudResourcesIdPosition = 0;
        List<String> cloudResourceIds = fetchFromCloud(needRequestAbilityIds);
        int resourcesIdlen = resourceIds.size();
        for (int i = 0; i < resourcesIdlen; i++) {
            // Pending slots are found by their marker, so the k-th "300001" slot takes the k-th
            // cloud answer; for input [a, b, c] with only b cached, slots 0 and 2 take cloud
            // entries 0 and 1.
            if ("300001".equals(resourceIds.get(i))) {
                // A shorter answer list ends the merge early; after a failed fetch its single
                // "300001" fills the first pending slot, and the remaining slots keep the marker
                // they already hold.
                if (cloudResourcesIdPosition >= cloudResourceIds.size() || i >= abilityIdList.size()) {
                    HiAILog.e(LOG_TAG, "Array out of bounds");
                    return resourceIds;
                }
                resourceIds.set(i, cloudResourceIds.get(cloudResourcesIdPosition));
                // Only accepted answers go into memory and preferences, so other answers are
                // requested again on the next call.
                if (ResourceRequestUtil.isNotSpecialErrorCode(cloudResourceIds.get(cloudResourcesIdPosition))) {
                    resourceIdCache.put(abilityIdList.get(i), cloudResourceIds.get(cloudResourcesIdPosition));
                    PreferencesUtil.storePrefString(AppContextHolder.getAppContext(), abilityIdList.get(i), cloudResourceIds.get(cloudResourcesIdPosition));
                }
                cloudResourcesIdPosition++;
            }
        }
        return resourceIds;
    }
}
