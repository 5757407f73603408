/*
 * Declares a resumable download that runs in steps: init with a DownloadInfo and a listener, then
 * download, with pause and stop acting on that same DownloadInfo. IOnDownloadListener receives
 * progress and outcomes. DownloadInfo carries the caller's settings (URL, destination, size limit)
 * together with the counters and flags the downloader reads and updates while it runs.
 */
package com.huawei.ids.core.cloud.download;

import java.io.File;

/**
 * Interface of the file download.
 */
public interface IFileDownload {
    /**
     * Initialize DownloadInfo
     *
     * @param info download information
     * @param listener listener for download
     */
    void init(DownloadInfo info, IOnDownloadListener listener);

    /**
     * create a new download instance
     *
     * @return IFileDownload
     */
    IFileDownload newDownloadInstance();

    /**
     * download
     */
    void download();

    /**
     * pause
     */
    void pause();

    /**
     * stop
     */
    void stop();

    /**
     * download callback
     */
    interface IOnDownloadListener {
        /**
         * download success
         *
         * @param file file
         */
        void onDownloadSuccess(File file);

        /**
         * downloading
         *
         * @param percent percent
         */
        void onDownloading(int percent);

        /**
         * download failed
         *
         * @param errorCode error code
         * @param message message
         */
        void onDownloadFailed(int errorCode, String message);
    }

    /**
     * DownloadInfo
     */
    class DownloadInfo {
        private String destFileDir;

        private String destFileName;

        private String url;

        /**
         * Upper bound in bytes for the complete file, including any part already on disk; it is
         * compared with both total and the running count.
         */
        private long expectMaxSize;

        /**
         * Bytes of the file present locally; it also serves as the Range offset for the next
         * request.
         */
        private long hasDownloaded;

        /**
         * Expected final size, set from the response as remaining length plus the existing file
         * length.
         */
        private long total;

        /**
         * Set by stop() and read by the downloader before each chunk is written.
         */
        private boolean isNeedStop;

        /**
         * Set by pause() and read before each chunk; while true, the partial file is kept for a
         * later resume.
         */
        private boolean isNeedPause;

        public boolean isNeedPause() {
            return isNeedPause;
        }

        public void setNeedPause(boolean needPause) {
            isNeedPause = needPause;
        }

        public boolean isNeedStop() {
            return isNeedStop;
        }

        public void setNeedStop(boolean needStop) {
            isNeedStop = needStop;
        }

        public String getDestFileDir() {
            return destFileDir;
        }

        public void setDestFileDir(String destFileDir) {
            this.destFileDir = destFileDir;
        }

        public String getDestFileName() {
            return destFileName;
        }

        public void setDestFileName(String destFileName) {
            this.destFileName = destFileName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getExpectMaxSize() {
            return expectMaxSize;
        }

        public void setExpectMaxSize(long expectMaxSize) {
            this.expectMaxSize = expectMaxSize;
        }

        public long getHasDownloaded() {
            return hasDownloaded;
        }

        public void setHasDownloaded(long hasDownloaded) {
            this.hasDownloaded = hasDownloaded;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }
    }
}
