/*
 * Gates operations on the user profile table. The operation name is turned into an authority
 * value, and AuthorityManager.checkTablePermission checks it for this table against the package of
 * the process making the current Binder call; that call may throw IdsException.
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
 * this class is used to implement special functions of user profile table
 */
public class UserProfileController extends AbsStandardRequestController {
    private static final String USER_PROFILE_TABLE_NAME = "t_ids_standard_user_profile";

    /**
     * Keys are matched as substrings of the method name, so queryProfile maps to the query entry.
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
        // Binder.getCallingPid identifies the caller only while an incoming Binder call is being
        // handled on this thread.
        Container.getCurrent().getComponent(AuthorityManager.class).checkTablePermission(USER_PROFILE_TABLE_NAME,
                getOperateAuthority(method),
                Container.getCurrent().getComponent(IAppUtil.class).getFirstPackageNameByPid(Binder.getCallingPid()));
    }

    /**
     * get operate authority according to method's name
     *
     * @param method method's name
     * @return authority
     */
    private int getOperateAuthority(String method) {
        if (TextUtils.isEmpty(method)) {
            return 0;
        } else {
            // When several keys match, the one first in HashMap iteration order wins; a name
            // matching none gives 0.
            return AUTHORITY_MAP.entrySet().stream()
                    .filter(pair -> method.contains(pair.getKey()))
                    .findFirst().map(Map.Entry::getValue)
                    .orElse(0);
        }
    }
}
