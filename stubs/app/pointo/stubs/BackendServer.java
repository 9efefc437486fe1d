// Stand-in for the app's own backend (stats and share APIs, upload and download hosts), which can't be had here; see the class comment.
package app.pointo.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's own backend on 127.0.0.1: the stats API (stats-api.example, POST
 * release/api) and the share API with its upload and download hosts (api.example POST prod/share,
 * uploads.example PUT of the zip, share-api.example GET prod/share/{id}, then GET of the returned
 * url). It keeps the stats it receives and the shared zips until they expire.
 */
public class BackendServer {

    private static class Share {
        byte[] zip;
        long expires;
    }

    private final long shareLifetimeMillis;
    private final List<JsonObject> stats = new ArrayList<>();
    private final Map<String, Share> shares = new HashMap<>();
    private HttpServer server;

    /** Shares last a day, as the app tells the receiver. */
    public BackendServer() {
        this(24L * 60 * 60 * 1000);
    }

    public BackendServer(long shareLifetimeMillis) {
        this.shareLifetimeMillis = shareLifetimeMillis;
    }

    /** Starts on a free port of 127.0.0.1 and returns the root URL, e.g. http://127.0.0.1:41234 */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                DriveServer.send(exchange, 500, message("error", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The "stats" objects received so far. */
    public synchronized List<JsonObject> stats() {
        return new ArrayList<>(stats);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = DriveServer.readAll(ex.getRequestBody());
        if (ex.getRequestHeaders().getFirst("x-api-key") == null) {
            DriveServer.send(ex, 403, message("error", "missing x-api-key"));
        } else if (method.equals("POST") && path.equals("/release/api")) {
            JsonElement s = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("stats");
            if (s == null || !s.isJsonObject()) {
                DriveServer.send(ex, 400, message("error", "no stats"));
                return;
            }
            stats.add(s.getAsJsonObject());
            DriveServer.send(ex, 200, message("result", "ok"));
        } else if (method.equals("POST") && path.equals("/prod/share")) {
            JsonElement token = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("googleIdToken");
            if (token == null || token.isJsonNull() || token.getAsString().isEmpty()) {
                DriveServer.send(ex, 401, message("error", "googleIdToken missing"));
                return;
            }
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            shares.put(id, new Share());
            JsonObject answer = new JsonObject();
            answer.addProperty("putUrl", "/uploads/" + id);
            answer.addProperty("getUrl", id);
            DriveServer.send(ex, 200, answer.toString());
        } else if (method.equals("PUT") && path.startsWith("/uploads/")) {
            Share share = shares.get(path.substring("/uploads/".length()));
            if (share == null || share.zip != null) {
                DriveServer.send(ex, 403, message("error", "no such upload slot"));
                return;
            }
            share.zip = body;
            share.expires = System.currentTimeMillis() + shareLifetimeMillis;
            DriveServer.send(ex, 200, null);
        } else if (method.equals("GET") && path.startsWith("/prod/share/")) {
            String id = path.substring("/prod/share/".length());
            if (find(id) == null) {
                DriveServer.send(ex, 404, message("error", "share not found or expired"));
                return;
            }
            DriveServer.send(ex, 200, message("url", url() + "/files/" + id));
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            Share share = find(path.substring("/files/".length()));
            if (share == null) {
                DriveServer.send(ex, 404, message("error", "share not found or expired"));
                return;
            }
            ex.getResponseHeaders().add("Content-Type", "application/zip");
            DriveServer.sendBytes(ex, 200, share.zip);
        } else {
            DriveServer.send(ex, 404, message("error", "not found: " + path));
        }
    }

    /** A share that was uploaded and has not expired. */
    private Share find(String id) {
        Share share = shares.get(id);
        if (share == null || share.zip == null) return null;
        if (System.currentTimeMillis() >= share.expires) {
            shares.remove(id);
            return null;
        }
        return share;
    }

    private static String message(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o.toString();
    }
}
