/*
 * Schedules three jobs on Robolectric's JobScheduler: id 3, periodic, for CyclicJobService, and
 * ids 10 and 11, delayed, both for ResDownloadJobService. It then starts only jobs 3 and 10 by
 * calling each service's onStartJob directly. It checks that each started service answers false
 * and drops its own pending job, while job 11 stays scheduled.
 */
package com.huawei.ids.jobservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.huawei.ids.core.resource.ResourceJobsTest;
import com.huawei.ids.resource.download.ResDownloadJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old job services cancel the job still scheduled under their name when the scheduler starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyJobServiceTest {
    @Test
    public void oldJobsCancelThemselvesOnStart() {
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        scheduler.schedule(new JobInfo.Builder(3, new ComponentName(app, CyclicJobService.class))
            .setPeriodic(5 * 60 * 60 * 1000L).build());
        scheduler.schedule(new JobInfo.Builder(10, new ComponentName(app, ResDownloadJobService.class))
            .setMinimumLatency(1000L).build());
        // Job 11 targets the same service as job 10 but is never started, so its survival shows
        // the cancel goes by the started job's id rather than by component.
        scheduler.schedule(new JobInfo.Builder(11, new ComponentName(app, ResDownloadJobService.class))
            .setMinimumLatency(1000L).build());

        // A false answer from onStartJob tells the scheduler that no work continues in the
        // background for that job.
        assertFalse(Robolectric.buildService(CyclicJobService.class).create().get()
            .onStartJob(ResourceJobsTest.params(3)));
        assertFalse(Robolectric.buildService(ResDownloadJobService.class).create().get()
            .onStartJob(ResourceJobsTest.params(10)));

        assertNull(scheduler.getPendingJob(3));
        assertNull(scheduler.getPendingJob(10));
        // After the cancels, the pending list holds job 11 and the job 1 that the app's start
        // scheduled, which is why the count below leaves job 1 out.
        assertNotNull(scheduler.getPendingJob(11));
        // Job 1 is the silent-update query that the app's start schedules.
        assertEquals(1, scheduler.getAllPendingJobs().stream().filter(job -> job.getId() != 1).count());
    }
}
