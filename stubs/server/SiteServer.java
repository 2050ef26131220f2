/*
 * Stand-in for livemeng's site server (a PHP site that cannot be had here), on the JDK's
 * com.sun.net.httpserver, at localhost and AppConfig's port. It answers the app's API with JSON
 * built from each request and its own state, and serves any other GET path from a folder
 * (pictures, live/<id>.flv), honouring "Range: bytes=N-".
 *
 * Alone: java stubs/server/SiteServer.java <folder> <isreview 0|1> [name:password ...]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SiteServer {
    public static final int PORT = 8080;
    private final HttpServer server;
    private final Path folder;
    private final List<String> accounts;
    /** The review flag that the app asks for; a test may change it. */
    public volatile boolean isreview;
    /** The last file request: its path, then its Range header when it had one. */
    public volatile String lastFileRequest;

    public SiteServer(Path folder, boolean isreview, List<String> accounts) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.isreview = isreview;
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/index.php/Api/Public/isreview",
                exchange -> json(exchange, 1, "ok", "{\"isreview\":" + (this.isreview ? 1 : 0) + "}"));
        server.createContext("/index.php/Api/Public/login", this::login);
        server.createContext("/index.php/Api/Liveroom/live_url", this::liveUrl);
        server.createContext("/", this::file);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        new SiteServer(Paths.get(args[0]), "1".equals(args[1]), Arrays.asList(args).subList(2, args.length)).start();
        System.out.println("site server stand-in on http://localhost:" + PORT + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** user_id is the account's place in the list, from 1; PHPSESSID is fresh for each sign-in. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int place = accounts.indexOf(form.get("username") + ":" + form.get("password"));
        if (place < 0) {
            json(exchange, 0, "账号或密码错误", "{}");
        } else {
            json(exchange, 1, "登录成功", "{\"user_id\":\"" + (place + 1) + "\",\"PHPSESSID\":\""
                    + UUID.randomUUID().toString().replace("-", "") + "\"}");
        }
    }

    private void liveUrl(HttpExchange exchange) throws IOException {
        String id = params(exchange.getRequestURI().getRawQuery()).get("plugflowid");
        if (id == null || id.isEmpty()) {
            json(exchange, 0, "缺少直播间id", "{}");
        } else {
            json(exchange, 1, "ok", "{\"live_push_url\":" + quote("rtmp://localhost/live/" + id)
                    + ",\"live_play_url\":" + quote("http://localhost:" + PORT + "/live/" + id + ".flv") + "}");
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        lastFileRequest = exchange.getRequestURI().getPath() + (range == null ? "" : " " + range);
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = exchange.getResponseBody()) {
            long size = in.length();
            // Only the start of the range is read: "bytes=100-199" on a 1000-byte file becomes
            // from = 100, so the reply is "bytes 100-999/1000" with 900 bytes. An HTTP server that
            // follows the Range standard would send only bytes 100 to 199.
            long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from >= size && range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, size - from == 0 ? -1 : size - from);
            byte[] bytes = new byte[(int) (size - from)];
            in.seek(from);
            in.readFully(bytes);
            out.write(bytes);
        }
    }

    private static void json(HttpExchange exchange, int status, String msg, String data) throws IOException {
        byte[] body = ("{\"status\":" + status + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
