/*
 * Stand-in for the plugin update query server (the cloud's "mars" resource query), which can't be
 * reached here: a JDK HTTP server on 127.0.0.1 (port 0) with the one endpoint the app calls,
 * POST /hiai/api/mars/v4/queryresid. It holds the newest version of each plugin it publishes and
 * answers a query with an entry (resource id, plugin version, update priority) for each asked
 * ability id it holds. It also serves the plugin files that the plugin cloud offers the installer
 * (/files/<name>).
 */
package localcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class PluginUpdateServer {
    /** The query path the app appends to the route it looks up. */
    public static final String QUERY_PATH = "/hiai/api/mars/v4/queryresid";

    private final HttpServer server;

    /** Ability id -> the entry answered for it. */
    private final Map<String, JsonObject> plugins = new ConcurrentHashMap<>();

    /** Ability ids asked for, one list per query, in order. */
    public final List<List<String>> queries = new CopyOnWriteArrayList<>();

    /** Plugin files by name. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final ExecutorService handlers = Executors.newCachedThreadPool();

    private volatile boolean corrupt;

    private volatile CountDownLatch hold = new CountDownLatch(0);

    public PluginUpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(QUERY_PATH, this::query);
        server.createContext("/files/", this::file);
        server.setExecutor(handlers);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        hold.countDown();
        server.stop(0);
        handlers.shutdownNow();
    }

    /**
     * Holds a plugin's file and describes it as the plugin cloud offers it to the installer: its
     * URL here, size and SHA-256.
     */
    public CloudPluginDetailInfo offer(String name, int version, byte[] file) {
        files.put(name, file);
        CloudPluginDetailInfo detail = new CloudPluginDetailInfo();
        detail.setPluginName(name);
        detail.setVersionCode(version);
        detail.setMediaUrl(getUrl() + "/files/" + name);
        detail.setMediaSize(file.length);
        detail.setMediaSha256(IdsCloudServer.sha256(file));
        detail.setPackageSize(file.length);
        return detail;
    }

    /**
     * From now on a file is sent half at once and the rest only when the server stops, as a
     * download that is still running.
     */
    public void holdDownloads() {
        hold = new CountDownLatch(1);
    }

    /**
     * Publishes a plugin version: the ability id the app asks with, the resource (plugin) name,
     * its version code and the update priority ("high", "medium", "low").
     */
    public void publish(String abilityId, String resId, int version, String priority) {
        JsonObject entry = new JsonObject();
        entry.addProperty("abilityId", abilityId);
        entry.addProperty("resid", resId);
        entry.addProperty("pluginVersion", String.valueOf(version));
        entry.addProperty("priority", priority);
        entry.addProperty("createTime", System.currentTimeMillis());
        plugins.put(abilityId, entry);
    }

    /**
     * From now on the replies are cut short (not valid JSON), as from a broken server.
     */
    public void setCorrupt(boolean corrupt) {
        this.corrupt = corrupt;
    }

    private void query(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        JsonArray answer = new JsonArray();
        List<String> asked = new CopyOnWriteArrayList<>();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement resources = JsonParser.parseString(body).getAsJsonObject().get("resources");
            if (resources != null && resources.isJsonArray()) {
                for (JsonElement item : resources.getAsJsonArray()) {
                    String abilityId = item.getAsJsonObject().get("abilityId").getAsString();
                    asked.add(abilityId);
                    if (plugins.containsKey(abilityId)) {
                        answer.add(plugins.get(abilityId));
                    }
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "");
            return;
        }
        queries.add(asked);
        String json = answer.toString();
        reply(exchange, 200, corrupt ? json.substring(0, json.length() / 2) : json);
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            reply(exchange, 404, "");
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data, 0, data.length / 2);
            os.flush();
            hold.await(20, TimeUnit.SECONDS);
            os.write(data, data.length / 2, data.length - data.length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
