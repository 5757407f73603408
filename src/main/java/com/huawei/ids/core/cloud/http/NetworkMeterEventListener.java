/*
 * Records a wall-clock timestamp for each OkHttp call phase in a NetMeter stored per Call in a
 * concurrent map, then logs each phase's offset from call start and drops the entry. callStart
 * creates the entry and schedules a cleanup 60 seconds later on a static single-thread scheduler
 * shared by all listener instances. callEnd and callFailed log and remove the entry earlier. The
 * other callbacks only stamp an existing entry, so events for calls that were never started, or
 * were already removed, are ignored. Each log line names the request by the last segment of its
 * URL path.
 */
package com.huawei.ids.core.cloud.http;

import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于统计和计算网络访问过程中每个阶段耗时的事件监听器
 */
class NetworkMeterEventListener extends EventListener {
    /**
     * Initial capacity of the per-call map.
     */
    private static final int EVENT_TYPE_DEFAULT_SIZE = 4;
    /**
     * Delay in seconds, counted from callStart, before a call that is still tracked gets logged
     * and removed.
     */
    private static final long CLEAN_TIME = 60;
    /**
     * Keyed by the Call object itself; it is concurrent because OkHttp callbacks and the cleanup
     * task reach it from different threads.
     */
    private final Map<Call, NetMeter> timeMap;
    /**
     * Static, so its single thread runs the cleanup tasks of every listener instance.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * default constructor
     */
    protected NetworkMeterEventListener() {
        timeMap = new ConcurrentHashMap<>(EVENT_TYPE_DEFAULT_SIZE);
    }

    /**
     * Run by the scheduled task. A call that already ended is gone from the map, so nothing
     * happens; otherwise its partial timings are logged with callEnd still at the sentinel.
     */
    private void printAndRemoveIfTracked(Call call) {
        if (timeMap.containsKey(call)) {
            printAndRemoveNetMeter(call);
        }
    }

    /**
     * Scheduled for every started call, including calls that end normally, so the later task for a
     * finished call finds nothing.
     */
    private void cleanTimeOutCalls(Call call) {
        if (call == null) {
            return;
        }

        SCHEDULED_EXECUTOR_SERVICE.schedule(() -> printAndRemoveIfTracked(call), CLEAN_TIME, TimeUnit.SECONDS);
    }

    /**
     * Empty when the call, its request or the request URL is null.
     */
    private Optional<HttpUrl> getHttpUrl(Call call) {
        return Optional.ofNullable(Optional.ofNullable(call).map(Call::request).map(Request::url).orElse(null));
    }

    private Optional<NetMeter> getNetMeter(Call call) {
        if (call == null) {
            return Optional.empty();
        }
        // If another thread removes the entry between containsKey and get, get returns null and
        // the result is empty rather than an error.
        return Optional.ofNullable(timeMap.containsKey(call) ? timeMap.get(call) : null);
    }

