/*
 * Registers the current pid as the com.huawei.hiai process and initialises IdsCore. It then
 * inserts a row dated 40 days back and one dated now into the voice abilities table. Next it
 * stores the last ageing time as two days ago and creates a fresh IdsCeProvider, whose first call
 * triggers the ageing. drainPool runs between the steps because the start's config loading and the
 * ageing both run on the core's shared pool. Without it, the backdated preference could be
 * overwritten, or the assertions could run before the delete.
 */
package com.huawei.ids.provider;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Process;

import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.data.provider.IdsCeProvider;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.kvsync.CommonKvBuilder;
import com.huawei.intelligence.component.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * CE database start-up: without a device keystore the provider keeps the plain database, and a
 * start a day after the last ageing runs the ageing SQL of the preset config (30 days for the
 * voice abilities table).
 */
@RunWith(RobolectricTestRunner.class)
public class IdsCeStartTest {
    private static final String TABLE = "t_ids_kv_voice_abilities";

    @Test
    public void startADayLaterAgesRowsOlderThanTheConfiguredDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The permission checks name the caller by the calling process's package, so this makes
        // the test itself the app's own process.
        Shadows.shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
            new ActivityManager.RunningAppProcessInfo("com.huawei.hiai", Process.myPid(), new String[] {"com.huawei.hiai"})));
        IdsCore.getInstance().init(context);
        // 40 days is past the 30-day limit, so "old" is due for deletion; "new" is stamped at the
        // current time and stays.
        long old = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40);
        insert(context, "old", String.valueOf(old));
        insert(context, "new", String.valueOf(System.currentTimeMillis()));
        // The start's own tasks, the config that holds the ageing rules among them, are done.
        drainPool();

        // Stored after the first drain so the start's own tasks have finished; now minus 2 days
        // puts this start more than a day after the last ageing.
        Container.getCurrent().getComponent(ISpUtil.class).storePref(ContextHolder.getAppContext(), "ids_ce_data_age",
            System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        // The CE authority is attached to the new provider, so the builder calls below reach it.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.huawei.hiai.provider.idsCeProvider";
        Robolectric.buildContentProvider(IdsCeProvider.class).create(info);
        // The provider opens its database on its first call, and from there hands the ageing to the pool.
        queryAll(context);
        drainPool();

        // Only the "new" row is left, since 40 days exceeds 30 and 0 does not.
        assertEquals(1, queryAll(context).getDataValues().size());
        assertEquals("new", queryAll(context).getDataValues().get(0).get("key"));
    }

    /**
     * Returns once every task queued so far on the core's shared pool has run: each pool thread takes
     * one of the barrier tasks only after the tasks queued ahead of it.
     */
    private static void drainPool() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtil.getInstance().getDefaultThreadPool();
        // The barrier has one party per maximum pool thread plus the test thread, so it trips only
        // when every barrier task is waiting at once, each on its own pool thread.
        int threads = pool.getMaximumPoolSize();
        CyclicBarrier barrier = new CyclicBarrier(threads + 1);
        for (int i = 0; i < threads; i++) {
            pool.execute(() -> {
                try {
                    barrier.await();
                } catch (InterruptedException | BrokenBarrierException e) {
                    // On interrupt or a broken barrier the task restores the interrupt flag and
                    // returns, rather than holding the pool thread.
                    Thread.currentThread().interrupt();
                }
            });
        }
        barrier.await();
    }

    /**
     * updateTime is stored as epoch milliseconds in string form; it is the value that makes a row
     * old or new in this test.
     */
    private static void insert(Context context, String key, String updateTime) {
        Map<String, Object> row = new HashMap<>();
        row.put("key", key);
        row.put("value", "v");
        row.put("updateTime", updateTime);
        new CommonKvBuilder.InsertBuilder().setCaller("com.huawei.hiai").setRequestId("r").setPackageName("com.huawei.hiai")
            .setTableName(TABLE).setValues(row).build().execute(context);
    }

    /**
     * Called three times: the first call opens the database, and the later ones read the aged
     * result.
     */
    private static IdsCommonResponseData queryAll(Context context) {
        return new CommonKvBuilder.QueryAllBuilder().setCaller("com.huawei.hiai").setRequestId("r")
            .setPackageName("com.huawei.hiai").setTableName(TABLE).build().execute(context);
    }
}
