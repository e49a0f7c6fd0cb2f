/*
 * Stand-in for the app's HTTP backend (not the real service, which cannot be had): a small server on
 * the JDK's com.sun.net.httpserver with in-memory state from data.json. Every endpoint is
 * "/api/" + the ApiUrls constant name without "Url"; answers are {"status", "message", "data"}.
 * Images are served under /img/ and web pages under /web/; paths starting with either in the
 * data are sent to the app as absolute URLs on this server. Tracking uploads to /track/ are kept.
 */
package com.dranevex.qxh.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class QxhServer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one endpoint. */
    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private final ServerState state;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private HttpServer http;
    private ExecutorService executor;

    private QxhServer(ServerState state) {
        this.state = state;
        ServerAccount.register(this);
        ServerMerchant.register(this);
        ServerOrders.register(this);
        ServerRepay.register(this);
        ServerPay.register(this);
        ServerMy.register(this);
        ServerAa.register(this);
    }

    /**
     * Starts on the port (0 = any free port) with the default data: the file named by the system
     * property qxh.server.data, else stubs/server/data.json under the working directory, else
     * data.json on the class path.
     */
    public static QxhServer start(int port) throws IOException {
        String prop = System.getProperty("qxh.server.data");
        if (prop != null && prop.length() > 0) {
            return start(port, Paths.get(prop));
        }
        Path local = Paths.get("stubs", "server", "data.json");
        if (Files.exists(local)) {
            return start(port, local);
        }
        InputStream in = QxhServer.class.getResourceAsStream("/data.json");
        if (in == null) {
            throw new IOException("data.json not found (set -Dqxh.server.data=<path>)");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return start(port, ServerState.load(reader));
        }
    }

    public static QxhServer start(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return start(port, ServerState.load(reader));
        }
    }

    public static QxhServer start(int port, ServerState state) throws IOException {
        QxhServer server = new QxhServer(state);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "qxh-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Adds the endpoint /api/{name}. */
    public void route(String name, Route route) {
        routes.put("/api/" + name, route);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public ServerState state() {
        return state;
    }

    /** Code of the newest SMS the server sent to the phone, or null. */
    public String lastSmsCode(String cellphone) {
        return state.lastSmsCode(cellphone);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until the process ends: port from args[0] or -Dqxh.server.port (18080). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("qxh.server.port", 18080);
        final QxhServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/api/")) {
                Reply reply = dispatch(exchange, path, body);
                localize(reply.body);
                if (reply.http == 401) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Token realm=\"qxh\"");
                }
                send(exchange, reply.http, "application/json; charset=utf-8",
                        GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image(path.substring("/img/".length())));
            } else if (path.startsWith("/track/")) {
                synchronized (state) {
                    state.tracking.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
                }
                send(exchange, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/web/") && page(path) != null) {
                send(exchange, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(HttpExchange exchange, String path, byte[] body) {
        Route route = routes.get(path);
        if (route == null) {
            return Reply.error(404, "NOT_FOUND", "未知接口 " + path);
        }
        try {
            Call call = new Call(this, exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), body);
            // One request at a time, so handlers and tests see consistent state.
            synchronized (state) {
                return route.handle(call);
            }
        } catch (Reply.Abort abort) {
            return abort.reply;
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.error(500, "SERVER_ERROR", "服务器开小差了，请稍后再试");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Makes the data's "/img/..." and "/web/..." paths absolute URLs on this server. */
    private JsonElement localize(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            List<String> keys = new ArrayList<String>();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                keys.add(entry.getKey());
            }
            for (String key : keys) {
                o.add(key, localize(o.get(key)));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, localize(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/img/") || s.startsWith("/web/")) {
                return new JsonPrimitive(baseUrl() + s);
            }
        }
        return e;
    }

    private String page(String path) {
        synchronized (state) {
            return state.pages.get(path.substring("/web/".length()));
        }
    }

    /**
     * An uploaded file by its name, else a plain one-colour placeholder PNG per name; banners are
     * wide, everything else square.
     */
    private byte[] image(String name) throws IOException {
        synchronized (state) {
            if (state.uploads.containsKey(name)) {
                return state.uploads.get(name).bytes;
            }
        }
        synchronized (images) {
            byte[] bytes = images.get(name);
            if (bytes == null) {
                boolean wide = name.startsWith("banner");
                BufferedImage img = new BufferedImage(wide ? 640 : 120, wide ? 240 : 120, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f);
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                bytes = out.toByteArray();
                images.put(name, bytes);
            }
            return bytes;
        }
    }
}
