/*
 * Stand-in for the HMS network kit's HTTP response. It hands on to an OkHttp response.
 */
package com.huawei.hms.network.httpclient;

import java.io.Closeable;
import java.io.IOException;

public class Response<T> implements Closeable {
    private final okhttp3.Response response;
    private final T body;

    public Response(okhttp3.Response response, T body) {
        this.response = response;
        this.body = body;
    }

    public T getBody() {
        return body;
    }

    public int getCode() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    @Override
    public void close() throws IOException {
        response.close();
    }
}
