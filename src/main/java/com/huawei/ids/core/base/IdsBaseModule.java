/*
 * Registers eight utility interfaces in the component container, each bound to its implementation
 * through a constructor reference. Only the references are handed to registerLazyComponent, so
 * registering builds no utility object. Any interface that must be available through the container
 * needs a line here.
 */
package com.huawei.ids.core.base;

import com.huawei.ids.core.base.utils.AppUtil;
import com.huawei.ids.core.base.utils.BinderUtil;
import com.huawei.ids.core.base.utils.DefaultApkLocaleUtil;
import com.huawei.ids.core.base.utils.DeviceUtil;
import com.huawei.ids.core.base.utils.IApkLocaleUtil;
import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.base.utils.IBinderUtil;
import com.huawei.ids.core.base.utils.IDeviceUtil;
import com.huawei.ids.core.base.utils.IProductTypeUtil;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ISystemPropertiesUtil;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.base.utils.ProductTypeUtil;
import com.huawei.ids.core.base.utils.SpUtil;
import com.huawei.ids.core.base.utils.SystemPropertiesUtil;
import com.huawei.ids.core.base.utils.SystemUtil;
import com.huawei.intelligence.module.AbstractModule;

public class IdsBaseModule extends AbstractModule {
    @Override
    public void registerAllComponents() {
        registerLazyComponent(ISpUtil.class, SpUtil::new);
        registerLazyComponent(IAppUtil.class, AppUtil::new);
        registerLazyComponent(IDeviceUtil.class, DeviceUtil::new);
        registerLazyComponent(ISystemUtil.class, SystemUtil::new);
        registerLazyComponent(IProductTypeUtil.class, ProductTypeUtil::new);
        registerLazyComponent(ISystemPropertiesUtil.class, SystemPropertiesUtil::new);
        registerLazyComponent(IBinderUtil.class, BinderUtil::new);
        // IApkLocaleUtil is bound to DefaultApkLocaleUtil, while each other interface maps to the
        // class with the same name minus its leading I.
        registerLazyComponent(IApkLocaleUtil.class, DefaultApkLocaleUtil::new);
    }
}
