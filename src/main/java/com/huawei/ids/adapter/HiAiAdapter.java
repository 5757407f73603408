/*
 * Registers this module's implementations of the core interfaces into the current component
 * container, keyed by interface type. init is the single entry point and does its work only once
 * while the class stays loaded. After that, core code reaches these adapters through the
 * container.
 */
package com.huawei.ids.adapter;

import com.huawei.ids.core.base.utils.ISwitchUtil;
import com.huawei.ids.core.base.utils.ISystemUtil;
import com.huawei.ids.core.cloud.report.IReportAdapter;
import com.huawei.ids.core.cloud.unifiedaccess.request.IRequestAuthKey;
import com.huawei.ids.core.data.utils.MultiUserUtil;
import com.huawei.ids.core.data.utils.PresetDataReader;
import com.huawei.intelligence.component.Container;

/**
 * 适配器转接类
 */
public class HiAiAdapter {
    /**
     * Guarded by the class lock taken by the synchronized init, so concurrent callers cannot
     * register twice.
     */
    private static boolean isInitialized = false;

    /**
     * 注册各适配组件，只执行一次
     */
    public static synchronized void init() {
        if (isInitialized) {
            return;
        }
        Container.getCurrent().registerComponent(ISwitchUtil.class, new HiAiSwitchUtil());
        Container.getCurrent().registerComponent(IRequestAuthKey.class, new HiAiRequestAuthKeyUtil());
        Container.getCurrent().registerComponent(IReportAdapter.class, new HiAiReportAdapter());
        Container.getCurrent().registerComponent(PresetDataReader.class, new HiAiPresetDataReader());
        // Must come after the ISwitchUtil registration, because creating HiAiSystemUtil loads its
        // class, and its static field fetches ISwitchUtil from the container at that moment.
        Container.getCurrent().registerComponent(ISystemUtil.class, new HiAiSystemUtil());
        Container.getCurrent().registerComponent(MultiUserUtil.class, new HiAiMultiUserUtil());
        // Set only after all six registrations return. If one throws, the flag stays false and a
        // later call registers the whole set again.
        isInitialized = true;
    }
}
