package com.huawei.ids.core.cloud.download;

/**
 * Negative codes passed as errorCode to IOnDownloadListener.onDownloadFailed; each failure path
 * reports exactly one of them.
 */
public final class ResOperateResultCode {
    /**
     * not support range or cache file error
     */
    public static final int RESULT_CODE_ERROR_CACHE_FILE_INVALID = -410;

    /**
     * get download dir failed
     */
    public static final int RESULT_CODE_ERROR_CONTEXT_INVALID_PATH = -302;

    /**
     * Download context params exception, including URL, file path, etc
     */
    public static final int RESULT_CODE_ERROR_DOWNLOAD_CONTEXT = -408;

    /**
     * download resource size exceeds limit
     */
    public static final int RESULT_CODE_ERROR_DOWNLOAD_EXCEED_SIZE = -403;

    /**
     * IOException when handle stream
     */
    public static final int RESULT_CODE_ERROR_DOWNLOAD_IO = -404;

    /**
     * download file pause
     */
    public static final int RESULT_CODE_ERROR_DOWNLOAD_PAUSE = -400;

    /**
     * response fail
     */
    public static final int RESULT_CODE_ERROR_DOWNLOAD_RESPONSE_FAIL = -402;

    /**
     * download stop
     */
    public static final int RESULT_CODE_ERROR_DOWNLOAD_STOP = -401;

    /**
     * file not found
     */
    public static final int RESULT_CODE_ERROR_INNER_DOWNLOAD_FILE_NOT_FOUND = -600;

    /**
     * Only holds constants, so it cannot be instantiated.
     */
    private ResOperateResultCode() {
    }
}
