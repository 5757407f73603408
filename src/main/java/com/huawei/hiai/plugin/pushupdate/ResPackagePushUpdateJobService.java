package com.huawei.hiai.plugin.pushupdate;

import com.huawei.ids.adapter.JobServiceAdapter;

/*
   通道升级JobService
 */
public class ResPackagePushUpdateJobService extends JobServiceAdapter {}
