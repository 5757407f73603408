/*
 * Estimates overall CPU usage as a percentage by reading the aggregate first line of /proc/stat
 * twice, SLEEP_INTERVAL milliseconds apart, and comparing the growth of busy time with the growth
 * of total time. CpuStat parses one such line into counters, and getCpuUsage takes the differences
 * and divides them with BigDecimal. Each call blocks the calling thread for the sleep interval.
 */
package com.huawei.ids.core.base.utils;

import android.text.TextUtils;

import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

public class CpuUtil implements ICpuUtil {
    private static final String TAG = "CpuUtil";

    private static final long SLEEP_INTERVAL = 360L;

    /**
     * Returned only when the sleep between the two samples is interrupted.
     */
    private static final double INVALID_CPUUSAGE = -1.0D;

    /**
     * Starts from an all-zero CpuStat so an unreadable file still yields a sample; with zeros at
     * both ends the total difference is 0 and getCpuUsage reports 0.
     */
    private CpuStat getCpuStat() {
        CpuStat stat = new CpuStat();

        String cpuStatFilePath = File.separator + "proc" + File.separator + "stat";
        try (RandomAccessFile reader = new RandomAccessFile(cpuStatFilePath, "r")) {
            stat = new CpuStat(reader.readLine());
        } catch (IOException ex) {
            Logger.warn(TAG, "get cup state info error");
        }
        Logger.debug(TAG, "cpu stat info: " + stat.toString());
        return stat;
    }

    @Override
    public double getCpuUsage() {
        CpuStat startStat = getCpuStat();

        try {
            Thread.sleep(SLEEP_INTERVAL);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // further up still see the interrupt.
            Thread.currentThread().interrupt();
            Logger.warn(TAG, "get cup usage sleep error.");
            return INVALID_CPUUSAGE;
        }
        CpuStat endStat = getCpuStat();

        BigDecimal endCpuAllTime = new BigDecimal(endStat.getTotalTime());
        BigDecimal startCpuAllTime = new BigDecimal(startStat.getTotalTime());
        BigDecimal endCpuIdleTime = new BigDecimal(endStat.idle);
        BigDecimal startCputIdleTime = new BigDecimal(startStat.idle);

        BigDecimal totalime = endCpuAllTime.subtract(startCpuAllTime);
        BigDecimal idletime = endCpuIdleTime.subtract(startCputIdleTime);
        BigDecimal cpuUsage = new BigDecimal(100.0D);
        BigDecimal cpuUsageResult = new BigDecimal(0.0D);

        // A zero total difference would make divide throw ArithmeticException, so the result stays
        // 0 in that case.
        if (totalime.doubleValue() != 0.0D) {
            // The rounding argument 4 is BigDecimal.ROUND_HALF_UP and the quotient keeps the
            // dividend's scale of 0, so the result is a whole percent: total 400 and idle 300 give
            // 100 * 100 / 400 = 25, while total 3 and idle 2 give 33.33, rounded to 33.
            cpuUsageResult = cpuUsage.multiply(totalime.subtract(idletime)).divide(totalime, 4);
        }
        Logger.debug(TAG, "current cpu usage:" + cpuUsageResult);

        return cpuUsageResult.doubleValue();
    }

    /**
     * Holds the first seven counters of a /proc/stat cpu line; any counter left unparsed stays 0.
     */
    private static class CpuStat {
        private long user;
        private long nice;
        private long system;
        private long idle;
        private long iowait;
        private long irq;
        private long softirq;

        CpuStat() {
            this("");
        }

        /**
         * Splitting on single spaces leaves an empty token wherever the line has consecutive
         * spaces, so parsing starts at the first numeric token: "cpu  10 20 30 40 5 6 7" splits
         * into cpu, an empty string, then the numbers, so user is 10 and softirq is 7.
         */
        CpuStat(String cpuInfoLine) {
            Logger.debug(TAG, "cpu stat info: " + cpuInfoLine);

            if (TextUtils.isEmpty(cpuInfoLine)) {
                Logger.warn(TAG, "cpu stat info is null.");
                return;
            }
            String[] tokens = cpuInfoLine.split(" ");
            if (tokens != null) {
                int index = getFirstDigitalIndex(tokens);
                user = getTokenValue(tokens, index++);
                nice = getTokenValue(tokens, index++);
                system = getTokenValue(tokens, index++);
                idle = getTokenValue(tokens, index++);
                iowait = getTokenValue(tokens, index++);
                irq = getTokenValue(tokens, index++);
                softirq = getTokenValue(tokens, index);
            }
        }

        private int getFirstDigitalIndex(String[] tokens) {
            if (tokens != null) {
                for (int i = 0; i < tokens.length; i++) {
                    if (isDigital(tokens[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * An index past the end, or a token that is not a long, yields 0, so a line with fewer
         * than seven numbers leaves the missing counters at 0.
         */
        private long getTokenValue(String[] tokens, int index) {
            if (tokens.length >= index + 1) {
                try {
                    return Long.parseLong(tokens[index]);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, "convert cpu info error. tokenValue: [" + tokens[index] + "]");
                }
            }
            return 0L;
        }

        /**
         * Parses as a double, so the empty tokens between consecutive spaces fail and are skipped.
         */
        private boolean isDigital(String tokens) {
            try {
                Double.parseDouble(tokens);
                return true;
            } catch (NumberFormatException e) {
                Logger.debug(TAG, "isDigital error, nothing to do.");
                return false;
            }
        }

        /**
         * Only user, nice, system and idle form the total; iowait, irq and softirq are parsed but
         * left out of both the total and the busy time.
         */
        public long getTotalTime() {
            return user + nice + system + idle;
        }

        @Override
        public String toString() {
            return "CpuStat{"
                    + "user="
                    + user
                    + ", nice="
                    + nice
                    + ", system="
                    + system
                    + ", idle="
                    + idle
                    + ", iowait="
                    + iowait
                    + ", irq="
                    + irq
                    + ", softirq="
                    + softirq
                    + '}';
        }
    }
}
