/*
 * Measures how long each phase of an OkHttp call takes and logs each phase as an offset from the
 * call's start. callStart creates a NetMeter for the Call in a concurrent map and starts a
 * two-second timer. Each phase callback then stamps the current wall-clock time into that Call's
 * NetMeter, and does nothing if no entry exists. callEnd and callFailed stamp the end time, log
 * one line labelled by the URL's last path segment, and remove the entry. If the call has not
 * ended when the timer fires, the timer logs and removes the entry instead, so later events for
 * that call are ignored.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 监听OKHTTP的运行状况
 *
 */
public class NetworkMeterEventListener extends EventListener {
    private static final String TAG = "NetworkMeterEventListener";

    /**
     * Initial capacity of the map; the map still grows as more calls are in flight at once.
     */
    private static final int EVENT_TYPE_DEFAULT_SIZE = 4;

    /**
     * Keyed by Call identity and shared by OkHttp's event callbacks and the per-call Timer
     * threads, which is why it is a ConcurrentHashMap.
     */
    private Map<Call, NetMeter> timeMap = new ConcurrentHashMap<>(EVENT_TYPE_DEFAULT_SIZE);

    /**
     * Delay after callStart before startTimer forces the entry to be logged and removed, even if
     * the call is still running.
     */
    private static final long TIME_DELAY = 2 * 1000L;

    private static final long CLEAN_TIME = 60 * 1000L;

    /**
     * 记录一次调用各阶段的时间戳
     */
    private static class NetMeter {
        /**
         * Base for every offset in createLatencyInfo; set only through setCallStart, which also
         * resets all other stamps.
         */
        private long callStart;

        private long dnsStart;
        private long dnsEnd;

        private long connectStart;
        private long connectEnd;

        private long secureConnectStart;
        private long secureConnectEnd;

        private long connectionAcquired;

        private long requestHeadersStart;
        private long requestHeadersEnd;

        private long requestBodyStart;
        private long requestBodyEnd;

        private long responseHeadersStart;
        private long responseHeadersEnd;

        private long responseBodyStart;
        private long responseBodyEnd;

        private long callEnd;

        /**
         * 创建各阶段相对调用开始的延迟信息
         *
         * @return 要创建的延迟信息
         */
        private String createLatencyInfo() {
            // Each value is milliseconds since callStart. A phase whose event never came keeps the
            // callStart - 1 default and prints as -1. For example, with callStart 1000 and
            // dnsStart stamped at 1005, the output shows dnsStart:5. The SSL fields are printed
            // between connStart and connEnd because TLS runs inside the connect phase.
            return "{dnsStart:" + (dnsStart - callStart) + ","
                    + "dnsEnd:" + (dnsEnd - callStart) + ","
                    + "connStart:" + (connectStart - callStart) + ","
                    + "sslStart:" + (secureConnectStart - callStart) + ","
                    + "sslEnd:" + (secureConnectEnd - callStart) + ","
                    + "connEnd:" + (connectEnd - callStart) + ","
                    + "connAcquired:" + (connectionAcquired - callStart) + ","
                    + "reqHeaderStart:" + (requestHeadersStart - callStart) + ","
                    + "reqHeaderEnd:" + (requestHeadersEnd - callStart) + ","
                    + "reqBodyStart:" + (requestBodyStart - callStart) + ","
                    + "reqBodyEnd:" + (requestBodyEnd - callStart) + ","
                    + "resHeaderStart:" + (responseHeadersStart - callStart) + ","
                    + "resHeaderEnd:" + (responseHeadersEnd - callStart) + ","
                    + "resBodyStart:" + (responseBodyStart - callStart) + ","
                    + "resBodyEnd:" + (responseBodyEnd - callStart) + ","
                    + "callEnd:" + (callEnd - callStart) + "}";
        }

        /**
         * setCallEnd
         *
         * @param callEnd 调用结束
         */
        public void setCallEnd(long callEnd) {
            this.callEnd = callEnd;
        }

        /**
         * setCallStart, 其余时间点初始化为调用开始前1毫秒
         *
         * @param callStart callstart
         */
        public void setCallStart(long callStart) {
            this.callStart = callStart;
            // One millisecond before the start, so a phase that never happened shows -1, while a
            // phase stamped in the same millisecond as the start shows 0.
            long time = callStart - 1;

            dnsStart = time;
            dnsEnd = time;

            connectStart = time;
            secureConnectStart = time;
            secureConnectEnd = time;
            connectEnd = time;

            connectionAcquired = time;
            requestHeadersStart = time;
            requestHeadersEnd = time;
            requestBodyStart = time;
            requestBodyEnd = time;
            responseHeadersStart = time;

            responseHeadersEnd = time;
            responseBodyStart = time;
            responseBodyEnd = time;
            callEnd = time;
        }

        /**
         * setConnectEnd
         *
         * @param connectEnd 连接结束
         */
        public void setConnectEnd(long connectEnd) {
            this.connectEnd = connectEnd;
        }

