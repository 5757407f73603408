/*
 * Stand-in for the HMS network kit's response body. It hands on to an OkHttp body.
 */
package com.huawei.hms.network.httpclient;

import java.io.Closeable;
import java.io.InputStream;

public class ResponseBody implements Closeable {
    private final okhttp3.ResponseBody body;

    public ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public long getContentLength() {
        return body.contentLength();
    }

    public InputStream getInputStream() {
        return body.byteStream();
    }

    @Override
    public void close() {
        body.close();
    }
}
