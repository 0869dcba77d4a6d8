/*
 * Replacement of the URL shortener that com.pribedor.placeapp.utils.ShortenUrlTask asks (not the
 * real one, which can't be had here): a small HTTP server on this machine. A POST of
 * {"longUrl": "http..."} is answered by {"id": short, "longUrl": long}, the same short address
 * for the same long one; a body without an http(s) longUrl is refused with 400. A GET of a short
 * address redirects (301) to its long one; an unknown one is 404.
 */
package placeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShortenerService {

    private static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Long address to short key, in the order they were made. */
    public final Map<String, String> shortened = new LinkedHashMap<>();
    private HttpServer server;
    private String base;

    /** Starts the server; returns the address to POST to (the value of setting shortener.url). */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base + "urlshortener/v1/url";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The long address of a short one, or null. */
    public synchronized String expand(String shortUrl) {
        for (Map.Entry<String, String> entry : shortened.entrySet()) {
            if ((base + entry.getValue()).equals(shortUrl)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = PlaceService.read(exchange.getRequestBody());
            Matcher m = LONG_URL.matcher(body);
            String longUrl = m.find() ? unescape(m.group(1)) : "";
            if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://")) {
                reply(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid longUrl\"}}");
                return;
            }
            String key;
            synchronized (this) {
                key = shortened.computeIfAbsent(longUrl, k -> Integer.toString(shortened.size() + 1, 36));
            }
            reply(exchange, 200, "{\"kind\":\"urlshortener#url\",\"id\":\"" + base + key
                    + "\",\"longUrl\":\"" + escape(longUrl) + "\"}");
        } else {
            String longUrl = expand(base + path.substring(1));
            if (longUrl == null) {
                reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            } else {
                exchange.getResponseHeaders().set("Location", longUrl);
                exchange.sendResponseHeaders(301, -1);
                exchange.close();
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'u' && i + 4 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    continue;
                }
                out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
