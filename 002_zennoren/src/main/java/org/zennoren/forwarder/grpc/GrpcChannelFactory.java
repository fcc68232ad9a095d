/*
 * Builds Netty gRPC channels from injected settings. The settings cover TLS with a trust-chain
 * file or plaintext, keep-alive timing, and the client metrics interceptor. Each create call
 * returns a new, separate channel to the given host and port.
 */
package org.zennoren.forwarder.grpc;

import com.github.joschi.jadconfig.util.Duration;

import io.grpc.ManagedChannel;
import io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.NettyChannelBuilder;

import java.io.File;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GrpcChannelFactory {
    private static final Logger log = LoggerFactory.getLogger(GrpcChannelFactory.class);

    private final boolean enableTls;
    /**
     * This file may be null; it is read only when TLS is enabled.
     */
    private final File certChainFile;
    private final Duration keepAliveTime;
    private final Duration keepAliveTimeout;
    private final ClientMetricsInterceptor clientMetricsInterceptor;

    @Inject
    public GrpcChannelFactory(
            @Named("forwarder_grpc_enable_tls") boolean enableTls,
            @Named("forwarder_grpc_tls_trust_chain_cert_file") @Nullable File certChainFile,
            @Named("forwarder_grpc_keep_alive_time") Duration keepAliveTime,
            @Named("forwarder_grpc_keep_alive_timeout") Duration keepAliveTimeout,
            ClientMetricsInterceptor clientMetricsInterceptor) {

        this.enableTls = enableTls;
        this.certChainFile = certChainFile;
        this.keepAliveTime = keepAliveTime;
        this.keepAliveTimeout = keepAliveTimeout;
        this.clientMetricsInterceptor = clientMetricsInterceptor;
    }

    public ManagedChannel create(final String hostname, final int portNumber) {
        log.debug("Building channel. hostname [{}] port [{}].", hostname, portNumber);
        final NettyChannelBuilder nettyChannelBuilder = NettyChannelBuilder.forAddress(hostname, portNumber);
        if (enableTls) {
            try {
                // The client context trusts server certificates that chain to the certificates in
                // certChainFile.
                nettyChannelBuilder.sslContext(GrpcSslContexts.forClient()
                        .trustManager(certChainFile)
                        .build());
            } catch (SSLException e) {
                log.error("A gRPC SSL exception occurred.", e);
                // SSLException is checked, so it is rethrown as an unchecked exception; create()
                // keeps no throws clause, and a bad TLS setup stops channel creation.
                throw new IllegalStateException("Unable to build gRPC SSL context.", e);
            }
        } else {
            // Without TLS, the traffic, including any call credentials, goes unencrypted.
            nettyChannelBuilder.usePlaintext();
        }
        // keep-alive interval, defined in config
        nettyChannelBuilder.keepAliveTime(keepAliveTime.getQuantity(), keepAliveTime.getUnit())
                // keep-alive timeout, defined in config
                .keepAliveTimeout(keepAliveTimeout.getQuantity(), keepAliveTimeout.getUnit())
                // When this option is enabled, KeepAlives will be sent when there are no active RPCs
                .keepAliveWithoutCalls(true)
                .intercept(clientMetricsInterceptor);

        // Because the interceptor sits on the channel, every call made through any stub built on
        // it is counted and timed.
        return nettyChannelBuilder.build();
    }
}
