// Stand-in for the Illuminate content hub: serves the files of a folder (index.json, <checksum>.zip,
// <checksum>.release_notes.json) over HTTP on 127.0.0.1.
package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Start it with {@code java -cp <stubs classes> standins.ContentHubServer <folder> [port]} (default 9952) and
 * set {@code illuminate_hub_base_uri = http://127.0.0.1:<port>/}.
 */
public class ContentHubServer implements AutoCloseable {
    private final HttpServer server;

    public ContentHubServer(Path folder, int port) throws IOException {
        final Path root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            final Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            final boolean found = file.startsWith(root) && Files.isRegularFile(file);
            final byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final ContentHubServer hub = new ContentHubServer(Path.of(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 9952);
        System.out.println("Content hub stand-in serving " + args[0] + " on 127.0.0.1:" + hub.port());
    }
}
