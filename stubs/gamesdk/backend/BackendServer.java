/*
 * Stand-in for the SDK's backend (a game's server, not rebuilt): a plain HTTP server on this
 * machine that answers each path with what its caller gives it (JSON, or a file such as a plugin
 * APK or an image), answers 404 otherwise, and keeps every request it receives, the reports
 * included. The SDK's fixed http://mobileapi... addresses reach it through the JVM's proxy
 * settings (useAsProxy); the report address is pointed at url(...) by its caller.
 */
package gamesdk.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> answers = new HashMap<String, byte[]>();
    private final List<Request> requests = new ArrayList<Request>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] answer;
                synchronized (BackendServer.this) {
                    requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    answer = answers.get(path);
                }
                exchange.sendResponseHeaders(answer != null ? 200 : 404, answer != null ? answer.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (answer != null) {
                    out.write(answer);
                }
                out.close();
            }
        });
        server.start();
    }

    public synchronized void answer(String path, String json) {
        answer(path, json.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized void answer(String path, byte[] body) {
        answers.put(path, body);
    }

    /** The address of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends every plain-HTTP request of this JVM to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
