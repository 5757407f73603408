/*
 * Two static helpers for reporting: one masks an id to a short fixed pattern, and one decides
 * whether a periodic report is due from a stored last-report time and the network state.
 */
package com.huawei.ids.core.data.report;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Optional;

/**
 * Common Report Util
 *
 */
public class CommonReportUtil {
    /**
     * udid
     */
    public static final String UDID = "udid";

    private static final String TAG = "CommonReportUtil";

    private static final String ID_ANONYMOUS_REPLACE_STRING = "****";

    private static final Integer ID_TOP_THREE = 3;

    private static final Integer ID_LAST_FIVE = 5;

    private static ISpUtil spUtil = Container.getCurrent().getComponent(ISpUtil.class);

    private static INetworkUtil networkUtil = Container.getCurrent().getComponent(INetworkUtil.class);

    private CommonReportUtil() {
    }

    /**
     * get anonymous id
     *
     * @param originalId original id
     * @return anonymous id optional
     */
    public static Optional<String> getAnonymousId(String originalId) {
        // Blank ids return empty, and the literal public passes through unmasked.
        if (StringUtils.isBlank(originalId)) {
            Logger.error(TAG, "originalId is null or empty");
            return Optional.empty();
        }
        if ("public".equals(originalId)) {
            return Optional.of("public");
        }
        int length = originalId.length();
        int lengthThreshold = ID_TOP_THREE + ID_LAST_FIVE;
        // With three kept at the front and five at the end, an id of eight characters or fewer
        // would show nearly everything, so it is rejected.
        if (length <= lengthThreshold) {
            Logger.error(TAG, "originalId is too short");
            return Optional.empty();
        }
        // Example: abcdefghijk, eleven characters, becomes abc****ghijk, the first three
        // characters, four asterisks and the last five.
        String topThree = originalId.substring(0, ID_TOP_THREE);
        String lastFive = originalId.substring(length - ID_LAST_FIVE);
        return Optional.of(topThree + ID_ANONYMOUS_REPLACE_STRING + lastFive);
    }

    /**
     * check is need to report
     *
     * @param context context holder
     * @param preKey sp key
     * @param reportPeriodic report period
     * @return true or false
     */
    public static boolean isNeedReport(ContextHolder context, String preKey, long reportPeriodic) {
        // A stored 0 means no earlier time; the first call only records now and returns false, so
        // the earliest report comes a full period later.
        long lastTime = spUtil.getPref(context, preKey, 0L);
        if (lastTime == 0L) {
            Logger.debug(TAG, "first time report");
            spUtil.storePref(context, preKey, System.currentTimeMillis());
            return false;
        }
        // Returns true without updating the stored time, so the caller must store it after
        // reporting or later calls keep returning true.
        if (System.currentTimeMillis() - lastTime < reportPeriodic || !networkUtil.isNetworkConnected(context)) {
            Logger.debug(TAG, "not report");
            return false;
        }
        return true;
    }
}
