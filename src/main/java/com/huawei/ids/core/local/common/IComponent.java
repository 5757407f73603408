package com.huawei.ids.core.local.common;

import com.huawei.ids.core.base.ContextHolder;

/**
 * 模块接口封装类
 *
 */
public interface IComponent {
    /**
     * 根据基类创建新的组件
     *
     * @param context   上下文
     * @param baseClass baseClass
     * @return IComponent
     */
    IComponent createNew(ContextHolder context, Class baseClass);
}
