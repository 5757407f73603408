/*
 * Job service whose behavior comes entirely from JobServiceAdapter.
 */
package com.huawei.ids.jobservice;

import com.huawei.ids.adapter.JobServiceAdapter;

public class CyclicJobService extends JobServiceAdapter {
}
