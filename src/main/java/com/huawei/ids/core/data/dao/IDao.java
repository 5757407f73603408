package com.huawei.ids.core.data.dao;

/**
 * DAO Level access interface
 *
 */
public interface IDao {
}
