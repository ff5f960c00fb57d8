// Local stand-in for the app's backend and for the outside feed server, for local runs and tests.
// One HTTP server on 127.0.0.1 serves the app's backend (POST /<call>, see Backend), the feed
// server (GET /aweme/v1/..., see Feed) and media files (GET /media/<name>). All state is in
// memory and loaded fresh from the class path (stubserver/*.json) for every instance.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServer implements Closeable {
    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Backend backend;
    private final Feed feed;

    private StubServer(HttpServer server) throws IOException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.backend = new Backend(this, readJson("backend-seed.json"));
        this.feed = new Feed(this, readJson("feed-catalogue.json"));
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer stub = new StubServer(http);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println(stub.baseUrl());
        Thread.currentThread().join();
    }

    /** Absolute URL of a media name, "" for no name. */
    String mediaUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "media/" + name;
    }

    /** Keeps an uploaded file and returns the media name it is served under. */
    String storeUpload(String fileName, byte[] data) {
        String ext = "";
        if (fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        }
        String name = "upload_" + (uploads.size() + 1) + ext;
        uploads.put(name, data);
        return name;
    }

    private static JsonObject readJson(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) throw new IOException("missing class path resource stubserver/" + name);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") && method.equals("GET")) {
                sendMedia(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/aweme/v1/") && method.equals("GET")) {
                JsonObject answer = feed.handle(path, query(ex.getRequestURI().getRawQuery()));
                if (answer == null) {
                    answer = new JsonObject();
                    answer.addProperty("status_code", 404);
                    answer.addProperty("status_msg", "not found");
                    send(ex, 404, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.matches("/[A-Za-z_]+") && method.equals("POST")) {
                String answer = backend.handle(path.substring(1), ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void sendMedia(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            data = uploads.get(name);
            if (data == null) {
                try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/media/" + name)) {
                    if (in != null) data = in.readAllBytes();
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(key, value);
        }
        return params;
    }
}
