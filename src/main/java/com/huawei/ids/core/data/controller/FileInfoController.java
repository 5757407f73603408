/*
 * Controller for standard-format file info requests that checks the caller's permission on one
 * fixed table. The required authority depends on which operation word appears in the method name.
 * The caller is identified by the first package name of the calling process.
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
 * FileInfoController
 */
public class FileInfoController extends AbsStandardRequestController {
    private static final String FILE_INFO_TABLE_NAME = "t_ids_standard_file_info";

    /**
     * Maps operation words to the required authority; "query" and "search" both map to the same
     * value.
     */
    private static final Map<String, Integer> AUTHORITY_MAP = new HashMap<String, Integer>() {
        {
            put("update", 2);
            put("query", 8);
            put("delete", 4);
            put("search", 8);
        }
    };

    /**
     * Returns 0 for a null or empty name, or when no key is contained in it. For example,
     * "IDS_FILE_STD_search" contains "search" and yields 8.
     */
    private int getOperateAuthority(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return 0;
        }
        return AUTHORITY_MAP.entrySet()
                            .stream()
                            .filter(entry -> methodName.contains(entry.getKey()))
                            .findFirst()
                            .map(Map.Entry::getValue)
                            .orElse(0);
    }

    @Override
    void permissionCheck(String methodName, Params params) throws IdsException {
        // Binder.getCallingPid gives the pid of the process whose IPC call is being handled, so
        // the check applies to the remote caller.
        Container.getCurrent().getComponent(AuthorityManager.class)
                 .checkTablePermission(FileInfoController.FILE_INFO_TABLE_NAME,
                     getOperateAuthority(methodName),
                     Container.getCurrent().getComponent(IAppUtil.class)
                                                          .getFirstPackageNameByPid(Binder.getCallingPid()));
    }
}
