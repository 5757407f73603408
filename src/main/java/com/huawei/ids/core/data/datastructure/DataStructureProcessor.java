package com.huawei.ids.core.data.datastructure;

import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureExceptionHandler;
import com.huawei.ids.core.data.datastructure.outerimpl.IDataStructureLog;
import com.huawei.ids.core.data.datastructure.outerimpl.IJsonHandler;

/**
 *
 * data structure use interface
 */
public class DataStructureProcessor {
    /**
     * The three handlers are fixed at construction, and the getters return the same instances.
     */
    private IDataStructureLog logger;

    private IDataStructureExceptionHandler exception;

    private IJsonHandler jsonHandler;

    /**
     * set dataStructure logger/exception/jsonHandler
     *
     * @param logger log
     * @param exception exception
     * @param jsonHandler jsonHandler
     */
    public DataStructureProcessor(IDataStructureLog logger, IDataStructureExceptionHandler exception, IJsonHandler jsonHandler) {
        // No argument is checked, so a null passed here is later returned by its getter.
        this.logger = logger;
        this.exception = exception;
        this.jsonHandler = jsonHandler;
    }

    /**
     * return exception handler
     *
     * @return exception handler
     */
    public IDataStructureExceptionHandler getException() {
        return exception;
    }

    /**
     * return json handler
     *
     * @return json handler
     */
    public IJsonHandler getJsonHandler() {
        return jsonHandler;
    }

    /**
     * return logger handler
     *
     * @return logger handler
     */
    public IDataStructureLog getLogger() {
        return logger;
    }
}
