// Part of the stand-in servers of this folder (see DriveServer and BackendServer): what both share.
package app.pointo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP server on a free port of 127.0.0.1 that hands every request to handle(), answering 500
 * with errorBody() when handling throws.
 */
public abstract class LocalServer {
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the root URL, e.g. http://127.0.0.1:41234 */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, errorBody(String.valueOf(e)));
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

    protected abstract void handle(HttpExchange ex) throws IOException;

    /** The JSON body of a 500 answer. */
    protected abstract String errorBody(String message);

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        if (json != null) ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        sendBytes(ex, code, json == null ? null : json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, byte[] body) throws IOException {
        if (body == null || code == 204) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
