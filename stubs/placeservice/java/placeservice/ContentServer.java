/*
 * Replacement of the place's content host (not the real one, which can't be had here): a small
 * HTTP server on this machine that serves the files of a folder (stubs/placeservice/content) by
 * their path, e.g. /upload/pub/harbour-festival.png. The app reaches it through the addresses
 * that its configuration gives (e.g. PlacePubScreen, the advertisement shown at start).
 */
package placeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    private final File folder;
    private HttpServer server;

    public ContentServer(File folder) {
        this.folder = folder;
    }

    /** Starts on the port (0: any free one) and returns the server's address, without a slash. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
