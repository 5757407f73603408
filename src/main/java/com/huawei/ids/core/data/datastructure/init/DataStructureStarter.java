/*
 * Builds and wires the user-profile data-structure framework. Construction runs init, which
 * creates the logging, exception and JSON adapters declared below and hands all three to a new
 * UserProfileDataStructureProcessor and to StructureConfigParser. init also gives the exception
 * adapter to StandardChecker and then loads the standard user-profile structure config from the
 * classpath. StandardChecker keeps its handler in a static field, so each call to init registers a
 * new handler for every caller of that class.
 */
package com.huawei.ids.core.data.datastructure.init;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.data.datastructure.UserProfileDataStructureProcessor;
import com.huawei.ids.core.data.datastructure.config.StructureConfigParser;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureExceptionHandler;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureLog;
import com.huawei.ids.core.data.datastructure.outerimpl.IJsonHandler;
import com.huawei.ids.core.data.datastructure.standard.userprofile.StandardChecker;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * 框架启动类
 *
 */
public final class DataStructureStarter {
    private static final String TAG = "DataStructureStarter";

    /**
     * Framework entry
     */
    private UserProfileDataStructureProcessor processor;

    public DataStructureStarter() {
        init();
    }

    /**
     * get UserProfileDataStructureProcessor
     *
     * @return processor
     */
    public UserProfileDataStructureProcessor getProcessor() {
        return processor;
    }

    /**
     * init
     */
    public void init() {
        DataStructureLogger logger = new DataStructureLogger();
        DataStructureExceptionHandler exceptionHandler = new DataStructureExceptionHandler();
        DataStructureJsonHandler jsonHandler = new DataStructureJsonHandler();
        processor = new UserProfileDataStructureProcessor(logger, exceptionHandler, jsonHandler);
        // Registered here because StandardChecker reports failed checks only through this static
        // handler.
        StandardChecker.setExceptionHandler(exceptionHandler);
        StructureConfigParser.initCommonTools(jsonHandler,exceptionHandler,logger);
        // Loads the standard user-profile config bundled on the classpath; the next call parses it
        // under the table name t_ids_standard_user_profile.
        InputStream configInputStream = DataStructureStarter.class.getClassLoader().getResourceAsStream(
                "ids" + File.separator + "datastructure"+ File.separator +"standard_user_profile_config.json");
        StructureConfigParser.initStructureConfigByStream("t_ids_standard_user_profile", configInputStream);
        // The stream is closed only after parsing has consumed it. A close failure is logged and
        // then raised through the processor's exception handler with the text "init error".
        try {
            configInputStream.close();
        } catch (IOException e) {
            processor.getLogger().error(TAG, "init close file input stream IOException");
            processor.getException().throwUnknownErrorException("init error");
        }
    }

    /**
     * Forwards each level unchanged to the static Logger, so framework code logs only through
     * IDataStructureLog.
     */
    static class DataStructureLogger implements IDataStructureLog {

        @Override
        public void debug(String tag, String log) {
            Logger.debug(tag, log);
        }

        @Override
        public void error(String tag, String log) {
            Logger.error(tag, log);
        }

        @Override
        public void info(String tag, String log) {
            Logger.info(tag, log);
        }

        @Override
        public void warn(String tag, String log) {
            Logger.warn(tag, log);
        }
    }

    /**
     * Neither method returns normally: each throws an IdsException, with UNKNOWN_INNER_ERROR or
     * PARAM_INVALID and the given text, so a call ends the caller's path.
     */
    static class DataStructureExceptionHandler implements IDataStructureExceptionHandler {

        @Override
        public void throwUnknownErrorException(String info) {
            throw new IdsException(IdsStatusCode.UNKNOWN_INNER_ERROR, info);
        }

        @Override
        public void throwParamInvalidException(String info) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, info);
        }
    }

    static class DataStructureJsonHandler implements IJsonHandler {

        @Override
        public <T> T fromJson(String json, Class<T> classOfT) {
            return GsonUtil.parseStrToObject(json, classOfT);
        }

        @Override
        public <T> T fromJson(String json, Type rawType, Type... actualTypeArguments) {
            // Builds a parameterized type from the raw type and its arguments, e.g. rawType
            // List.class with String.class gives List<String>, so Gson can fill generic targets
            // despite type erasure.
            return GsonUtil.parseStrToObject(json, TypeToken.getParameterized(rawType, actualTypeArguments).getType());
        }

        @Override
        public String toJson(Object src) {
            return GsonUtil.parseObjectToStr(src);
        }

    }
}
