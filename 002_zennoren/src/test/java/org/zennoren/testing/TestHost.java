package org.zennoren.testing;

import com.google.inject.Injector;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.graylog2.commands.Server;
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
    private final String apiUri;
    private final String baseUri;
    private final HttpClient http = HttpClient.newHttpClient();

    private TestHost(Injector injector, String apiUri, String baseUri) {
        this.injector = injector;
        this.apiUri = apiUri;
        this.baseUri = baseUri;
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
        return new TestHost(Server.start(file.toString(), Set.of(plugin)), "http://127.0.0.1:" + port + "/api",
                "http://127.0.0.1:" + port + "/api/plugins/" + plugin.getClass().getPackage().getName()); // the host serves under the plugin class's package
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
        return hostRequest(method, baseUri.substring(apiUri.length()) + path, body);
    }

    /** As request, to any resource under /api. */
    public HttpResponse<String> hostRequest(String method, String path, String body) throws IOException, InterruptedException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(apiUri + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
