package org.zennoren.testing;

import com.google.inject.Injector;
import com.mongodb.client.model.Filters;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.graylog2.commands.Server;
import org.graylog2.database.MongoConnection;
import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.enterprise.EnterprisePlugin;

/**
 * Starts the host as the "server" command does (in-memory MongoDB, migrations, services, REST on a
 * free 127.0.0.1 port), with the given modules as the enterprise plugin's, and sends authenticated requests.
 */
public final class TestHost {
    public final Injector injector;
    private final String baseUri;
    private final String apiUri;
    private final HttpClient http = HttpClient.newHttpClient();

    private TestHost(Injector injector, String baseUri, String apiUri) {
        this.injector = injector;
        this.baseUri = baseUri;
        this.apiUri = apiUri;
    }

    public static TestHost start(Map<String, String> settings, PluginModule... modules) throws Exception {
        final int port = freePort();
        final StringBuilder config = new StringBuilder("http_bind_address = 127.0.0.1:" + port
                // the forwarder plug-in's gRPC endpoints, where a test installs it
                + "\nforwarder_message_transmission_port = " + freePort() + "\nforwarder_configuration_port = " + freePort()
                + "\nroot_password_sha2 = 8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918\n"
                // no content hub outside this machine: the hub version check stays off unless a test sets it
                + "illuminate_hub_base_uri = http://127.0.0.1:9/\nilluminate_hub_new_version_check_interval = 0s\n");
        final Path dataDir = Files.createTempDirectory("testhost");
        config.append("data_dir = ").append(dataDir).append('\n');
        settings.forEach((key, value) -> config.append(key).append(" = ").append(value).append('\n'));
        final Path file = Files.createTempFile("testhost", ".conf");
        Files.writeString(file, config);
        final EnterprisePlugin enterprise = new EnterprisePlugin();
        final Plugin plugin = new Plugin() {
            @Override
            public PluginMetaData metadata() {
                return enterprise.metadata();
            }

            @Override
            public Collection<PluginModule> modules() {
                return List.of(modules);
            }
        };
        return new TestHost(Server.start(file.toString(), Set.of(plugin)),
                "http://127.0.0.1:" + port + "/api/plugins/" + plugin.getClass().getPackage().getName(), // the host serves under the plugin class's package
                "http://127.0.0.1:" + port + "/api");
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Binds the root user (every permission) as the Shiro subject of the calling thread, as a request would. */
    public static void actAsRoot() {
        final org.apache.shiro.mgt.DefaultSecurityManager securityManager =
                new org.apache.shiro.mgt.DefaultSecurityManager(new org.graylog2.shared.rest.HostRestServer.RootRealm());
        org.apache.shiro.util.ThreadContext.bind(new org.apache.shiro.subject.Subject.Builder(securityManager)
                .principals(new org.apache.shiro.subject.SimplePrincipalCollection("admin", "root"))
                .authenticated(true)
                .buildSubject());
    }

    public <T> T get(Class<T> type) {
        return injector.getInstance(type);
    }

    /** Sends a request as the root user (admin/admin) to the plugin's resources; body is JSON or null. */
    public HttpResponse<String> request(String method, String path, String body) throws IOException, InterruptedException {
        return send(baseUri + path, method, body);
    }

    /** As request, to the host's own resources under /api. */
    public HttpResponse<String> hostRequest(String method, String path, String body) throws IOException, InterruptedException {
        return send(apiUri + path, method, body);
    }

    private HttpResponse<String> send(String uri, String method, String body) throws IOException, InterruptedException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Creates a raw-text TCP input over REST on a free 127.0.0.1 port and sends it the lines. */
    public void sendToRawTcpInput(String... lines) throws Exception {
        final int port = freePort();
        final String input = "{\"title\":\"lines\",\"type\":\"raw-tcp\",\"configuration\":{\"bind_address\":\"127.0.0.1:" + port + "\"}}";
        if (hostRequest("POST", "/system/inputs", input).statusCode() != 201) {
            throw new IllegalStateException("The raw TCP input was not created");
        }
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The sources of the indexed documents whose field has the value. */
    public List<Document> indexed(String field, Object value) {
        return get(MongoConnection.class).getMongoDatabase().getCollection("index_documents")
                .find(Filters.eq("source." + field, value)).map(document -> document.get("source", Document.class)).into(new ArrayList<>());
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
