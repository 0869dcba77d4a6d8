/*
 * Replacement of the outside servers that the place's configuration names for its content: the
 * RSS feeds (/feeds/NAME.xml, an RSS 2.0 channel of the RssItem rows whose feed is NAME) and the
 * web sites (/site/NAME.html, the SitePage row whose page is NAME), and the content files
 * (/upload/..., the files of stubs/placeservice/content by their path, e.g. the advertisement
 * that PlacePubScreen names, or else a file that the FTP replacement received, by its name). A
 * run of slashes in a path reads as one. One small HTTP server on this
 * machine, started once; it answers from the data of the place service started last. The
 * configuration's addresses name it as ${content}, which the place service replaces with its
 * address.
 */
package placeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import placeservice.PlaceService.Row;

public final class ContentServer {

    /** The item fields of a feed, in the order an RSS item writes them. */
    private static final String[] ITEM_FIELDS = {"title", "link", "description", "pubDate", "ev:startdate",
            "ev:enddate", "dc:creator", "category", "guid", "comments", "image"};

    private static HttpServer server;
    private static volatile PlaceService current;
    private static volatile File received;

    private ContentServer() {
    }

    /** Serves the data of the service from now on; returns the server's address. */
    public static synchronized String start(PlaceService service) {
        current = service;
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", ContentServer::serve);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves the upload folder of the FTP replacement too: what it received is served by its name. */
    public static void serveReceived(File folder) {
        received = folder;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        // as a web host does, a run of slashes in a path reads as one (the request's URI would
        // read "//upload/x" as the host "upload" and the path "/x")
        String raw = exchange.getRequestURI().getRawSchemeSpecificPart().replaceFirst("[?].*", "");
        String path = URI.create(raw.replaceAll("/{2,}", "/")).getPath();
        if (path.startsWith("/feeds/")) {
            feed(exchange, path);
        } else if (path.startsWith("/site/")) {
            site(exchange, path);
        } else if (path.startsWith("/upload/")) {
            upload(exchange, path);
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static String name(String path, String prefix, String suffix) {
        String name = path.substring(prefix.length());
        return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : null;
    }

    private static void feed(HttpExchange exchange, String path) throws IOException {
        String name = name(path, "/feeds/", ".xml");
        List<Row> items = current.select("RssItem", "feed", String.valueOf(name));
        if (items.isEmpty()) {
            reply(exchange, 404, "text/plain", "no feed " + name);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<rss version=\"2.0\" xmlns:ev=\"http://purl.org/rss/1.0/modules/event/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>")
                .append(escape(name)).append("</title>");
        for (Row item : items) {
            xml.append("<item>");
            for (String field : ITEM_FIELDS) {
                String key = field.replace(':', '_');
                if (item.containsKey(key)) {
                    xml.append('<').append(field).append('>').append(escape(item.get(key)))
                            .append("</").append(field).append('>');
                }
            }
            xml.append("</item>");
        }
        xml.append("</channel></rss>");
        reply(exchange, 200, "application/rss+xml; charset=utf-8", xml.toString());
    }

    private static void site(HttpExchange exchange, String path) throws IOException {
        Row page = current.find("SitePage", "page", String.valueOf(name(path, "/site/", ".html")));
        if (page == null) {
            reply(exchange, 404, "text/plain", "no page");
            return;
        }
        reply(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + escape(page.field("title"))
                + "</title></head><body>" + page.field("body") + "</body></html>");
    }

    private static void upload(HttpExchange exchange, String path) throws IOException {
        File folder = new File("stubs/placeservice/content");
        File file = new File(folder, path);
        if (!file.isFile() && received != null) {
            // a file that the FTP replacement received is served under the path where the app
            // looks for it, e.g. an ad's picture under /upload/annonce/<ad id>/<name>
            folder = received;
            file = new File(folder, new File(path).getName());
        }
        boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
