/*
 * Runs the forwarder's REST API on an embedded Jetty server, listening on TCP when a bind address
 * is configured and on a Unix domain socket when it is null. startUp builds the server, attaches
 * one servlet context that routes Jersey resources, Prometheus metrics and static files from the
 * classpath folder /web, starts it, and then applies socket permissions where a socket is used.
 * shutDown stops and destroys the server and unregisters the Prometheus collector that was
 * registered while the handler was built. Guava's AbstractIdleService calls startUp and shutDown
 * as the service starts and stops.
 */
package org.zennoren.forwarder.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.AbstractIdleService;
import com.google.inject.Injector;

import io.prometheus.client.Collector;
import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.exporter.MetricsServlet;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.ext.ContextResolver;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.unixdomain.server.UnixDomainServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.zennoren.metrics.prometheus.PrometheusExporter;
import org.graylog2.shared.rest.exceptionmappers.AnyExceptionClassMapper;
import org.graylog2.shared.rest.exceptionmappers.WebApplicationExceptionMapper;
import org.graylog2.shared.rest.HostRestServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApiService extends AbstractIdleService {

    private static final Logger log = LoggerFactory.getLogger(RestApiService.class);

    private final HostAndPort bindAddress;
    private final Path socketPath;
    private final Set<PosixFilePermission> socketPermissions;
    private final ObjectMapper objectMapper;
    private final PrometheusExporter prometheusExporter;
    private final Injector injector;

    /**
     * Stays null until startUp creates it, so shutDown checks for null in case startUp failed
     * before this point.
     */
    private Server httpServer = null;
    /**
     * Set while the handler is built in startUp and removed from the default registry in shutDown,
     * so a restart does not leave a duplicate collector registered.
     */
    private Collector prometheusMetricsCollector;

    /**
     * A null bindAddress selects domain-socket mode; socketPath and socketPermissions are only
     * used in that mode.
     */
    @Inject
    public RestApiService(@Named("forwarder_api_tcp_bind_address") @Nullable HostAndPort bindAddress,
                          @Named("forwarder_api_socket_path") Path socketPath,
                          @Named("forwarder_api_socket_permissions") Set<PosixFilePermission> socketPermissions,
                          ObjectMapper objectMapper,
                          PrometheusExporter prometheusExporter,
                          Injector injector) {
        this.bindAddress = bindAddress;
        this.socketPath = socketPath;
        this.socketPermissions = socketPermissions;
        this.objectMapper = objectMapper;
        this.prometheusExporter = prometheusExporter;
        this.injector = injector;
    }

    @Override
    protected void startUp() throws IOException {
        // Building the server in socket mode already deletes any existing file at socketPath,
        // before the handler is attached and before start binds the path.
        httpServer = createHttpServer();
        httpServer.setHandler(createHandler());
        // The socket's parent directory must exist before start, because Jetty creates the socket
        // file when it binds.
        if (isUsingDomainSocket()) {
            createSocketDir();
        }

        log.debug("Starting HTTP listener at <{}>", getBindingInfo());

        // Any start failure is logged and rethrown as an IOException naming the address, so the
        // service fails to start.
        try {
            httpServer.start();
        } catch (Exception e) {
            log.error("Unable to start REST API. Please check your configuration.", e);
            throw new IOException("Unable to start REST API at <" + getBindingInfo() + ">", e);
        }

        // Permissions are set only after start, because the socket file exists only once the
        // connector has bound it.
        if (isUsingDomainSocket()) {
            setSocketPermissions();
        }

        log.info("Started REST API at <{}>", getBindingInfo());
    }

    private Handler createHandler() {
        final ServletHolder jerseyServlet = new ServletHolder(createJerseyContainer());
        final ServletHolder prometheusServlet = new ServletHolder(createPrometheusServlet());
        final ServletHolder defaultServlet = new ServletHolder(DefaultServlet.class);
        final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);

        context.setContextPath("/");
        context.addServlet(jerseyServlet, "/api/*");
        context.addServlet(prometheusServlet, "/api/metrics/prometheus");
        // Requests that match neither mapping fall through to the default servlet, which serves
        // files from the /web base resource set below.
        context.addServlet(defaultServlet, "/");
        context.setBaseResource(Resource.newClassPathResource("/web"));

        return context;
    }

    /**
     * Used only in log and error messages; in socket mode it is the absolute socket path,
     * otherwise the host:port text.
     */
    private String getBindingInfo() {
        if (isUsingDomainSocket()) {
            return socketPath.toAbsolutePath().toString();
        }

        return bindAddress.toString();
    }

    private boolean isUsingDomainSocket() {
        return bindAddress == null;
    }

    private void createSocketDir() throws IOException {
        Files.createDirectories(socketPath.toAbsolutePath().getParent());
    }

    /**
     * A failure here is only logged as a warning, so the API keeps running with the socket's
     * default permissions.
     */
    private void setSocketPermissions() {
        // For example, owner read and write only becomes "rw-------".
        final String permissionsString = PosixFilePermissions.toString(this.socketPermissions);
        try {
            log.info("Setting permissions for \"{}\" to \"{}\".", socketPath, permissionsString);
            Files.setPosixFilePermissions(this.socketPath, this.socketPermissions);
        } catch (Exception e) {
            log.warn("Unable to set permissions for \"{}\" to \"{}\". Keeping default permissions.", socketPath, permissionsString);
        }
    }

    private Server createHttpServer() throws IOException {
        final Server server;
        if (isUsingDomainSocket()) {
            server = new Server();
            final UnixDomainServerConnector connector = new UnixDomainServerConnector(server);
            connector.setAcceptQueueSize(64);
            setUnixSocket(connector);
            server.addConnector(connector);
        } else {
            // TCP mode binds to exactly the configured host and port.
            server = new Server(new InetSocketAddress(bindAddress.getHost(), bindAddress.getPort()));
        }
        return server;
    }

    private void setUnixSocket(UnixDomainServerConnector connector) throws IOException {
        // Clears any file already at socketPath so the connector can bind that path.
        Files.deleteIfExists(socketPath);
        connector.setUnixDomainPath(socketPath);
    }

    private ServletContainer createJerseyContainer() {
        // Scans the resources package and its subpackages, registers the exception mappers and the
        // Jackson JSON provider, and makes every type resolve to the shared objectMapper, so
        // request and response JSON use its settings.
        final ResourceConfig resourceConfig = new ResourceConfig()
            .packages(true, "org.zennoren.forwarder.rest.resources")
            .registerClasses(
                AnyExceptionClassMapper.class,
                JacksonJaxbJsonProvider.class,
                WebApplicationExceptionMapper.class)
            .register(
                (ContextResolver<ObjectMapper>) type -> objectMapper)
            // the resources' @Inject constructors take their arguments from the forwarder's injector
            .register(new HostRestServer.GuiceBridgeFeature(injector));

        return new ServletContainer(resourceConfig);
    }

    private MetricsServlet createPrometheusServlet() {
        // The no-argument register and MetricsServlet both use the default registry, so this
        // collector's metrics appear in the servlet's output.
        prometheusMetricsCollector = prometheusExporter.createCollector().register();
        return new MetricsServlet();
    }

    private void unregisterPrometheusCollector() {
        // Null when startUp failed before the handler was built, so there is nothing to remove.
        if (prometheusMetricsCollector != null) {
            CollectorRegistry.defaultRegistry.unregister(prometheusMetricsCollector);
        }
    }

    @Override
    protected void shutDown() throws Exception {
        if (httpServer != null) {
            // stop runs only on a started server, while destroy runs in every case to release
            // resources left after a failed start.
            if (httpServer.isStarted()) {
                log.info("Shutting down HTTP listener at <{}>", getBindingInfo());
                httpServer.stop();
            }
            httpServer.destroy();
        }
        unregisterPrometheusCollector();
    }
}
