/*
 * Rate-limits an action by keeping past timestamps in a preference under frequencyKey, stored as
 * millisecond values joined by underscores. checkFrequency only reads: it counts stored timestamps
 * within frequencyTime of now and allows the action while that count is below frequencyLimit.
 * updateFrequency records an occurrence by dropping timestamps outside the window, appending the
 * current time and writing the list back. Callers therefore check first and update after acting.
 */
package com.huawei.ids.core.data.utils;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * FrequencyController
 */
public class FrequencyController {
    private static final String TAG = "FrequencyController";

    private static final String FREQUENCY_TIME_RECORD_SPLIT = "_";

    private final String frequencyKey;

    private final long frequencyTime;

    private final long frequencyLimit;

    /**
     * The preference store and context are fetched once when the controller is built and reused by
     * every read and write.
     */
    private ISpUtil spUtil = Container.getCurrent().getComponent(ISpUtil.class);

    private ContextHolder contextHolder = ContextHolder.getAppContext();

    /**
     * FrequencyController
     *
     * @param frequencyKey call with frequencykey
     * @param frequencyTime call with frequencytime
     * @param frequencyLimit call with frequencylimit
     */
    public FrequencyController(String frequencyKey, long frequencyTime, long frequencyLimit) {
        this.frequencyKey = frequencyKey;
        this.frequencyTime = frequencyTime;
        this.frequencyLimit = frequencyLimit;
    }

    private boolean isWithinFrequencyWindow(long currentTimeMills, String checkTime) {
        return checkTimeGapWithinPeriod(currentTimeMills, checkTime);
    }

    /**
     * Joins records with the separator, then drops the trailing one. The list must be non-empty,
     * which holds for the private caller because it always appends the current time first.
     */
    private String buildFrequencyValue(List<String> frequencyRecords) {
        StringBuilder frequencyValueBuilder = new StringBuilder();
        frequencyRecords.forEach(frequencyRecord -> {
            frequencyValueBuilder.append(frequencyRecord);
            frequencyValueBuilder.append(FREQUENCY_TIME_RECORD_SPLIT);
        });
        frequencyValueBuilder.deleteCharAt(frequencyValueBuilder.length() - 1);
        return frequencyValueBuilder.toString();
    }

    private boolean checkFrequencyRecordWithCurrentTime(String frequencyRecord) {
        String[] frequencyRecords = frequencyRecord.split(FREQUENCY_TIME_RECORD_SPLIT);
        long currentMills = System.currentTimeMillis();
        long withinFrequencyWindowFrequencyRecordCount = Arrays.stream(frequencyRecords)
            .filter(record -> isWithinFrequencyWindow(currentMills, record))
            .count();
        // Example: limit 3, window 60000, stored "1000_30000_50000", now 61000. The gaps are
        // 60000, 31000 and 11000, and only the last two are strictly under the window, so count 2
        // < 3 and the check passes. An empty preference splits to one empty string, which fails
        // parsing and counts as 0.
        return withinFrequencyWindowFrequencyRecordCount < frequencyLimit;
    }

    private boolean checkTimeGapWithinPeriod(long currentTimeMills, String checkTime) {
        try {
            // The absolute gap also counts timestamps later than now. An unparsable entry is
            // treated as outside the window.
            return Math.abs(currentTimeMills - Long.parseLong(checkTime)) < frequencyTime;
        } catch (NumberFormatException e) {
            Logger.error(TAG, "time format not match long");
        }

        return false;
    }

    private boolean isRetainedInFrequencyWindow(long currentTimeMills, String checkTime) {
        return checkTimeGapWithinPeriod(currentTimeMills, checkTime);
    }

    private void updateFrequencyRecord() {
        String frequencyRecords = spUtil.getPref(contextHolder, frequencyKey, "");
        String[] frequencyTimeRecords = frequencyRecords.split(FREQUENCY_TIME_RECORD_SPLIT);
        long currentTimeMills = System.currentTimeMillis();
        List<String> remainedFrequencyTimeRecords = Arrays.stream(frequencyTimeRecords)
            .filter(record -> isRetainedInFrequencyWindow(currentTimeMills, record))
            .collect(Collectors.toList());

        remainedFrequencyTimeRecords.add(String.valueOf(currentTimeMills));
        spUtil.storePref(contextHolder, frequencyKey, buildFrequencyValue(remainedFrequencyTimeRecords));
    }

    /**
     * check the frequency, if exceed return false, if not exceed return true.
     *
     * @return if exceed return false, if not exceed return true
     */
    public boolean checkFrequency() {
        Logger.info(TAG, "check frequency");
        String frequencyRecord = spUtil.getPref(contextHolder, frequencyKey, "");
        return checkFrequencyRecordWithCurrentTime(frequencyRecord);
    }

    /**
     * update the value of frequency.
     */
    public void updateFrequency() {
        Logger.info(TAG, "update frequency");
        updateFrequencyRecord();
    }
}
