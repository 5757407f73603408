/*
 * Downloads one URL to a local file over HTTP with resume support: download() validates what
 * init() stored, sends a Range request starting at the file's current length, and appends the body
 * to that file while reporting progress. Results reach the listener as progress percentages,
 * onDownloadSuccess with the file, or onDownloadFailed with a ResOperateResultCode value. The
 * DownloadInfo is shared state: the write path updates its hasDownloaded and total counters, and
 * pause() and stop() set flags on it that the copy loop checks before every chunk. An IOException
 * while streaming triggers up to MAX_RETRY_TIMES new range requests, each resuming from the bytes
 * already written. init must be called before download, pause or stop.
 */
package com.huawei.ids.core.cloud.download;

import com.huawei.ids.core.base.utils.FileUtil;
import com.huawei.ids.core.base.utils.IoUtil;
import com.huawei.ids.core.base.utils.UrlUtil;
import com.huawei.ids.core.cloud.http.HttpInstance;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * file download impl by <code>Okhttp</code>.
 */
public class FileDownload implements IFileDownload {
    private static final String TAG = "FileDownload";

    /**
     * Bytes read from the response stream per loop pass (2 KiB).
     */
    private static final int DOWNLOAD_BUFFER = 2 * 1024;

    /**
     * Hard cap of 100 MiB applied alongside the caller's expectMaxSize; exceeding either limit
     * aborts the download and deletes the file.
     */
    private static final int TOP_SIZE = 100 * 1024 * 1024;

    private static final int END_OF_DATA_FLAG = -1;

    /**
     * retriedTimes counts up to this value for each instance.
     */
    private static final int MAX_RETRY_TIMES = 5;

    private static final int PERCENTAGE = 100;

    /**
     * Scale of the hasDownloaded/total quotient before it is multiplied by 100, giving
     * whole-percent steps, e.g. 512/1024 = 0.50 -> 50.
     */
    private static final int ACCURACY = 2;

    /**
     * HTTP 416, sent when the requested Range start is not inside the remote resource, for example
     * when the local file is already as long as or longer than it.
     */
    private static final int RANGE_NOT_SATISFIABLE = 416;

    private static final String HEAD_RANGE_KEY = "RANGE";

    private static final String HEAD_RANGE_BYTES = "bytes=";

    private static final String HEAD_RANGE_TO = "-";

    /**
     * download info param
     */
    private IFileDownload.DownloadInfo downloadInfo;

    /**
     * download callback
     */
    private IOnDownloadListener listener;

    /**
     * retry times
     */
    private int retriedTimes = 0;

    /**
     * Toggled by pause() and copied into DownloadInfo.isNeedPause, which is the flag the copy loop
     * actually reads.
     */
    private boolean isPause = false;

    /**
     * check download config and callback info valid
     *
     * @param info the DownloadInfo
     * @param listener the OnDownloadListener
     * @return boolean result
     */
    private boolean checkParamsValid(DownloadInfo info, IOnDownloadListener listener) {
        if (info == null) {
            return false;
        }

        if (!UrlUtil.urlBasicValid(info.getUrl())) {
            return false;
        }

        if (!FileUtil.checkFilePathValid(info.getDestFileDir(), info.getDestFileName())) {
            return false;
        }

        // The listener is tested last, so a false result can mean either bad info or a null
        // listener.
        return listener != null;
    }

    /**
     * Initialize DownloadInfo
     *
     * @param info download information
     * @param listener listener for download
     */
    @Override
    public void init(DownloadInfo info, IOnDownloadListener listener) {
        // Only stores references; nothing is validated until download(), so a bad info or a null
        // listener surfaces there.
        this.downloadInfo = info;
        this.listener = listener;
    }

    @Override
    public IFileDownload newDownloadInstance() {
        // A fresh instance has its own retry count and pause state, so separate downloads do not
        // share these fields.
        return new FileDownload();
    }

    /**
     * download file
     */
    @Override
    public void download() {
        Logger.info(TAG, "download()");

        if (!checkParamsValid(downloadInfo, listener)) {
            // The listener is notified only when present, because a null listener is itself one of
            // the invalid cases.
            if (listener != null) {
                listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_CONTEXT,
                    "Download context params exception, including URL, file path, etc");
            }
            Logger.warn(TAG, "params is invalid.");
            return;
        }

        // Parent of dir + name, which differs from destFileDir when the name contains path
        // segments; File returns null here when the combined path has no parent.
        File filePath = new File(downloadInfo.getDestFileDir(), downloadInfo.getDestFileName()).getParentFile();
        if (!checkAndCreatDir(filePath)) {
            Logger.warn(TAG, "checkAndCreatDir faild");
            return;
        }
        File file = new File(filePath, downloadInfo.getDestFileName());
        // The existing file length is the resume offset: for example, a 3000-byte partial file
        // makes buildHead send bytes=3000-.
        downloadInfo.setHasDownloaded(file.length());
        Response response = null;

