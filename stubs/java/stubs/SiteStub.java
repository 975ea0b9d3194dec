package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the football site that the app scrapes, which can't be reached from here. It is an
 * HTTP proxy that serves every page from a folder of HTML files by the page's path, whatever host
 * is asked for: "/a/b/" is the file a/b/index.html. useAsProxy() points the JVM's proxy setting
 * at it, so the app's own address of the site reaches it.
 */
public class SiteStub {

    private final HttpServer mServer;

    public SiteStub(final Path root) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the path picks the file, and the host asked for is ignored, so every site
                // maps to one folder.
                Path file = root.resolve(exchange.getRequestURI().getPath().replaceAll("^/+", ""));
                if (Files.isDirectory(file)) {
                    file = file.resolve("index.html");
                }
                boolean found = Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        mServer.start();
    }

    /**
     * Sends the JVM's plain HTTP requests through this stand-in; localhost stays direct.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }
}