        /**
         * setConnectStart.
         *
         * @param connectStart 连接开始
         */
        public void setConnectStart(long connectStart) {
            // Setters overwrite, so if OkHttp reports a phase more than once for a call, for
            // example connecting on several routes, only the last stamp is kept.
            this.connectStart = connectStart;
        }

        /**
         * setConnectionAcquired
         *
         * @param connectionAcquired 连接获取
         */
        public void setConnectionAcquired(long connectionAcquired) {
            this.connectionAcquired = connectionAcquired;
        }

        /**
         * setDnsEnd
         *
         * @param dnsEnd dns结束
         */
        public void setDnsEnd(long dnsEnd) {
            this.dnsEnd = dnsEnd;
        }

        /**
         * setDnsStart
         *
         * @param dnsStart dns开始
         */
        public void setDnsStart(long dnsStart) {
            this.dnsStart = dnsStart;
        }

        /**
         * setRequestBodyEnd
         *
         * @param requestBodyEnd 请求体结束
         */
        public void setRequestBodyEnd(long requestBodyEnd) {
            this.requestBodyEnd = requestBodyEnd;
        }

        /**
         * setRequestBodyStart
         *
         * @param requestBodyStart 请求体开始
         */
        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        /**
         * setRequestHeadersEnd
         *
         * @param requestHeadersEnd 请求头结束
         */
        public void setRequestHeadersEnd(long requestHeadersEnd) {
            this.requestHeadersEnd = requestHeadersEnd;
        }

        /**
         * setRequestHeadersStart
         *
         * @param requestHeadersStart 请求头开始
         */
        public void setRequestHeadersStart(long requestHeadersStart) {
            this.requestHeadersStart = requestHeadersStart;
        }

        /**
         * setResponseBodyEnd
         *
         * @param responseBodyEnd 响应体结束
         */
        public void setResponseBodyEnd(long responseBodyEnd) {
            this.responseBodyEnd = responseBodyEnd;
        }

        /**
         * setResponseBodyStart
         *
         * @param responseBodyStart 响应正文开始
         */
        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        /**
         * setResponseHeadersEnd
         *
         * @param responseHeadersEnd 响应头结束
         */
        public void setResponseHeadersEnd(long responseHeadersEnd) {
            this.responseHeadersEnd = responseHeadersEnd;
        }

        /**
         * setResponseHeadersStart
         *
         * @param responseHeadersStart 响应头开始
         */
        public void setResponseHeadersStart(long responseHeadersStart) {
            this.responseHeadersStart = responseHeadersStart;
        }

        /**
         * setSecureConnectEnd.
         *
         * @param secureConnectEnd SSL连接结束。
         */
        public void setSecureConnectEnd(long secureConnectEnd) {
            this.secureConnectEnd = secureConnectEnd;
        }

        /**
         * setSecureConnectStart
         *
         * @param secureConnectStart SSL连接开始
         */
        public void setSecureConnectStart(long secureConnectStart) {
            this.secureConnectStart = secureConnectStart;
        }

        /**
         * Used by printNetMeterInfo to build the log line.
         */
        @Override
        public String toString() {
            return createLatencyInfo();
        }
    }

    /**
     * 获取call请求中的httpurl.
     *
     * @param call 调用
     * @return 获取httpurl
     */
    private Optional<HttpUrl> getHttpUrl(Call call) {
        // A null call, or a null request or URL along the chain, gives an empty Optional instead
        // of throwing.
        return Optional.ofNullable(
                Optional.ofNullable(call)
                        .map(Call::request)
                        .map(Request::url)
                        .orElse(null));
    }

    /**
     * 在map中获取call对应的netmeter.
     *
     * @param call 获取netmeter所需的call
     * @return 获取后的netmeter对象
     */
    private Optional<NetMeter> getNetMeter(Call call) {
        // ConcurrentHashMap throws on a null key, so a null call must be turned away before the
        // map is queried.
        if (call == null) {
            return Optional.empty();
        }

        // A call with no entry, whether it was never started or was already removed, gives an
        // empty result, which makes every phase callback a no-op for it.
        NetMeter netMeter = timeMap.containsKey(call) ? timeMap.get(call) : null;
        return Optional.ofNullable(netMeter);
    }

