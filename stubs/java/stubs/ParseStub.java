/*
 * The constructor starts the server at once, and it serves until stop(); each query reads the data
 * file anew.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

/**
 * Stand-in for the hosted Parse server, which is gone. It answers the Parse SDK's class queries
 * (POST /parse/classes/NAME with "_method":"GET" and an optional JSON "where") from a data file of
 * objects by class, and serves the files that the objects' file fields name from a folder, giving
 * each file field its url on this server, as a Parse server does.
 */
public class ParseStub {

    private final HttpServer mServer;
    private final Path mData;

    public ParseStub(int port, Path data, final Path files) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/parse/classes/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                try {
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    JSONObject where = new JSONObject(request.optString("where", "{}"));
                    JSONObject reply = new JSONObject().put("results", query(path.substring(path.lastIndexOf('/') + 1), where));
                    send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    send(exchange, 400, "application/json", "{\"code\":107,\"error\":\"invalid JSON\"}".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        mServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Path file = files.resolve(path.substring(path.lastIndexOf('/') + 1));
                if (Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        mServer.start();
    }

    /**
     * The objects of a class whose fields equal every field of the where, read anew from the data
     * file for each query.
     */
    private JSONArray query(String className, JSONObject where) throws IOException, JSONException {
        JSONArray objects = new JSONObject(new String(Files.readAllBytes(mData), StandardCharsets.UTF_8)).optJSONArray(className);
        JSONArray results = new JSONArray();
        for (int i = 0; objects != null && i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            boolean matches = true;
            for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only plain equality on each where key is tested, by string form; Parse query
                // operators such as $gt or $in, which a Parse server applies, are not applied
                // here.
                matches &= String.valueOf(where.get(key)).equals(String.valueOf(object.opt(key)));
            }
            if (matches) {
                // Every matched object gets the same fixed createdAt and updatedAt, where a Parse
                // server gives each object its real times.
                object.put("createdAt", "2016-01-01T00:00:00.000Z").put("updatedAt", "2016-01-01T00:00:00.000Z");
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    JSONObject field = object.optJSONObject(keys.next());
                    if (field != null && "File".equals(field.optString("__type"))) {
                        field.put("url", "http://localhost:" + mServer.getAddress().getPort() + "/files/" + field.getString("name"));
                    }
                }
                results.put(object);
            }
        }
        return results;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
