package com.huawei.ids.core.data.ability.outerimpl;

/**
 * 日志接口 日志实现在算法模块外部提供
 *
 */
public interface IAbilityLog {
    /**
     * 调试日志
     *
     * @param tag 日志标注
     * @param format 日志待格式化内容
     * @param args 日志格式化参数
     */
    void debug(String tag, String format, Object... args);

    /**
     * 错误日志
     *
     * @param tag 日志标注
     * @param format 日志待格式化内容
     * @param args 日志格式化参数
     */
    void error(String tag, String format, Object... args);

    /**
     * 信息日志
     *
     * @param tag 日志标注
     * @param format 日志待格式化内容
     * @param args 日志格式化参数
     */
    void info(String tag, String format, Object... args);
}