    /**
     * Prints before removing, because printNetMeterInfo looks the meter up in the map and would
     * find nothing afterwards.
     */
    private void printAndRemoveNetMeter(Call call) {
        if (call == null) {
            return;
        }

        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
            timeMap.remove(call);
        }
    }

    private void printNetMeterInfo(Call call) {
        Optional<NetMeter> netMeterOptional = getNetMeter(call);
        Optional<HttpUrl> httpUrlOptional = getHttpUrl(call);
        if (netMeterOptional.isPresent() && httpUrlOptional.isPresent()) {
            NetMeter netMeter = netMeterOptional.get();
            HttpUrl httpUrl = httpUrlOptional.get();
            String requestType = "";

            try {
                // Keeps the last path segment after dropping one trailing slash. For example,
                // "/v1/query/" becomes "/v1/query", lastIndexOf('/') is 3, and the result is
                // "query". A bare "/" becomes "" and stays empty.
                requestType = httpUrl.encodedPath();
                if (requestType.endsWith("/")) {
                    requestType = requestType.substring(0, requestType.length() - 1);
                }

                int index = requestType.lastIndexOf('/');
                if (index >= 0) {
                    requestType = requestType.substring(index + 1);
                }
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                // On this exception requestType keeps whatever it held, and the timing line below
                // is still logged.
                Logger.info("NetworkMeterEventListener", "IndexOutOfBoundsException for httpurl");
            }

            // netMeter.toString() produces the offset list built by createLatencyInfo.
            Logger.info("NetworkMeterEventListener", "requestType = %s latency -> %s", requestType, netMeter.toString());
        }
    }

    @Override
    public void callEnd(@NonNull Call call) {
        // Stamps callEnd before printing so the logged line includes the total duration; removing
        // the entry also leaves the scheduled cleanup with nothing to do.
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    @Override
    public void callFailed(@NonNull Call call, IOException ioe) {
        // Failed calls are stamped, logged and removed the same way as completed ones.
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    @Override
    public void callStart(@NonNull Call call) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        // A fresh meter replaces any entry already stored for this Call, and setCallStart resets
        // every other phase to the sentinel.
        NetMeter newNetMeter = new NetMeter();
        newNetMeter.setCallStart(System.currentTimeMillis());
        timeMap.put(call, newNetMeter);
        // Scheduled after the put, so the cleanup task can find the entry.
        cleanTimeOutCalls(call);
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, Protocol protocol) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(inetSocketAddress, "inetSocketAddress is marked non-null but is null");
        Objects.requireNonNull(proxy, "proxy is marked non-null but is null");
        // Like the other stamping callbacks, this only updates an existing meter. A later event of
        // the same kind overwrites the earlier stamp, so when several connection attempts occur,
        // the last one is kept.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(inetSocketAddress, "inetSocketAddress is marked non-null but is null");
        Objects.requireNonNull(proxy, "proxy is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(connection, "connection is marked non-null but is null");
        // With a pooled connection OkHttp skips the DNS and connect events, so only this stamp
        // moves and the earlier connection phases log -1.
        getNetMeter(call).ifPresent(netMeter -> netMeter.setConnectionAcquired(System.currentTimeMillis()));
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, List<InetAddress> inetAddressList) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(domainName, "domainName is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setDnsEnd(System.currentTimeMillis()));
        // The stamp is taken before the list is checked; an empty list ends the method without
        // logging addresses.
        if (inetAddressList.isEmpty()) {
            return;
        }

        StringBuilder inetAdress = new StringBuilder();
        for (InetAddress address : inetAddressList) {
            if (address == null) {
                continue;
            }

            // Null entries are skipped, and each address is followed by a space, so two addresses
            // log as "a b " with a trailing space.
            inetAdress.append(address.getHostAddress()).append(" ");
        }

        Logger.debug("NetworkMeterEventListener",
                "domainName = %s hostAddress = [%s]", domainName, inetAdress.toString());
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(domainName, "domainName is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setDnsStart(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(request, "request is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setRequestHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        Objects.requireNonNull(response, "response is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setResponseHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, Handshake handshake) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setSecureConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        Objects.requireNonNull(call, "call is marked non-null but is null");
        getNetMeter(call).ifPresent(netMeter -> netMeter.setSecureConnectStart(System.currentTimeMillis()));
    }

    /**
     * Holds absolute System.currentTimeMillis() stamps for one call. The fields are plain longs
     * without synchronization; callbacks write them, and they are read when the line is logged.
     */
    private static class NetMeter {
        private long callStart;
        private long callEnd;
        private long dnsStart;
        private long dnsEnd;
        private long connectStart;
        private long secureConnectStart;
        private long secureConnectEnd;
        private long connectEnd;
        private long connectionAcquired;
        private long requestHeadersStart;
        private long requestHeadersEnd;
        private long requestBodyStart;
        private long requestBodyEnd;
        private long responseHeadersStart;
        private long responseHeadersEnd;
        private long responseBodyStart;
        private long responseBodyEnd;

        /**
         * Each entry is its stamp minus callStart, in milliseconds. With callStart 1000 and
         * dnsStart 1005 it shows dnsStart:5, and a phase that never fired shows -1 from the
         * sentinel set in setCallStart.
         */
        private String createLatencyInfo() {
            return "{" + "dnsStart:" + (dnsStart - callStart) + ","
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

        public void setCallEnd(long callEnd) {
            this.callEnd = callEnd;
        }

        /**
         * Must be called first: it sets callStart and resets every other stamp to callStart - 1,
         * so an unset phase reads -1 in the log. Calling it later would erase stamps already
         * recorded.
         */
        public void setCallStart(long callStart) {
            this.callStart = callStart;
            this.dnsStart = callStart - 1L;
            this.dnsEnd = callStart - 1L;
            this.connectStart = callStart - 1L;
            this.secureConnectStart = callStart - 1L;
            this.secureConnectEnd = callStart - 1L;
            this.connectEnd = callStart - 1L;
            this.connectionAcquired = callStart - 1L;
            this.requestHeadersStart = callStart - 1L;
            this.requestHeadersEnd = callStart - 1L;
            this.requestBodyStart = callStart - 1L;
            this.requestBodyEnd = callStart - 1L;
            this.responseHeadersStart = callStart - 1L;
            this.responseHeadersEnd = callStart - 1L;
            this.responseBodyStart = callStart - 1L;
            this.responseBodyEnd = callStart - 1L;
            // callEnd also starts at the sentinel, so a call that the cleanup task logs before it
            // ends shows callEnd:-1.
            this.callEnd = callStart - 1L;
        }

        public void setConnectEnd(long connectEnd) {
            this.connectEnd = connectEnd;
        }

        public void setConnectStart(long connectStart) {
            this.connectStart = connectStart;
        }

        public void setConnectionAcquired(long connectionAcquired) {
            this.connectionAcquired = connectionAcquired;
        }

        public void setDnsEnd(long dnsEnd) {
            this.dnsEnd = dnsEnd;
        }

        public void setDnsStart(long dnsStart) {
            this.dnsStart = dnsStart;
        }

        public void setRequestBodyEnd(long requestBodyEnd) {
            this.requestBodyEnd = requestBodyEnd;
        }

        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        public void setRequestHeadersEnd(long requestHeadersEnd) {
            this.requestHeadersEnd = requestHeadersEnd;
        }

        public void setRequestHeadersStart(long requestHeadersStart) {
            this.requestHeadersStart = requestHeadersStart;
        }

        public void setResponseBodyEnd(long responseBodyEnd) {
            this.responseBodyEnd = responseBodyEnd;
        }

        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        public void setResponseHeadersEnd(long responseHeadersEnd) {
            this.responseHeadersEnd = responseHeadersEnd;
        }

        public void setResponseHeadersStart(long responseHeadersStart) {
            this.responseHeadersStart = responseHeadersStart;
        }

        public void setSecureConnectEnd(long secureConnectEnd) {
            this.secureConnectEnd = secureConnectEnd;
        }

        /**
         * The secure-connect stamps stay at the sentinel for plain HTTP calls, since those run no
         * TLS handshake.
         */
        public void setSecureConnectStart(long secureConnectStart) {
            this.secureConnectStart = secureConnectStart;
        }

        /**
         * Used for the log line in printNetMeterInfo.
         */
        @Override
        public String toString() {
            return createLatencyInfo();
        }
    }
}
