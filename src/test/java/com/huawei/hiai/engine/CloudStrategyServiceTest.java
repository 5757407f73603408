package com.huawei.hiai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hiai.core.cloud.CloudStrategyService;
import com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Cloud strategy binder: posts reach a server on this machine; a bad address or a failed status
 * answers null.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStrategyServiceTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = exchange.getRequestHeaders().getFirst("x-token");
            byte[] reply = (token + ":" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsReachTheServerAndFailuresAnswerNull() throws Exception {
        ICloudStrategy strategy = ICloudStrategy.Stub.asInterface(new CloudStrategyService());

        assertEquals("abc:{\"q\":1}",
            strategy.postContainsMap(base + "/echo", "{\"q\":1}", Collections.singletonMap("x-token", "abc")));
        assertEquals("null:{}", strategy.post(base + "/echo", "{}"));
        strategy.resetOKHttpClient();
        assertNull(strategy.post(base + "/fail", "{}"));
        assertNull(strategy.post("not a url", "{}"));
    }
}
