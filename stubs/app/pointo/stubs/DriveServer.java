// Stand-in for the Google Drive v3 REST API (www.googleapis.com), which can't be had here; see the class comment.
package app.pointo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the Google Drive v3 REST API (www.googleapis.com), the part the app's Drive client
 * calls: files.list (q on properties, spaces, fields, pageSize, pageToken), files.create and
 * files.update with media (resumable upload), files.get of metadata and media (Range) and
 * files.delete. Files, their properties and contents are kept in memory on 127.0.0.1.
 */
public class DriveServer extends LocalServer {

    /** One stored file. */
    public static class DriveFile {
        public final String id;
        public String name;
        public List<String> parents = new ArrayList<>();
        public final Map<String, String> properties = new HashMap<>();
        public long modifiedTime;
        public byte[] content = new byte[0];

        DriveFile(String id) {
            this.id = id;
        }
    }

    /** A resumable upload between its POST (metadata) and its PUT (bytes). */
    private static class Upload {
        JsonObject metadata;
        String fileId;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    private static final Pattern PROPERTY_CLAUSE =
            Pattern.compile("properties\\s+has\\s*\\{\\s*key\\s*=\\s*'([^']*)'\\s+and\\s+value\\s*=\\s*'([^']*)'\\s*\\}");

    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<String> unavailable = new ArrayList<>();

    /** The files stored now, in creation order. */
    public synchronized List<DriveFile> files() {
        return new ArrayList<>(files.values());
    }

    public synchronized DriveFile file(String id) {
        return files.get(id);
    }

    /** The next call on this file answers 503 backendError, as Drive does now and then. */
    public synchronized void unavailableOnce(String id) {
        unavailable.add(id);
    }

    @Override
    protected String errorBody(String message) {
        return error(500, message);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Any Bearer token with at least one character after the prefix is accepted here, while
        // the real Drive API checks the OAuth token and answers 401 for one that is invalid or
        // expired.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            send(ex, 401, error(401, "Login Required"));
            return;
        }
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;

