package com.huawei.ids.core.data.dao.orm;

import android.os.Bundle;

import com.huawei.ids.core.data.dao.IDao;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;

/**
 * ORM存储载体数据库操作基础接口类
 */
public interface IOrmDataDao extends IDao {

    /**
     * 根据request中的查询条件来删除对应载体数据库中的数据
     *
     * @param request 当前的请求
     * @return 包含删除条数的bundle
     */
    Bundle delete(IdsOrmRequest request);

    /**
     * 插入对象
     *
     * @param request 数据库请求信息
     * @return 执行结果
     */
    Bundle insert(IdsOrmRequest request);

    /**
     * 根据request中的查询条件来查询对应载体数据库中的数据条数
     *
     * @param request 当前的请求
     * @return 执行结果
     */
    Bundle queryCount(IdsOrmRequest request);

    /**
     * 根据request中的查询条件来查询对应载体数据库中的数据
     *
     * @param request 当前的请求
     * @return 执行结果
     */
    Bundle queryList(IdsOrmRequest request);

    /**
     * 更新对象
     *
     * @param request 当前的请求
     * @return 执行结果
     */
    Bundle update(IdsOrmRequest request);
}
