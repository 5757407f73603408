package com.huawei.ids.core.local.common;

/**
 * 跨进程接口类
 * 1.用于聚合IBinder接口类
 *
 */
public interface IRemoteObj {

}
