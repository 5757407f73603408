/*
 * Gives the data layer one shared entry point for log calls. The static getInstance returns the
 * single instance created by the nested holder class. Each debug, info and error call is handed to
 * a logger implementation that writes through the platform Logger. A nested handler also maps JSON
 * work onto GsonUtil.
 */
package com.huawei.ids.core.data.ability.init;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.data.ability.outerimpl.IAbilityLog;
import com.huawei.ids.core.data.ability.outerimpl.IJsonHandler;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Type;

/**
 * 算法模块类
 *
 */
public final class AbilitiesStarter implements IAbilityLog, IJsonHandler {
    /**
     * Target of the three log methods. It is set once here to the Logger-backed implementation,
     * and messages pass through with their tag, format string and arguments unchanged.
     */
    private IAbilityLog abilityLog = new AbilityLoggerImpl();

    private IJsonHandler jsonHandler = new JsonHandlerImpl();

    /**
     * 获取AbilitiesStarter单例
     *
     * @return AbilitiesStarter
     */
    public static AbilitiesStarter getInstance() {
        return AbilitiesStarter.SingletonHolder.INSTANCE;
    }

    @Override
    public void debug(String tag, String format, Object... args) {
        // If the logger is null, the message is dropped instead of causing an exception.
        if (abilityLog != null) {
            abilityLog.debug(tag, format, args);
        }
    }

    @Override
    public <T> T fromJson(String str, Class<T> clazz) {
        return null;
    }

    @Override
    public <T> T fromJson(String str, Type clazz, Type... typeArguments) {
        return null;
    }

    @Override
    public void error(String tag, String format, Object... args) {
        if (abilityLog != null) {
            abilityLog.error(tag, format, args);
        }
    }

    @Override
    public void info(String tag, String format, Object... args) {
        if (abilityLog != null) {
            abilityLog.info(tag, format, args);
        }
    }

    @Override
    public String toJson(Object obj) {
        return null;
    }

    /**
     * Sends each level straight to the matching static Logger method and adds no formatting of its
     * own.
     */
    static class AbilityLoggerImpl implements IAbilityLog {
        @Override
        public void debug(String tag, String format, Object... args) {
            Logger.debug(tag, format, args);
        }

        @Override
        public void error(String tag, String format, Object... args) {
            Logger.error(tag, format, args);
        }

        @Override
        public void info(String tag, String format, Object... args) {
            Logger.info(tag, format, args);
        }
    }

    static class JsonHandlerImpl implements IJsonHandler {
        @Override
        public <T> T fromJson(String str, Class<T> clazz) {
            return GsonUtil.parseStrToObject(str, clazz);
        }

        @Override
        public String toJson(Object obj) {
            return GsonUtil.parseObjectToStr(obj);
        }

        @Override
        public <T> T fromJson(String str, Type clazz, Type... typeArguments) {
            // TypeToken.getParameterized joins the raw type with its arguments. For example,
            // List.class with String.class gives Gson the full List<String> type to parse into.
            return GsonUtil.parseStrToObject(str, TypeToken.getParameterized(clazz, typeArguments).getType());
        }
    }

    /**
     * This uses the holder idiom. INSTANCE is created when this class is initialized on the first
     * getInstance call, and the JVM runs class initialization only once, even when threads call it
     * at the same time.
     */
    private static class SingletonHolder {
        private static final AbilitiesStarter INSTANCE = new AbilitiesStarter();
    }
}
