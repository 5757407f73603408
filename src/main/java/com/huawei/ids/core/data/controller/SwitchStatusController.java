/*
 * Checks whether the calling app may perform an operation on the switch status table. The
 * operation name is turned into an authority value, which is passed with the table name and the
 * caller's package to AuthorityManager.checkTablePermission; that call may throw IdsException.
 */
package com.huawei.ids.core.data.controller;

import android.os.Binder;
import android.text.TextUtils;

import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.data.authority.AuthorityManager;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.intelligence.component.Container;

import java.util.HashMap;
import java.util.Map;

/**
 * a class extends AbsStandardRequestController
 * this class is used to implement special functions of switch status table
 */
public class SwitchStatusController extends AbsStandardRequestController {
    private static final String SWITCH_STATUS_TABLE_NAME = "t_ids_standard_switch_status";

    /**
     * Keys are matched as substrings of the method name, so a name such as updateStatus maps to
     * the update entry.
     */
    private static final Map<String, Integer> AUTHORITY_MAP = new HashMap<String, Integer>() {
        {
            put("update", 2);
            put("query", 8);
            put("delete", 4);
        }
    };

    @Override
    void permissionCheck(String method, Params param) throws IdsException {
        Container.getCurrent().getComponent(AuthorityManager.class).checkTablePermission(SWITCH_STATUS_TABLE_NAME,
            getOperateAuthority(method),
            Container.getCurrent().getComponent(IAppUtil.class).getFirstPackageNameByPid(Binder.getCallingPid()));
    }

    private int getOperateAuthority(String method) {
        if (TextUtils.isEmpty(method)) {
            return 0;
        } else {
            // When several keys match, the first in HashMap iteration order wins; an empty, null
            // or unmatched name yields 0.
            return AUTHORITY_MAP.entrySet().stream()
                .filter(pair -> method.contains(pair.getKey()))
                .findFirst().map(Map.Entry::getValue)
                .orElse(0);
        }
    }
}
