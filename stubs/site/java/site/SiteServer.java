// Stand-in for the schools' plan web sites, which can't be reached here: a static web server on
// 127.0.0.1:80 that serves the folder stubs/site/www/<host name> chosen by the request's Host
// header. A host folder holding a "credentials" file (user:password) asks for HTTP Basic auth.
// HLS keeps its week pages under the calendar week: this-week/ and next-week/ are laid out under
// the current week numbers when the server starts. stubs/site/hosts points the hosts here.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SiteServer {
    private final Path root = Paths.get("stubs/site/www").toAbsolutePath();
    private final Map<String, String> weekFolders = new HashMap<>();
    private final HttpServer server;

    private SiteServer() throws IOException {
        Calendar calendar = Calendar.getInstance();
        weekFolders.put(String.format("%02d", calendar.get(Calendar.WEEK_OF_YEAR)), "this-week");
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        weekFolders.put(String.format("%02d", calendar.get(Calendar.WEEK_OF_YEAR)), "next-week");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SiteServer start() throws IOException {
        return new SiteServer();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Path site = root.resolve(exchange.getRequestHeaders().getFirst("Host").split(":")[0]);
        Path credentials = site.resolve("credentials");
        String[] segments = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        segments[0] = weekFolders.getOrDefault(segments[0], segments[0]);
        Path file = site.resolve(String.join("/", segments)).normalize();
        if (Files.exists(credentials) && !authorized(exchange, credentials)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Vertretungsplan\"");
            send(exchange, 401, new byte[0]);
        } else if (!file.startsWith(site) || file.equals(credentials) || !Files.isRegularFile(file)) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.ISO_8859_1));
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=iso-8859-1");
            send(exchange, 200, Files.readAllBytes(file));
        }
    }

    private static boolean authorized(HttpExchange exchange, Path credentials) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic "))
            return false;
        String given = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.ISO_8859_1);
        return given.equals(new String(Files.readAllBytes(credentials), StandardCharsets.ISO_8859_1).trim());
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
