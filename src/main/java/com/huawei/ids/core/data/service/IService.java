package com.huawei.ids.core.data.service;

/**
 * 数据服务基类
 *
 */
public interface IService {
}
