/*
 * Stand-in for the cloud side of the IDS data service, which can't be reached here: a JDK HTTP server on
 * 127.0.0.1 (port 0) with only the endpoints the app calls. It issues access tokens (/auth/v3/generateToken),
 * answers the business messages on /hiai/v3/ids (resourceQuery from the packages it holds; the KV cloud
 * messages, the push token subscription and the KV sync negotiate/upload, storing and returning real data)
 * in the multipart reply form the app parses, and serves the package files with range support (/files/<name>).
 */
package localcloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IdsCloudServer {
    private static final String BOUNDARY = "ids-boundary";

    private static final String UPDATE_TIME = "updateTime";

    private static final int TOKEN_EXPIRED = 40002;

    private static IdsCloudServer sInstance;

    private final HttpServer server;

    private final Gson gson = new Gson();

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final Map<String, Package> packages = new ConcurrentHashMap<>();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** KV cloud user data: callingUid|uid|dataType|keys -> {dataValue, dataVersion}. */
    private final Map<String, JsonObject> userData = new ConcurrentHashMap<>();

    /** Public data by data type: each entry a string map. */
    private final Map<String, List<Map<String, String>>> publicData = new ConcurrentHashMap<>();

    /** KV sync tables: rows by table name, and the key fields each table was negotiated with. */
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();

    private final Map<String, List<String>> tableKeys = new ConcurrentHashMap<>();

    /** Push tokens subscribed with tokenSubscribe, by device id. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    /** Message names received on /hiai/v3/ids, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    /** Where each package file request started ("name@offset"), in order. */
    public final List<String> fileRequests = new CopyOnWriteArrayList<>();

    private IdsCloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/v3/generateToken", this::token);
        server.createContext("/hiai/v3/ids", this::business);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** One server per process, started on first use. */
    public static synchronized IdsCloudServer getInstance() {
        if (sInstance == null) {
            try {
                sInstance = new IdsCloudServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes every token issued so far invalid, as when they expire. */
    public void expireTokens() {
        tokens.clear();
    }

    /**
     * Holds a package; the advertised digest is the SHA-256 of the file unless one is given.
     */
    public void addPackage(String resId, String domain, long version, byte[] zip, String priority, String digest) {
        String name = resId + "_" + version + ".zip";
        files.put(name, zip);
        packages.put(resId, new Package(resId, domain, version, name, zip.length, priority,
            digest != null ? digest : sha256(zip)));
    }

    /**
     * The push the cloud sends when a held package is updated: {"message": "[{resId, resVersion, resUrl,
     * digest, resSize, resPriority, domain}]"}.
     */
    public String pushMessage(String resId) {
        Package pkg = packages.get(resId);
        JsonObject res = new JsonObject();
        res.addProperty("resId", pkg.resId);
        res.addProperty("domain", pkg.domain);
        res.addProperty("resVersion", String.format("0x%08x", pkg.version));
        res.addProperty("resUrl", getUrl() + "/files/" + pkg.file);
        res.addProperty("digest", pkg.digest);
        res.addProperty("resSize", String.valueOf(pkg.size));
        res.addProperty("resPriority", pkg.priority);
        JsonArray list = new JsonArray();
        list.add(res);
        JsonObject push = new JsonObject();
        push.addProperty("message", list.toString());
        return push.toString();
    }

    public void putPublicData(String dataType, Map<String, String> data) {
        publicData.computeIfAbsent(dataType, k -> new CopyOnWriteArrayList<>()).add(data);
    }

    public JsonObject getUserData(String callingUid, String uid, String dataType, String keys) {
        return userData.get(callingUid + "|" + uid + "|" + dataType + "|" + keys);
    }

    public List<JsonObject> getTable(String table) {
        return tables.getOrDefault(table, new ArrayList<>());
    }

    public void putRow(String table, List<String> keyFields, JsonObject row) {
        tableKeys.put(table, keyFields);
        upsert(table, row);
    }

    public static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void token(HttpExchange ex) throws IOException {
        JsonObject body = readJson(ex);
        JsonObject reply = new JsonObject();
        if (body == null || !body.has("ak") || !body.has("sk") || ex.getRequestHeaders().getFirst("deviceId") == null) {
            reply.addProperty("errorCode", 1);
            reply.addProperty("errorMsg", "auth info invalid");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            reply.addProperty("errorCode", 0);
            reply.addProperty("accessToken", token);
            // The reply states a 7200-second lifetime, but tokens here never lapse on their own: a
            // token stays valid until expireTokens clears the set, whereas a token service that
            // reports an expiry stops accepting the token after that time.
            reply.addProperty("expireTime", 7200);
        }
        multipart(ex, reply);
    }

    private void business(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        JsonObject body = readJson(ex);
        JsonObject reply = new JsonObject();
        if (token == null || !tokens.contains(token.replace("Bearer ", ""))) {
            reply.addProperty("errorCode", TOKEN_EXPIRED);
            reply.addProperty("errorMsg", "token expired");
            multipart(ex, reply);
            return;
        }
        String name = String.valueOf(ex.getRequestHeaders().getFirst("messageName"));
        messages.add(name);
        reply.addProperty("retCode", 0);
        reply.addProperty("description", "success");
        if (body == null) {
            reply.addProperty("retCode", 1);
            reply.addProperty("description", "body invalid");
        } else if ("resourceQuery".equals(name)) {
            reply.add("resDetails", resourceQuery(body));
        } else if (name.endsWith("Update")) {
            userData.put(userKey(body), body);
        } else if (name.endsWith("Delete")) {
            reply.addProperty("retCode", userData.remove(userKey(body)) == null ? 1 : 0);
        } else if ("publicQueryV2".equals(name)) {
            reply.add("nameSpaces", publicQuery(body));
        } else if ("negotiate".equals(name)) {
            negotiate(body, reply);
        } else if ("singleWriteUpload".equals(name)) {
            upload(body);
        } else if ("tokenSubscribe".equals(name)) {
            pushTokens.put(str(body, "deviceId"), str(body, "deviceToken"));
        } else {
            reply.addProperty("retCode", 1);
            reply.addProperty("description", "unknown message");
        }
        multipart(ex, reply);
    }

    private JsonArray resourceQuery(JsonObject body) {
        JsonArray details = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("resources")) {
            JsonObject res = element.getAsJsonObject();
            Package pkg = packages.get(res.get("resId").getAsString());
            String version = res.has("resVersion") ? res.get("resVersion").getAsString() : "0x0";
            if (pkg == null || pkg.version <= Long.parseLong(version.replace("0x", ""), 16)) {
                continue;
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("resId", pkg.resId);
            detail.addProperty("resVersion", String.format("0x%08x", pkg.version));
            detail.addProperty("domain", pkg.domain);
            detail.addProperty("resSize", pkg.size);
            detail.addProperty("resUrl", getUrl() + "/files/" + pkg.file);
            detail.addProperty("resDigest", pkg.digest);
            detail.addProperty("priority", pkg.priority);
            details.add(detail);
        }
        return details;
    }

    private String userKey(JsonObject body) {
        return str(body, "callingUid") + "|" + str(body, "uid") + "|" + str(body, "dataType") + "|"
            + (body.has("keys") ? body.get("keys").toString() : "");
    }

    private JsonArray publicQuery(JsonObject body) {
        JsonArray result = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("nameSpaces")) {
            JsonObject nameSpace = element.getAsJsonObject();
            String dataType = str(nameSpace, "dataType");
            JsonArray values = new JsonArray();
            for (Map<String, String> data : publicData.getOrDefault(dataType, new ArrayList<>())) {
                for (JsonElement query : nameSpace.getAsJsonArray("queryRequestData")) {
                    JsonObject keys = query.getAsJsonObject().getAsJsonObject("keys");
                    if (keys != null && keys.entrySet().stream()
                        .allMatch(e -> e.getValue().getAsString().equals(data.get(e.getKey())))) {
                        JsonObject value = new JsonObject();
                        value.add("data", gson.toJsonTree(data));
                        value.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
                        values.add(value);
                        break;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("dataType", dataType);
            out.add("values", values);
            result.add(out);
        }
        return result;
    }

    /**
     * Compares the device's summary with the held rows: for "write" tables it asks for the rows it lacks or
     * holds older, for "read" tables it sends the rows within the sync keys that the device lacks or holds older.
     */
    private void negotiate(JsonObject body, JsonObject reply) {
        JsonArray required = new JsonArray();
        JsonArray changed = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String table = str(item, "tableName");
            JsonObject records = item.getAsJsonObject("records");
            List<String> fields = new ArrayList<>();
            records.getAsJsonArray("fieldNames").forEach(f -> fields.add(f.getAsString()));
            List<String> keyFields = new ArrayList<>(fields);
            keyFields.remove(UPDATE_TIME);
            tableKeys.put(table, keyFields);
            List<JsonObject> local = new ArrayList<>();
            for (JsonElement value : records.getAsJsonArray("values")) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < fields.size(); i++) {
                    row.add(fields.get(i), value.getAsJsonArray().get(i));
                }
                local.add(row);
            }
            if ("write".equals(str(item, "syncDirection"))) {
                JsonArray values = new JsonArray();
                JsonArray types = new JsonArray();
                for (JsonObject row : local) {
                    JsonObject held = find(table, row);
                    if (held == null || time(held) < time(row)) {
                        values.add(toValues(row, fields));
                        types.add(held == null ? "insert" : "update");
                    }
                }
                if (values.size() > 0) {
                    required.add(item(table, fields, values, types));
                }
            } else {
                changed.add(readChanges(table, item.getAsJsonArray("syncKeys"), local));
            }
        }
        reply.add("requiredDataSummary", required);
        reply.add("changedData", changed);
    }

    private JsonObject readChanges(String table, JsonArray syncKeys, List<JsonObject> local) {
        List<String> fields = new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject held : getTable(table)) {
            if (inScope(held, syncKeys)) {
                rows.add(held);
                held.keySet().stream().filter(f -> !fields.contains(f)).forEach(fields::add);
            }
        }
        JsonArray values = new JsonArray();
        JsonArray types = new JsonArray();
        for (JsonObject held : rows) {
            JsonObject mine = local.stream().filter(row -> sameKey(table, row, held)).findFirst().orElse(null);
            if (mine == null || time(mine) < time(held)) {
                values.add(toValues(held, fields));
                types.add(mine == null ? "insert" : "update");
            }
        }
        return item(table, fields, values, types);
    }

    private void upload(JsonObject body) {
        for (JsonElement element : body.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String table = str(item, "tableName");
            JsonObject records = item.getAsJsonObject("records");
            JsonArray fields = records.getAsJsonArray("fieldNames");
            JsonArray types = records.getAsJsonArray("changeTypes");
            JsonArray values = records.getAsJsonArray("values");
            for (int i = 0; i < values.size(); i++) {
                JsonObject row = new JsonObject();
                for (int j = 0; j < fields.size(); j++) {
                    row.add(fields.get(j).getAsString(), values.get(i).getAsJsonArray().get(j));
                }
                if ("delete".equals(types.get(i).getAsString())) {
                    getTable(table).removeIf(held -> sameKey(table, row, held));
                } else {
                    upsert(table, row);
                }
            }
        }
    }

    private void upsert(String table, JsonObject row) {
        List<JsonObject> rows = tables.computeIfAbsent(table, k -> new CopyOnWriteArrayList<>());
        rows.removeIf(held -> sameKey(table, row, held));
        rows.add(row);
    }

    private JsonObject find(String table, JsonObject row) {
        return getTable(table).stream().filter(held -> sameKey(table, row, held)).findFirst().orElse(null);
    }

    private boolean sameKey(String table, JsonObject a, JsonObject b) {
        return tableKeys.getOrDefault(table, new ArrayList<>()).stream()
            .allMatch(k -> String.valueOf(a.get(k)).equals(String.valueOf(b.get(k))));
    }

    private static boolean inScope(JsonObject row, JsonArray syncKeys) {
        if (syncKeys == null || syncKeys.size() == 0) {
            return true;
        }
        for (JsonElement scope : syncKeys) {
            if (scope.getAsJsonObject().entrySet().stream().allMatch(e -> row.has(e.getKey())
                && row.get(e.getKey()).getAsString().equals(e.getValue().getAsString()))) {
                return true;
            }
        }
        return false;
    }

    private static long time(JsonObject row) {
        JsonElement time = row.get(UPDATE_TIME);
        return time == null || time.isJsonNull() ? 0L : time.getAsLong();
    }

    private static JsonArray toValues(JsonObject row, List<String> fields) {
        JsonArray value = new JsonArray();
        fields.forEach(f -> value.add(row.get(f)));
        return value;
    }

    private JsonObject item(String table, List<String> fields, JsonArray values, JsonArray types) {
        JsonObject records = new JsonObject();
        records.add("fieldNames", gson.toJsonTree(fields));
        records.add("values", values);
        records.add("changeTypes", types);
        JsonObject item = new JsonObject();
        item.addProperty("tableName", table);
        item.add("records", records);
        return item;
    }

    private static String str(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("RANGE");
        int start = 0;
        // Only the start offset of the Range header is read, and the body always runs to the end
        // of the file, unlike the HTTP range standard, which returns just the requested span. For
        // "bytes=100-199" on a 500-byte file, this sends bytes 100 to 499 with status 206 and
        // "Content-Range: bytes 100-499/500".
        if (range != null && range.startsWith("bytes=")) {
            start = Integer.parseInt(range.substring("bytes=".length()).split("-")[0]);
        }
        fileRequests.add(ex.getRequestURI().getPath().substring("/files/".length()) + "@" + start);
        if (start >= data.length && data.length > 0) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        if (start > 0) {
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().add("Content-Type", "application/zip");
        ex.sendResponseHeaders(start > 0 ? 206 : 200, data.length - start);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, start, data.length - start);
        }
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end < start) {
            return null;
        }
        try {
            return JsonParser.parseString(text.substring(start, end + 1)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void multipart(HttpExchange ex, JsonObject json) throws IOException {
        byte[] out = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
            + "Content-Type: application/json\r\n\r\n" + json + "\r\n--" + BOUNDARY + "--\r\n")
            .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream stream = ex.getResponseBody()) {
            stream.write(out);
        }
    }

    private static final class Package {
        final String resId;
        final String domain;
        final long version;
        final String file;
        final int size;
        final String priority;
        final String digest;

        Package(String resId, String domain, long version, String file, int size, String priority, String digest) {
            this.resId = resId;
            this.domain = domain;
            this.version = version;
            this.file = file;
            this.size = size;
            this.priority = priority;
            this.digest = digest;
        }
    }
}