        if (path.equals("/upload/drive/v3/files") && query.containsKey("upload_id")) {
            receiveBytes(ex, query.get("upload_id"));
        } else if (path.startsWith("/upload/drive/v3/files")) {
            startUpload(ex, method, path.substring("/upload/drive/v3/files".length()));
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(ex, query);
        } else if (path.startsWith("/drive/v3/files/")) {
            DriveFile file = files.get(path.substring("/drive/v3/files/".length()));
            if (file == null) {
                send(ex, 404, error(404, "File not found: " + path));
            } else if (unavailable.remove(file.id)) {
                send(ex, 503, error(503, "Backend Error"));
            } else if (method.equals("DELETE")) {
                files.remove(file.id);
                send(ex, 204, null);
            } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                sendMedia(ex, file);
            } else if (method.equals("GET")) {
                // The fields parameter is ignored for a metadata get, so this stub always returns
                // kind, id, name and mimeType, whereas Drive returns the fields the request names.
                send(ex, 200, toJson(file, null).toString());
            } else {
                send(ex, 405, error(405, method));
            }
        } else {
            send(ex, 404, error(404, "Not found: " + path));
        }
    }

    private void list(HttpExchange ex, Map<String, String> query) throws IOException {
        List<String[]> wanted = new ArrayList<>();
        String q = query.get("q");
        if (q != null) {
            // Only properties has clauses joined by and are understood here; any other term of
            // Drive's query language, such as a name or trashed test, gets 400 from this stub
            // although Drive accepts it.
            Matcher m = PROPERTY_CLAUSE.matcher(q);
            int end = 0;
            while (m.find()) {
                String between = q.substring(end, m.start()).trim();
                if (!between.isEmpty() && !between.equals("and")) {
                    send(ex, 400, error(400, "Invalid Value: q"));
                    return;
                }
                wanted.add(new String[]{m.group(1), m.group(2)});
                end = m.end();
            }
            if (!q.substring(end).trim().isEmpty()) {
                send(ex, 400, error(400, "Invalid Value: q"));
                return;
            }
        }
        String spaces = query.containsKey("spaces") ? query.get("spaces") : "drive";
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile f : files.values()) {
            String space = f.parents.contains("appDataFolder") ? "appDataFolder" : "drive";
            boolean ok = spaces.contains(space);
            for (String[] kv : wanted) ok &= kv[1].equals(f.properties.get(kv[0]));
            if (ok) found.add(f);
        }
        // No upper bound is checked, while Drive accepts pageSize only from 1 to 1000; the default
        // of 100 matches Drive's.
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100;
        // The page token is the plain index of the next file in the filtered list, so a file
        // created or deleted between two pages shifts what the next page holds; Drive hands out
        // opaque tokens instead.
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int to = Math.min(found.size(), from + pageSize);

        String fields = query.get("fields");
        List<String> fileFields = null;
        if (fields != null) {
            Matcher m = Pattern.compile("files\\(([^)]*)\\)").matcher(fields);
            if (m.find()) {
                fileFields = new ArrayList<>();
                for (String f : m.group(1).split(",")) fileFields.add(f.trim());
            }
        }
        JsonObject result = new JsonObject();
        JsonArray array = new JsonArray();
        for (int i = from; i < to; i++) array.add(toJson(found.get(i), fileFields));
        result.add("files", array);
        if (to < found.size() && (fields == null || fields.contains("nextPageToken"))) {
            result.addProperty("nextPageToken", String.valueOf(to));
        }
        send(ex, 200, result.toString());
    }

    /** The POST of a resumable create, or of an update (POST with X-HTTP-Method-Override: PATCH). */
    private void startUpload(HttpExchange ex, String method, String idPath) throws IOException {
        Upload upload = new Upload();
        if (method.equals("PATCH") && idPath.startsWith("/")) {
            upload.fileId = idPath.substring(1);
            if (!files.containsKey(upload.fileId)) {
                send(ex, 404, error(404, "File not found: " + upload.fileId));
                return;
            }
        } else if (!method.equals("POST") || !idPath.isEmpty()) {
            send(ex, 405, error(405, method));
            return;
        }
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(readAll(in), StandardCharsets.UTF_8);
        upload.metadata = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, upload);
        ex.getResponseHeaders().add("Location", url() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        send(ex, 200, null);
    }

    /** The PUT of the bytes; Content-Range "bytes a-b/total" or "bytes *\/0". */
    private void receiveBytes(HttpExchange ex, String uploadId) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            send(ex, 404, error(404, "No such upload"));
            return;
        }
        byte[] chunk = readAll(ex.getRequestBody());
        upload.bytes.write(chunk);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = range == null ? null : Pattern.compile("bytes (?:\\d+-\\d+|\\*)/(\\d+|\\*)").matcher(range);
        if (m != null && m.find() && !m.group(1).equals("*")
                && upload.bytes.size() < Long.parseLong(m.group(1))) {
            ex.getResponseHeaders().add("Range", "bytes=0-" + (upload.bytes.size() - 1));
            send(ex, 308, null);
            return;
        }
        uploads.remove(uploadId);
        DriveFile file;
        if (upload.fileId == null) {
            file = new DriveFile(UUID.randomUUID().toString().replace("-", ""));
            files.put(file.id, file);
            JsonElement parents = upload.metadata.get("parents");
            if (parents != null) for (JsonElement p : parents.getAsJsonArray()) file.parents.add(p.getAsString());
            if (file.parents.isEmpty()) file.parents.add("root");
        } else {
            file = files.get(upload.fileId);
        }
        if (upload.metadata.has("name")) file.name = upload.metadata.get("name").getAsString();
        if (upload.metadata.has("properties")) {
            for (Map.Entry<String, JsonElement> e : upload.metadata.getAsJsonObject("properties").entrySet()) {
                if (e.getValue().isJsonNull()) file.properties.remove(e.getKey());
                else file.properties.put(e.getKey(), e.getValue().getAsString());
            }
        }
        file.content = upload.bytes.toByteArray();
        file.modifiedTime = System.currentTimeMillis();
        send(ex, 200, toJson(file, null).toString());
    }

    /** Answers a Range request with 206 as Drive does; 416 when the range starts past the end (an empty file). */
    private void sendMedia(HttpExchange ex, DriveFile file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.find()) {
            sendBytes(ex, 200, file.content);
            return;
        }
        long first = Long.parseLong(m.group(1));
        long last = m.group(2).isEmpty() ? file.content.length - 1 : Math.min(Long.parseLong(m.group(2)), file.content.length - 1);
        if (first >= file.content.length) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + file.content.length);
            send(ex, 416, error(416, "Request range not satisfiable"));
            return;
        }
        byte[] part = new byte[(int) (last - first + 1)];
        System.arraycopy(file.content, (int) first, part, 0, part.length);
        ex.getResponseHeaders().add("Content-Range", "bytes " + first + "-" + last + "/" + file.content.length);
        sendBytes(ex, 206, part);
    }

    private static JsonObject toJson(DriveFile f, List<String> fields) {
        JsonObject all = new JsonObject();
        all.addProperty("kind", "drive#file");
        all.addProperty("id", f.id);
        all.addProperty("name", f.name);
        // Every file reports application/octet-stream in this stub, since a mimeType given in the
        // upload metadata is not kept; Drive stores and returns the file's own type.
        all.addProperty("mimeType", "application/octet-stream");
        JsonArray parents = new JsonArray();
        for (String p : f.parents) parents.add(p);
        all.add("parents", parents);
        JsonObject props = new JsonObject();
        for (Map.Entry<String, String> e : f.properties.entrySet()) props.addProperty(e.getKey(), e.getValue());
        all.add("properties", props);
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        all.addProperty("modifiedTime", rfc3339.format(new Date(f.modifiedTime)));
        all.addProperty("modifiedByMeTime", rfc3339.format(new Date(f.modifiedTime)));
        all.addProperty("size", String.valueOf(f.content.length));
        if (fields == null) fields = List.of("kind", "id", "name", "mimeType");
        JsonObject picked = new JsonObject();
        for (String field : fields) if (all.has(field)) picked.add(field, all.get(field));
        return picked;
    }

    /**
     * Drive's error body also carries an errors array with a domain and a reason such as
     * backendError; this stub sends only code and message.
     */
    private static String error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject outer = new JsonObject();
        outer.add("error", inner);
        return outer.toString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