    /**
     * print and remove call with NetMeter from map.
     *
     * @param call 要打印和删除的call
     */
    private void printAndRemoveNetMeter(Call call) {
        if (call == null) {
            return;
        }

        // If the timer or an end event has already removed the call, nothing is logged here.
        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
            timeMap.remove(call);
        }
    }

    /**
     * 以url路径的最后一段作为请求类型，打印该call的延迟信息.
     *
     * @param call 要打印的call
     */
    private void printNetMeterInfo(Call call) {
        Optional<NetMeter> netMeter = getNetMeter(call);
        Optional<HttpUrl> httpUrl = getHttpUrl(call);
        if (netMeter.isPresent() && httpUrl.isPresent()) {
            // Stays empty if parsing the path fails, so a line is still logged without a label.
            String requestType = "";
            try {
                requestType = httpUrl.get().encodedPath();

                // The trailing slash is stripped first, so the last segment is not empty. For
                // "/v1/predict/", this gives "/v1/predict", lastIndexOf gives 3, and substring(4)
                // gives "predict". A path of "/" becomes "".
                if (requestType.endsWith("/")) {
                    requestType = requestType.substring(0, requestType.length() - 1);
                }
                int index = requestType.lastIndexOf('/');
                if (index >= 0) {
                    requestType = requestType.substring(index + 1);
                }
            } catch (IndexOutOfBoundsException error) {
                HiAILog.i(TAG, "IndexOutOfBoundsException for httpurl");
            }
            HiAILog.i(TAG, "requestType = " + requestType + " latency -> "
                    + netMeter.get().toString());
        }
    }

    /**
     * startTimer, 延时后若call仍未结束则打印并移除.
     *
     * @param call 要计时的call
     */
    private void startTimer(Call call) {
        if (call == null) {
            return;
        }
        // Each call gets its own Timer, and so its own background thread.
        Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs only once, so cancelling here lets the timer's thread end
                        // instead of staying idle.
                        timer.cancel();
                        // Only a call that has not ended yet is still in the map. Its log line
                        // then holds only the phases reached so far, and its later callEnd logs
                        // nothing.
                        if (timeMap.containsKey(call)) {
                            printAndRemoveNetMeter(call);
                            HiAILog.i(TAG, "timer.schedule remove call: " + call);
                        }
                    }
                },
                TIME_DELAY);
    }

    @Override
    public void callEnd(Call call) {
        // The end is stamped before logging, so callEnd appears in the line, and the entry is then
        // removed.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
        HiAILog.d(TAG, "callEnd call:" + call);
    }

    @Override
    public void callFailed(Call call, IOException exception) {
        // A failed call is timed and logged like a successful one. The exception is not logged.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
        HiAILog.d(TAG, "callFailed call:" + call);
    }

    @Override
    public void callStart(Call call) {
        // Guards the ConcurrentHashMap put, which does not accept a null key.
        if (call == null) {
            return;
        }
        NetMeter netMeter = new NetMeter();
        // Stamps the start and sets every other phase to the -1 default in one step.
        netMeter.setCallStart(System.currentTimeMillis());
        // Replaces any existing entry for the same Call object, so a repeated callStart restarts
        // its timing.
        timeMap.put(call, netMeter);
        HiAILog.d(TAG, "callStart put call: " + call);
        // Started after the put, so the entry exists when the timer checks for it.
        startTimer(call);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy
            proxy, Protocol protocol) {
        // Marks the end of the TCP connect, which, as the SSL fields show, comes after any TLS
        // handshake.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // Not reported when a pooled connection is reused, so connStart and connEnd then stay at
        // -1.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Reported for both new and pooled connections, so this stamp is set on most calls even
        // when DNS and connect show -1.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectionAcquired(System.currentTimeMillis()));
    }

    /**
     * dnsEnd.
     *
     * @param call       调用
     * @param domainName 域名
     * @param inetAddressList InetAddress列表
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // The time is stamped before the addresses are formatted, so the logging work does not
        // count toward DNS time.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setDnsEnd(System.currentTimeMillis()));
        // An empty or null list logs nothing. Null entries are skipped, and each address is
        // followed by a space, so the list inside the brackets ends with a trailing space.
        if (inetAddressList != null && !inetAddressList.isEmpty()) {
            final StringBuilder builder = new StringBuilder();
            for (InetAddress inetAddress : inetAddressList) {
                if (inetAddress == null) {
                    continue;
                }
                builder.append(inetAddress.getHostAddress());
                builder.append(" ");
            }
            HiAILog.d(TAG, "domainName = " + domainName + " hostAddress = ["
                    + builder.toString() + "]");
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // Not reported for reused connections, which then leave both DNS offsets at -1.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setDnsStart(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        // The body byte count is ignored; only the time is recorded.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyStart(Call call) {
        // Reported only when the request has a body, so GET-style calls keep reqBodyStart at -1.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        // The Request argument is not used; only the time is recorded.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersStart(Call call) {
        // Marks when the request headers start to be written on the connection.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestHeadersStart(System
                .currentTimeMillis()));
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // The response body byte count is ignored. This stamp is set only once the body is fully
        // read, so a call ended by the timer before then shows -1 here.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyStart(Call call) {
        // Set only when the caller starts reading the body, which may be after responseHeadersEnd.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        // The Response argument is not used; the status code is not logged.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersStart(Call call) {
        // Marks when the listener is told that response headers are starting to be read.
        getNetMeter(call).ifPresent(netMeter -> netMeter
                .setResponseHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        // The Handshake argument is not used. Only TLS connections reach this callback, so plain
        // HTTP calls keep sslEnd at -1.
        getNetMeter(call).ifPresent(netMeter -> netMeter
                .setSecureConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectStart(Call call) {
        // Stamped inside the connect phase, which is why sslStart falls between connStart and
        // connEnd in the logged line.
        getNetMeter(call).ifPresent(netMeter -> netMeter
                .setSecureConnectStart(System.currentTimeMillis()));
    }
}
