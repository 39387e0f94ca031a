// Stand-in for the app's server, which can't be had here: a small HTTP server on the loopback
// address that answers getsueno.php and setsuenoenc.php from a data file (one dream a line,
// "name;number", UTF-8), read again on every request.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuenoServer {
    private final Path data;
    private final HttpServer server;
    private final List<Map<String, String>> reports = new ArrayList<>();

    /** Serves the dreams of data on the given port (0: a free one) of 127.0.0.1. */
    public SuenoServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // getsueno.php: "OK|" and the records joined by "|".
        server.createContext("/getsueno.php", exchange -> answer(exchange, "OK|" + String.join("|", dreams())));
        // setsuenoenc.php: keeps the report (p and c) and answers how many dreams the file holds.
        server.createContext("/setsuenoenc.php", exchange -> {
            synchronized (reports) {
                reports.add(query(exchange));
            }
            answer(exchange, String.valueOf(dreams().size()));
        });
        server.start();
    }

    /** The address to store as the app's url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The reports received so far, each with its "p" and "c" values. */
    public List<Map<String, String>> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private List<String> dreams() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) lines.add(line.trim());
        }
        return lines;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        // The request line is read as ISO-8859-1; the app sends its query's text as UTF-8.
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
