/*
 * Runs a loopback HTTP server around each test, with one route that echoes the x-token header and
 * the body as "token:body" and one that answers status 500 with no body. The first test drives the
 * cloud strategy binder directly and checks that posts arrive and that failures answer null. The
 * second reaches the binder through the plugin service's host binder. It seeds a stored route and
 * checks lookups, clearing and the refusal of another process.
 */
package com.huawei.hiai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.huawei.hiai.core.cloud.CloudStrategyService;
import com.huawei.hiai.pdk.cloudstrategy.ICloudStrategy;
import com.huawei.hiai.pdk.cloudstrategy.grs.IGrsCallback;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.ids.core.cloud.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getFirst gives null when the header is absent, so the concatenation below writes
            // "null", which the plain post expects.
            String token = exchange.getRequestHeaders().getFirst("x-token");
            byte[] reply = (token + ":" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends no body, so the exchange is closed here rather than through a
            // body stream.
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

        // The map's x-token entry reaches the server as a header, so the echo is "abc:" followed
        // by the body.
        assertEquals("abc:{\"q\":1}",
            strategy.postContainsMap(base + "/echo", "{\"q\":1}", Collections.singletonMap("x-token", "abc")));
        assertEquals("null:{}", strategy.post(base + "/echo", "{}"));
        strategy.resetOKHttpClient();
        // Status 500 yields null, not an empty string or an exception.
        assertNull(strategy.post(base + "/fail", "{}"));
        // A string with no scheme or host also yields null instead of throwing.
        assertNull(strategy.post("not a url", "{}"));
    }

    @Test
    public void grsAnswersTheStoredRouteToAPluginOfTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, PluginService.class.getName());
        ICoreService core = ICoreService.Stub.asInterface(IPluginService.Stub.asInterface(
            Robolectric.buildService(PluginService.class, intent).create().get().onBind(intent)).getHostBinder());
        ICloudStrategy strategy = ICloudStrategy.Stub.asInterface(core.getCloudStrategyBinder());
        // an earlier lookup stored the route of the plugin query service; it points at this machine
        PreferencesUtil.storeProcessPrefString(app, ".grs", "marServiceROOT", base);

        strategy.grsInit();
        assertEquals(base, strategy.grsSyncQueryUrl("marService", "ROOT"));
        // the route server has no route for an unknown service, and the app ships none
        assertEquals("", strategy.grsSyncQueryUrl("noSuchService", "ROOT"));
        // The callback may run on another thread, so the list allows adds and reads at the same
        // time.
        List<String> heard = new CopyOnWriteArrayList<>();
        strategy.grsAsyccQueryUrl("noSuchService", "ROOT", new IGrsCallback.Stub() {
            @Override
            public void onGrsResult(int errorCode, String url) {
                heard.add(errorCode + ":" + url);
            }
        });
        AppStart.await(() -> !heard.isEmpty());
        // An unknown service gives error -1 and a null url here, whereas the synchronous lookup
        // gave an empty string.
        assertEquals("-1:null", heard.get(0));
        // clearing the route server's cache leaves the stored route; the failed lookups did not replace it
        strategy.grsClear();
        assertEquals(base, strategy.grsSyncQueryUrl("marService", "ROOT"));

        // A calling pid other than this process's makes the core service answer null; the reset
        // restores the real identity, as this class has no teardown.
        ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
        assertNull(core.getCloudStrategyBinder());
        ShadowBinder.reset();
    }
}
