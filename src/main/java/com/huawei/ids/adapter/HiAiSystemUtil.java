/*
 * Overrides the device id lookup. While the main switch is off it yields a fixed default string;
 * otherwise it yields the inherited id.
 */
package com.huawei.ids.adapter;

import com.huawei.ids.core.base.utils.ISwitchUtil;
import com.huawei.ids.core.base.utils.SystemUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 获取设备ID，主开关关闭时返回默认值
 */
public class HiAiSystemUtil extends SystemUtil {
    /**
     * Resolved once, when the class loads, from the container. ISwitchUtil must therefore be
     * registered before this class is first used, which HiAiAdapter.init does.
     */
    private static final ISwitchUtil SWITCH_UTIL = Container.getCurrent().getComponent(ISwitchUtil.class);
    private static final String DEFAULT_UDID = "defaultUdid";
    private static final String TAG = "HiAiSystemUtil";

    @Override
    public String getDeviceId() {
        // The switch is checked on every call, so once it is turned on, later calls return the
        // inherited id.
        if (!SWITCH_UTIL.isMainSwitchOn()) {
            Logger.info(TAG, "main switch is off");
            return DEFAULT_UDID;
        }
        return super.getDeviceId();
    }
}
