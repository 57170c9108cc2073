// Stand-in for the vendor's servers the app talks to: the reading upload/download endpoints
// (/upNewThermometer.php, /getNewThermometer.php) and the app's version file (/app/version.json).
// Readings are kept in memory. Clients reach it as an HTTP proxy (http.proxyHost=127.0.0.1,
// http.proxyPort=PORT), so the app's URLs stay unchanged; requests are answered by path.
// Start: `java stubs/server/VendorServer.java PORT` from the project's root, or VendorServer.start(port)
// in-process (port 0 = any free port). The version file is stubs/server/version.json relative
// to the working directory, or the path in system property vendor.versionFile.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class VendorServer {

    private final Map<String, String[]> readings = new HashMap<>(); // key -> {maxid, value, time}
    private int count;

    private VendorServer() {
    }

    /** Starts a server on port (0 = any free port) and returns it; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        VendorServer state = new VendorServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upNewThermometer.php", state::upload);
        server.createContext("/getNewThermometer.php", state::latest);
        server.createContext("/app/version.json", VendorServer::version);
        server.createContext("/", ex -> send(ex, 404, "text/plain", "not found"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("VendorServer listening on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String user = q.get("userName");
        String baby = q.get("babyName");
        String value = q.get("value");
        String time = q.get("time");
        if (user == null || baby == null || value == null || time == null) {
            send(ex, 400, "text/plain", "missing userName, babyName, value or time");
            return;
        }
        synchronized (this) {
            count++;
            readings.put(key(user, baby), new String[] {String.valueOf(count), value, time});
        }
        send(ex, 200, "text/plain", "ok");
    }

    private void latest(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String[] r;
        synchronized (this) {
            r = readings.get(key(unquote(q.get("userName")), unquote(q.get("babyName"))));
        }
        String body = r == null ? "{}"
                : "{\"maxid\":" + json(r[0]) + ",\"value\":" + json(r[1]) + ",\"time\":" + json(r[2]) + "}";
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void version(HttpExchange ex) throws IOException {
        Path file = Paths.get(System.getProperty("vendor.versionFile", "stubs/server/version.json"));
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "no version file at " + file.toAbsolutePath());
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", Files.readString(file, StandardCharsets.UTF_8));
    }

    private static String key(String user, String baby) {
        return user + "\u0000" + baby;
    }

    /** The app sends userName and babyName in single quotes on this request; they are taken off. */
    private static String unquote(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> result = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode(name), decode(value));
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep the text as sent
        }
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
