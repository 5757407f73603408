/*
 * Downloads one URL into a file under a directory and reports progress, success or a negative
 * error code through a listener. download validates the parameters, creates the parent directory,
 * sends the request and hands the response to writeToFile. writeToFile checks the size limits,
 * streams chunks to disk and polls the stop checker between chunks. On an IO error while
 * streaming, retryDownload asks for the rest of the file with a range header and calls writeToFile
 * again in append mode, up to five extra attempts. DownloadParams carries both the input settings
 * and the byte counters that the retry path relies on.
 */
package com.huawei.hiai.utils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class FileDownloader {
    private static final String TAG = "r";
    /**
     * Fixed byte ceilings applied on top of the caller's maxSize; MAX_SIZE_HIGH_QUOTA replaces
     * MAX_SIZE when the params ask for high quota.
     */
    private static final long MAX_SIZE = 104857600;
    private static final long MAX_SIZE_HIGH_QUOTA = 167772160;
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Counts retries over this object's life and is never reset; any non-zero value makes
     * writeToFile append to the existing file instead of truncating it.
     */
    private int retryCount = 0;
    private DownloadParams params;
    private DownloadListener listener;
    private StopChecker stopChecker;

    public FileDownloader(DownloadParams params, DownloadListener listener, StopChecker stopChecker) {
        this.params = params;
        this.listener = listener;
        this.stopChecker = stopChecker;
    }

    /**
     * Returns false when any argument is null or when the URL or the dir/file pair fails the
     * checks in UrlUtil2 and FileUtil2; params is checked first because the later checks
     * dereference it.
     */
    private static boolean isParamsValid(DownloadParams params, DownloadListener listener, StopChecker stopChecker) {
        if (params == null) {
            return false;
        }
        if (!UrlUtil2.isValidUrl(params.getUrl())) {
            return false;
        }
        if (!FileUtil2.isPathWithin(params.getDirPath(), params.getFileName())) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (stopChecker == null) {
            return false;
        }
        return true;
    }

    /**
     * Rejects a missing body and a declared length over either the caller's maxSize or the quota
     * cap; only the missing-body case returns false without a listener callback. maxSize defaults
     * to 0 in DownloadParams, so a caller must set it for any non-empty body to pass.
     */
    private boolean checkContentLength(ResponseBody body, long maxSize) {
        if (body == null) {
            return false;
        }
        long totalBytes = body.getContentLength();
        // The total is recorded only once: a ranged retry body reports just the remaining length,
        // and keeping the first value keeps progress and the next range header based on the whole
        // file.
        params.setTotalBytes(params.getTotalBytes() == 0 ? totalBytes : params.getTotalBytes());
        if (totalBytes > maxSize || isOverSizeLimit(totalBytes)) {
            listener.onDownloadFailed(DownloadParams.FILE_SIZE_OVER_LIMIT);
            return false;
        }
        return true;
    }

    /**
     * Used in finally blocks where the output stream is still null if opening the file threw;
     * close errors are logged, not rethrown.
     */
    private static void closeQuietly(Closeable downloadCloseable) {
        if (downloadCloseable == null) {
            HiAILog.e(TAG, "downloadCloseable is null");
            return;
        }
        try {
            downloadCloseable.close();
        } catch (IOException e) {
            HiAILog.e(TAG, "File stream close exception");
        }

    }

    /**
     * Yields null when the body is not a ResponseBody, which checkContentLength then rejects.
     */
    private static ResponseBody getResponseBody(Response response) {
        Object body = response.getBody();
        if (!(body instanceof ResponseBody)) {
            return null;
        }
        return (ResponseBody) body;
    }

    private boolean writeToFile(Response response, File downloadFile, long maxSize) {
        HiAILog.i(TAG, "handleFileWrite()");

        ResponseBody responseBody = getResponseBody(response);
        if (!checkContentLength(responseBody, maxSize)) {
            return false;
        }
        InputStream inputStream = responseBody.getInputStream();
        FileOutputStream fileOutputStream = null;
        try {
            // The first attempt truncates; retries append so the bytes from earlier attempts stay
            // and the ranged body continues after them.
            fileOutputStream = retryCount == 0 ? new FileOutputStream(downloadFile)
                    : new FileOutputStream(downloadFile, true);
            byte[] buffer = new byte[DownloadParams.BUFFER_SIZE];
            int counter = 0;
            int preProgress = 0;
            while ((counter = inputStream.read(buffer)) != -1) {
                if (stopChecker.needStop()) {
                    listener.onDownloadFailed(DownloadParams.FILE_DELETE);
                    return false;
                }
                fileOutputStream.write(buffer, 0, counter);
                params.setDownloadedBytes(params.getDownloadedBytes() + counter);
                // Truncated percent of the recorded total. Example: a total of 20480 with 2048
                // bytes so far gives 10.
                int progress = (int) (1.0f * params.getDownloadedBytes() / params.getTotalBytes() * 100f);
                // The running count is checked per chunk as well as the declared length up front,
                // so the limit also holds when more data arrives than was declared.
                if (params.getDownloadedBytes() > maxSize || isOverSizeLimit(params.getDownloadedBytes())) {
                    listener.onDownloadFailed(DownloadParams.FILE_SIZE_OVER_LIMIT);
                    return false;
                }
                // Reports only when the percent changes and is a multiple of 10: 10 is reported,
                // 15 is skipped, 20 is reported. preProgress restarts at 0 on each call, so a
                // retry can repeat a percent already reported.
                if (preProgress != progress && progress % 10 == 0) {
                    listener.onDownloading(progress);
                    preProgress = progress;
                    HiAILog.i(TAG, "download progress is " + progress);
                }
            }
            fileOutputStream.flush();
            listener.onDownloadSuccess(downloadFile);
            return true;
        } catch (FileNotFoundException e) {
            listener.onDownloadFailed(DownloadParams.FILE_NOT_FOUND);
            HiAILog.i(TAG, "file is not found.");
        } catch (IOException e) {
            // The retry runs while this attempt's streams are still open; they are closed in the
            // finally block after retryDownload returns.
            if (retryDownload()) {
                return true;
            }
            listener.onDownloadFailed(DownloadParams.FILE_IO_EXCEPTION);
            HiAILog.i(TAG, "download is exception.");
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
        }

        return false;
    }

    private static void deleteFile(File downloadFile) {
        if (!downloadFile.exists()) {
            return;
        }
        boolean isDeleteSuccess = downloadFile.delete();
        HiAILog.i(TAG, "delete file:" + isDeleteSuccess);
    }

    private boolean isOverSizeLimit(long downloadSize) {
        if (params.getHighQuota()) {
            return downloadSize > MAX_SIZE_HIGH_QUOTA;
        } else {
            return downloadSize > MAX_SIZE;
        }
    }

    /**
     * Re-requests the rest of the file and writes it through writeToFile, which can retry again in
     * turn; retryCount caps the chain at MAX_RETRY_COUNT extra attempts. Returns false when the
     * cap is reached or the request fails or throws.
     */
    private boolean retryDownload() {
        if (retryCount >= MAX_RETRY_COUNT) {
            return false;
        }
        retryCount++;
        HiAILog.i(TAG, "retry download times:" + retryCount);
        Optional<Response> response = Optional.empty();
        Map<String, String> headerMap = new HashMap<>();
        // Example: with 4096 bytes saved of a 10000-byte total, this sends bytes=4096-10000.
        headerMap.put("RANGE",
                "bytes=" + params.getDownloadedBytes() + "-" + params.getTotalBytes());
        try {
            response = UrlUtil2.executeRequest(params.getUrl(), headerMap);
            if (!response.isPresent() || !response.get().isSuccessful()) {
                return false;
            }
            File file = new File(params.getDirPath(), params.getFileName());
            // A server that ignores the range sends the whole body, which starts a new file.
            if (response.get().getCode() != HttpURLConnection.HTTP_PARTIAL) {
                deleteFile(file);
                // Zeroing the counter keeps progress and later range headers in line with the
                // deleted file; the append-mode open in writeToFile then creates it again.
                params.setDownloadedBytes(0);
            }
            boolean writeSuccess = writeToFile(response.get(), file, params.getMaxSize());
            if (!writeSuccess) {
                deleteFile(file);
            } else {
                HiAILog.i(TAG, "download is success or continue.");
            }
        } catch (IOException e) {
            HiAILog.i(TAG, "request io exception.");
            return false;
        } finally {
            if (response.isPresent()) {
                try {
                    response.get().close();
                } catch (IOException e) {
                    HiAILog.e(TAG, "IOException");
                }
            }
        }
        return true;
    }

    public void download() {
        HiAILog.i(TAG, "download()");

        if (!isParamsValid(params, listener, stopChecker)) {
            // A null listener is one of the reasons validation fails, so it is checked again
            // before reporting PARAMS_INVALID.
            if (listener != null) {
                listener.onDownloadFailed(DownloadParams.PARAMS_INVALID);
            }
            HiAILog.i(TAG, "params is invalid.");
            return;
        }

        // The parent comes from the joined path, so a file name that contains subfolders gets
        // those folders created too.
        File dirFile = new File(params.getDirPath(), params.getFileName()).getParentFile();
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            listener.onDownloadFailed(DownloadParams.FILE_NOT_FOUND);
            return;
        }

        // The stop checker is polled once here, before any request, and then once per chunk inside
        // writeToFile.
        if (stopChecker.needStop()) {
            listener.onDownloadFailed(DownloadParams.FILE_DELETE);
            return;
        }

        Optional<Response> response = Optional.empty();
        try {
            // The first request sends no extra headers; only retries add a range.
            response = UrlUtil2.executeRequest(params.getUrl(), null);
            if (!response.isPresent() || !response.get().isSuccessful()) {
                listener.onDownloadFailed(DownloadParams.NETWORK_ERROR);
                return;
            }

            File file = new File(params.getDirPath(), params.getFileName());
            boolean writeSuccess = writeToFile(response.get(), file, params.getMaxSize());
            if (!writeSuccess) {
                // Any failed write, including a stop request or a size rejection, deletes the
                // partial file.
                deleteFile(file);
                return;
            }
            HiAILog.i(TAG, "download is success or continue.");
        } catch (IOException e) {
            HiAILog.i(TAG, "request exception.");
            listener.onDownloadFailed(DownloadParams.NETWORK_ERROR);
        } finally {
            if (response.isPresent()) {
                try {
                    response.get().close();
                } catch (IOException e) {
                    HiAILog.e(TAG, "IOException");
                }
            }
        }
    }

    /**
     * Returning true makes the download report FILE_DELETE, after which the partial file is
     * deleted.
     */
    public interface StopChecker {
        boolean needStop();
    }

    /**
     * Input settings plus the two byte counters that writeToFile advances and retryDownload reads;
     * one instance is changed in place during a download.
     */
    public static class DownloadParams {
        private boolean highQuota;
        private long totalBytes;
        private long downloadedBytes;
        private String fileName;
        private String dirPath;
        private String url;
        private long maxSize;

        public String getDirPath() {
            return this.dirPath;
        }

        public String getFileName() {
            return this.fileName;
        }

        public long getMaxSize() {
            return this.maxSize;
        }

        public long getDownloadedBytes() {
            return this.downloadedBytes;
        }

        public boolean getHighQuota() {
            return this.highQuota;
        }

        public long getTotalBytes() {
            return this.totalBytes;
        }

        public String getUrl() {
            return this.url;
        }

        public void setDirPath(String dirPath) {
            this.dirPath = dirPath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setMaxSize(long maxSize) {
            this.maxSize = maxSize;
        }

        public void setDownloadedBytes(long downloadedBytes) {
            this.downloadedBytes = downloadedBytes;
        }

        public void setHighQuota(boolean highQuota) {
            this.highQuota = highQuota;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Negative codes passed to onDownloadFailed; BUFFER_SIZE is the chunk size in bytes for
         * each read.
         */
        public static final int FILE_SIZE_OVER_LIMIT = -406;
        public static final int FILE_NOT_FOUND = -404;
        public static final int FILE_DELETE = -403;
        public static final int FILE_IO_EXCEPTION = -405;
        public static final int NETWORK_ERROR = -402;
        public static final int PARAMS_INVALID = -401;
        public static final int BUFFER_SIZE = 2048;
    }

    /**
     * onDownloading receives whole percents that are multiples of 10.
     */
    public interface DownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int i);

        void onDownloadFailed(int errCode);
    }
}
