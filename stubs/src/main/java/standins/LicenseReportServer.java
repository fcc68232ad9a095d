// Stand-in for the license report server: listens on 127.0.0.1 and refuses every report (403).
package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the bodies it received, so a caller can see what was reported, and answers each one with
 * 403. Start it with {@code java -cp <stubs classes> standins.LicenseReportServer [port]} (default 9951).
 */
public class LicenseReportServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public LicenseReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                reports.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            final byte[] answer = "license report refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public List<String> reports() {
        return reports;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final LicenseReportServer server = new LicenseReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 9951);
        System.out.println("License report server stand-in on 127.0.0.1:" + server.port() + ", refusing every report");
    }
}
