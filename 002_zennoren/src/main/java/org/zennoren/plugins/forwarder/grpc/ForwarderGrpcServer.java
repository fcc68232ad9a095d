/*
 * Runs two gRPC servers as one Guava service. startUp starts the message server and then the state
 * report server, and shutDown stops them in that order. Both share the bind host, the TLS choice
 * made once in the constructor and the token interceptor that wraps each service. If the second
 * server fails to start, the first is stopped so that no lone port stays open.
 */
package org.zennoren.plugins.forwarder.grpc;

import com.google.common.net.HostAndPort;
import com.google.common.util.concurrent.AbstractIdleService;

import io.grpc.BindableService;
import io.grpc.Server;
import io.grpc.ServerInterceptors;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyServerBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.forwarder.ForwarderPluginConfiguration;

/**
 * The gRPC endpoints the forwarders call, on the host the REST API binds to: message forwarding on
 * forwarder_message_transmission_port, state reports on forwarder_configuration_port. Every call must carry an API
 * token of the forwarder system user. TLS when a certificate and its private key are configured, plaintext otherwise.
 */
@Singleton
public class ForwarderGrpcServer extends AbstractIdleService {
    private static final Logger LOG = LoggerFactory.getLogger(ForwarderGrpcServer.class);

    private final ForwarderPluginConfiguration configuration;
    private final String bindHost;
    private final boolean tls;
    private final ForwarderApiTokenInterceptor tokenInterceptor;
    private final ForwarderMessageReceiver messageReceiver;
    private final ForwarderStateReportReceiver stateReportReceiver;
    /**
     * Set by startUp and read by shutDown. Guava runs shutDown only after a successful startUp, so
     * both are set by then.
     */
    private Server messageServer;
    private Server controlServer;

    @Inject
    public ForwarderGrpcServer(ForwarderPluginConfiguration configuration, Configuration hostConfiguration,
                               ForwarderApiTokenInterceptor tokenInterceptor, ForwarderMessageReceiver messageReceiver,
                               ForwarderStateReportReceiver stateReportReceiver) {
        this.configuration = configuration;
        this.bindHost = HostAndPort.fromString(hostConfiguration.getHttpBindAddress()).getHost();
        // TLS needs both files. With only a certificate or only a key, both servers run plaintext.
        this.tls = configuration.getGrpcTlsCertFile() != null && configuration.getGrpcTlsPrivateKeyFile() != null;
        this.tokenInterceptor = tokenInterceptor;
        this.messageReceiver = messageReceiver;
        this.stateReportReceiver = stateReportReceiver;
    }

    @Override
    protected void startUp() throws IOException {
        messageServer = start(configuration.getMessageTransmissionPort(), messageReceiver);
        try {
            controlServer = start(configuration.getConfigurationPort(), stateReportReceiver);
        } catch (IOException | RuntimeException e) {
            // Frees the first port at once, before the failure is rethrown and fails the service
            // start.
            messageServer.shutdownNow();
            throw e;
        }
        LOG.info("Forwarder endpoints listening on {}:{} (messages) and {}:{} (state reports), {}", bindHost,
                configuration.getMessageTransmissionPort(), bindHost, configuration.getConfigurationPort(),
                tls ? "TLS" : "plaintext");
    }

    @Override
    protected void shutDown() throws InterruptedException {
        // Each server stops taking new calls and gets up to 10 seconds for the running ones, so
        // stopping can take up to 20 seconds. A server still busy after that is not forced.
        for (Server server : new Server[]{messageServer, controlServer}) {
            server.shutdown().awaitTermination(10, TimeUnit.SECONDS);
        }
    }

    private Server start(int port, BindableService service) throws IOException {
        final NettyServerBuilder builder = NettyServerBuilder.forAddress(new InetSocketAddress(bindHost, port))
                .addService(ServerInterceptors.intercept(service, tokenInterceptor));
        if (tls) {
            // An unreadable certificate or key makes this throw, which fails startUp.
            builder.sslContext(GrpcSslContexts.forServer(configuration.getGrpcTlsCertFile(), configuration.getGrpcTlsPrivateKeyFile()).build());
        }
        // start() binds the port, so a port already in use surfaces as an IOException from
        // startUp.
        return builder.build().start();
    }
}
