/*
 * Subclasses JobServiceAdapter without adding or overriding any members, so all of its behaviour
 * comes from the adapter.
 */
package com.huawei.ids.resource.download;

import com.huawei.ids.adapter.JobServiceAdapter;

public class ResDownloadJobService extends JobServiceAdapter {
}