        // Make a request ready to download and then make a response.
        Map<String, String> headers = buildHead();
        try {
            HttpInstance mHttpInstance = Container.getCurrent().getComponent(HttpInstance.class);
            response = mHttpInstance.getResponse(downloadInfo.getUrl(), headers);
            if (response.isSuccessful()) {
                if (!handleFileWrite(response, file, downloadInfo.getExpectMaxSize())) {
                    Logger.warn(TAG, "handleFileWrite failed or paused.");
                }
            } else {
                // A non-2xx status; only a 416 deletes the local file.
                handleResponseFailCallback(response, file);
            }
        } catch (IOException e) {
            Logger.error(TAG, "request exception.");
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_RESPONSE_FAIL,
                "Download IOException when connect");
        } finally {
            // Runs on success, failure and exception alike, so the response is closed on every
            // path.
            IoUtil.closeStream(response);
        }
    }

    /**
     * pause download
     */
    @Override
    public void pause() {
        // Each call flips the state, so a second call clears it. While the flag is set the copy
        // loop aborts with RESULT_CODE_ERROR_DOWNLOAD_PAUSE and keeps the partial file, so
        // download() can resume only after another pause() clears it.
        isPause = !isPause;
        downloadInfo.setNeedPause(isPause);
    }

    /**
     * stop download
     */
    @Override
    public void stop() {
        // Checked before each chunk. Unlike pause, stop deletes the partial file, and nothing here
        // clears the flag, so later download() calls on this instance stop at their first chunk.
        downloadInfo.setNeedStop(true);
    }

    // Verify the availability of the download destination location and status.
    private boolean checkAndCreatDir(File filePath) {
        if (filePath == null) {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_CONTEXT_INVALID_PATH,
                "get download dir failed");
            return false;
        }
        if (!filePath.exists()) {
            if (!filePath.mkdirs()) {
                listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_CONTEXT_INVALID_PATH,
                    "Mkdir error when download file");
                return false;
            }
        }
        return true;
    }

    /**
     * Produces RANGE: bytes=<hasDownloaded>- so the server sends everything from the current
     * offset to the end.
     */
    private Map<String, String> buildHead() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEAD_RANGE_KEY, HEAD_RANGE_BYTES + downloadInfo.getHasDownloaded() + HEAD_RANGE_TO);
        return headers;
    }

    /**
     * Start to write the file.
     *
     * @param response response
     * @param file file
     * @param maxSize the max size
     * @return result
     */
    private boolean handleFileWrite(Response response, File file, long maxSize) {
        Logger.info(TAG, "handleFileWrite()");
        // A server that ignores the range sends the whole body (200), which starts a new file.
        if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
            // Deleting the partial file and zeroing the counter keeps the full body from being
            // appended after stale bytes.
            handleFileWriteFailed(file);
            downloadInfo.setHasDownloaded(0);
        }
        if (response.body() == null) {
            Logger.error(TAG, "response body is null");
            return false;
        }

        // Expected final size = remaining body length + bytes already on disk, e.g. 7000 + 3000 =
        // 10000; after a 200 the file was just deleted, so the second term is 0.
        downloadInfo.setTotal(response.body().contentLength() + file.length());
        Logger.debug(TAG, "total size:%d", downloadInfo.getTotal());
        // Rejects the download up front if the announced total already breaks a limit, before any
        // byte is written.
        if (!handleDownloadSize(downloadInfo.getTotal(), maxSize, file)) {
            return false;
        }

        return handleWriteFileImpl(file, maxSize, response.body().byteStream());
    }

    /**
     * Write the downloaded content to a file.
     *
     * @param file file
     * @param maxSize the max size
     * @param inputStream input stream
     * @return result
     */
    private boolean handleWriteFileImpl(File file, long maxSize, InputStream inputStream) {
        // Also serves as the return value when an IOException leads to a retry, so the caller gets
        // true when retryDownload reports success.
        boolean isRetry = false;
        FileOutputStream fileOutputStream = null;
        try {
            Logger.debug(TAG, "file size:%d", file.length());
            // Append mode keeps the bytes already on disk, matching the Range offset that was
            // requested.
            fileOutputStream = new FileOutputStream(file, true);
            // Re-read from disk because handleFileWrite may have deleted the file, and the counter
            // must match what the new bytes are appended to.
            downloadInfo.setHasDownloaded(file.length());
            boolean result = writeFileImpl(inputStream, maxSize, file, fileOutputStream);
            return result;
        } catch (FileNotFoundException notFoundException) {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_INNER_DOWNLOAD_FILE_NOT_FOUND,
                "File not found when downloading");
        } catch (IOException exception) {
            Logger.error(TAG, "handleWriteFile IOException");
            // The retry opens a new response and goes back through handleFileWrite; this stream
            // and file handle are closed in finally only after that nested attempt returns.
            isRetry = retryDownload();
            if (!isRetry) {
                listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_IO,
                    "IOException when handle stream");
            }
        } finally {
            IoUtil.closeStream(inputStream);
            IoUtil.closeStream(fileOutputStream);
        }
        return isRetry;
    }

    /**
     * Copies the stream chunk by chunk, checking stop and pause before writing each chunk and the
     * size limits after it; returns true only at end of stream, once onDownloadSuccess has fired.
     */
    private boolean writeFileImpl(InputStream inputStream, long maxSize, File file, FileOutputStream fileOutputStream)
        throws IOException {
        byte[] reader = new byte[DOWNLOAD_BUFFER];
        int numberRead = inputStream.read(reader);
        int percent = 0;
        while (numberRead != END_OF_DATA_FLAG) {
            if (!handleUserOperation(file)) {
                return false;
            }
            fileOutputStream.write(reader, 0, numberRead);
            long hasDownloaded = downloadInfo.getHasDownloaded();
            hasDownloaded += numberRead;
            // Checked after the write, so a chunk that crosses the limit does reach disk, but
            // handleDownloadSize then deletes the whole file.
            if (!handleDownloadSize(hasDownloaded, maxSize, file)) {
                return false;
            }
            downloadInfo.setHasDownloaded(hasDownloaded);
            BigDecimal hasDownloadedBig = new BigDecimal(hasDownloaded);
            BigDecimal totalBig = new BigDecimal(downloadInfo.getTotal());
            // For example, 3000 of 10000 bytes gives 0.30 after rounding half-up to two places,
            // then 30.
            int newPercent =
                hasDownloadedBig.divide(totalBig, ACCURACY, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(PERCENTAGE))
                    .intValue();
            // The count only grows, so only a strictly higher percentage is reported and the
            // listener gets at most one call per whole percent.
            if (newPercent > percent) {
                listener.onDownloading(newPercent);
            }
            percent = newPercent;
            numberRead = inputStream.read(reader);
        }
        fileOutputStream.flush();
        // Success is reported only after the flush; the caller's finally closes the streams.
        listener.onDownloadSuccess(file);
        return true;
    }

    private boolean handleDownloadSize(long hasDownloaded, long maxSize, File file) {
        // An expectMaxSize of 0, the field default, rejects any download with at least one byte.
        if (hasDownloaded > maxSize || hasDownloaded > TOP_SIZE) {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_EXCEED_SIZE,
                "Download resource size exceeds limit");
            handleFileWriteFailed(file);
            return false;
        }
        return true;
    }

    private void handleFileWriteFailed(File file) {
        // A missing file is a no-op, and a failed delete is only logged.
        if (!file.exists()) {
            return;
        }
        Logger.info(TAG, "delete file:%b", file.delete());
    }

    private boolean handleUserOperation(File file) {
        // Stop takes precedence when both flags are set, and only stop removes the partial file,
        // which lets a paused download resume from it.
        if (downloadInfo.isNeedStop()) {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_STOP, "User stop download");
            handleFileWriteFailed(file);
            return false;
        }
        if (downloadInfo.isNeedPause()) {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_PAUSE, "User pause download");
            return false;
        }
        return true;
    }

    // Requests the rest of the file again after a stream failure, up to MAX_RETRY_TIMES times.
    private boolean retryDownload() {
        boolean performSuccess = true;
        // Returns true whenever the new request gets a 2xx response and raises no IOException,
        // even if the nested handleFileWrite then returns false.
        if (retriedTimes >= MAX_RETRY_TIMES) {
            return false;
        }
        retriedTimes++;
        Logger.info(TAG, "retry download times:%d", retriedTimes);
        Response response = null;

        // Make a request ready to download and then make a response.
        Map<String, String> headers = buildHead();
        // The headers carry the offset in hasDownloaded, which the copy loop advances per written
        // chunk, so the retry asks only for the bytes not yet on disk.
        try {
            HttpInstance mHttpInstance = Container.getCurrent().getComponent(HttpInstance.class);
            response = mHttpInstance.getResponse(downloadInfo.getUrl(), headers);
            if (!response.isSuccessful()) {
                // A non-2xx answer ends the retry with no listener call here; the caller then
                // reports RESULT_CODE_ERROR_DOWNLOAD_IO.
                return false;
            }
            File fileTemp = new File(downloadInfo.getDestFileDir(), downloadInfo.getDestFileName());
            if (!handleFileWrite(response, fileTemp, downloadInfo.getExpectMaxSize())) {
                Logger.warn(TAG, "handleFileWrite failed or paused.");
            } else {
                Logger.info(TAG, "download is success or continue.");
            }
        } catch (IOException e) {
            Logger.info(TAG, "request io exception.");
            performSuccess = false;
        } finally {
            IoUtil.closeStream(response);
        }
        return performSuccess;
    }

    /**
     * response fail callback
     *
     * @param response response
     * @param file file
     */
    private void handleResponseFailCallback(Response response, File file) {
        // 416 means the local partial file does not fit the remote resource, so it is deleted and
        // the next download starts from offset zero.
        if (response.code() == RANGE_NOT_SATISFIABLE) {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_CACHE_FILE_INVALID, "Cache file error");
            handleFileWriteFailed(file);
        } else {
            listener.onDownloadFailed(ResOperateResultCode.RESULT_CODE_ERROR_DOWNLOAD_RESPONSE_FAIL,
                "Get the response error");
        }
    }
}
