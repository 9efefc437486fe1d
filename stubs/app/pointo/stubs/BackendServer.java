// Stand-in for the app's own backend (stats and share APIs, upload and download hosts), which can't be had here; see the class comment.
package app.pointo.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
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
public class BackendServer extends LocalServer {

    private static class Share {
        byte[] zip;
        long expires;
    }

    private final long shareLifetimeMillis;
    private final List<JsonObject> stats = new ArrayList<>();
    private final Map<String, Share> shares = new HashMap<>();

    /** Shares last a day, as the app tells the receiver. */
    public BackendServer() {
        this(24L * 60 * 60 * 1000);
    }

    public BackendServer(long shareLifetimeMillis) {
        this.shareLifetimeMillis = shareLifetimeMillis;
    }

    /** The "stats" objects received so far. */
    public synchronized List<JsonObject> stats() {
        return new ArrayList<>(stats);
    }

    @Override
    protected String errorBody(String message) {
        return message("error", message);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if (ex.getRequestHeaders().getFirst("x-api-key") == null) {
            send(ex, 403, message("error", "missing x-api-key"));
        } else if (method.equals("POST") && path.equals("/release/api")) {
            JsonElement s = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("stats");
            if (s == null || !s.isJsonObject()) {
                send(ex, 400, message("error", "no stats"));
                return;
            }
            stats.add(s.getAsJsonObject());
            send(ex, 200, message("result", "ok"));
        } else if (method.equals("POST") && path.equals("/prod/share")) {
            JsonElement token = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("googleIdToken");
            if (token == null || token.isJsonNull() || token.getAsString().isEmpty()) {
                send(ex, 401, message("error", "googleIdToken missing"));
                return;
            }
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            shares.put(id, new Share());
            JsonObject answer = new JsonObject();
            answer.addProperty("putUrl", "/uploads/" + id);
            answer.addProperty("getUrl", id);
            send(ex, 200, answer.toString());
        } else if (method.equals("PUT") && path.startsWith("/uploads/")) {
            Share share = shares.get(path.substring("/uploads/".length()));
            if (share == null || share.zip != null) {
                send(ex, 403, message("error", "no such upload slot"));
                return;
            }
            share.zip = body;
            share.expires = System.currentTimeMillis() + shareLifetimeMillis;
            send(ex, 200, null);
        } else if (method.equals("GET") && path.startsWith("/prod/share/")) {
            String id = path.substring("/prod/share/".length());
            if (find(id) == null) {
                send(ex, 404, message("error", "share not found or expired"));
                return;
            }
            send(ex, 200, message("url", url() + "/files/" + id));
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            Share share = find(path.substring("/files/".length()));
            if (share == null) {
                send(ex, 404, message("error", "share not found or expired"));
                return;
            }
            ex.getResponseHeaders().add("Content-Type", "application/zip");
            sendBytes(ex, 200, share.zip);
        } else {
            send(ex, 404, message("error", "not found: " + path));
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
