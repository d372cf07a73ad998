/*
 * The stand-in server: one small HTTP server (JDK com.sun.net.httpserver + Gson) that stands in
 * for every host the app talks to — its backend (MyApp.mApiUrl), its web pages (mWebUrl), the
 * game pages (mLayaUrl, mLayaGameUrl), the log collector and the upload host that the Qiniu
 * stand-in posts to. The app reaches it as its HTTP proxy (HttpProxy.initProxy and the JVM's
 * http.proxyHost/http.proxyPort), and it answers by the request's Host; it refuses what it does
 * not stand in for (CONNECT to https hosts, other hosts).
 * State lives in memory, seeded from stubs/server/data/users.json.
 *
 *   mvn -q test-compile exec:java ...  (see README: the server alone)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String API_HOST = "parent-api.example";
    public static final String WEB_HOST = "parent-web.example";
    public static final String LAYA_HOST = "app-laya.example";
    public static final String LAYA_GAME_HOST = "parent-atlantis.example";
    public static final String LOG_HOST = "cn-hangzhou.sls.aliyuncs.com";
    public static final String UPLOAD_HOST = "up.qiniup.com";

    private final HttpServer server;
    public final State state;
    private final ApiHandler api;
    private final WebHandler web;

    private StandInServer(HttpServer server, State state) {
        this.server = server;
        this.state = state;
        this.api = new ApiHandler(state);
        this.web = new WebHandler(state);
    }

    /** Starts on 127.0.0.1 on the given port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer s = new StandInServer(http, State.seed());
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, as the app's debug proxy setting does. */
    public StandInServer installAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("CONNECT".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 403, "text/plain", "the stand-in server does not tunnel https");
                return;
            }
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
            if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) host = API_HOST;
            Request req = new Request(ex.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(),
                    ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            Response res;
            switch (host) {
                case API_HOST:
                    res = api.handle(req);
                    break;
                case WEB_HOST:
                case LAYA_HOST:
                case LAYA_GAME_HOST:
                    res = web.handle(req);
                    break;
                case LOG_HOST:
                    res = state.postLog(req);
                    break;
                case UPLOAD_HOST:
                    res = state.upload(req);
                    break;
                default:
                    res = Response.text(404, "the stand-in server does not stand in for " + host);
            }
            send(ex, res.status, res.contentType, res.body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String contentType, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        // A HEAD answer gives the length of the body that GET would send, and no body.
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(status, bytes.length == 0 || head ? -1 : bytes.length);
        if (bytes.length > 0 && !head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** The server alone: java standin.StandInServer [port]; prints each SMS code it makes. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
        Thread.currentThread().join();
    }
}
