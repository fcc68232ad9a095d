/*
 * Holds the injected bind address and opens a Prometheus HTTPServer on its host and port.
 */
package org.zennoren.plugins.common.metrics;

import com.google.common.net.HostAndPort;

import io.prometheus.client.exporter.HTTPServer;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Creates the Prometheus HTTPServer on the configured bind address.
 */
public class PrometheusHttpServerFactory {
    @Nullable
    private HostAndPort bindAddress;

    @Inject
    public PrometheusHttpServerFactory(@Named("prometheus_exporting_tcp_bind_address") @Nullable HostAndPort bindAddress) {
        this.bindAddress = bindAddress;
    }

    /**
     * Requires a non-null address that carries a port; Guava's getPort throws
     * IllegalStateException otherwise. The config converter always adds a default port.
     */
    public HTTPServer create() throws IOException {
        return new HTTPServer(bindAddress.getHost(), bindAddress.getPort());
    }

    @Nullable
    public HostAndPort getBindAddress() {
        return bindAddress;
    }
}
