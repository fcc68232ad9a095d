/*
 * Config bean for the Prometheus exporter: an enable flag plus a host:port bind address parsed by
 * a converter that fills in a default port. The @ValidatorMethod checks that the bind host is a
 * literal IP or resolves by name.
 */
package org.zennoren.plugins.common.metrics;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.ValidationException;
import com.github.joschi.jadconfig.ValidatorMethod;
import com.github.joschi.jadconfig.guava.converters.HostAndPortConverter;
import com.google.common.net.HostAndPort;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.graylog2.configuration.PathConfiguration;
import org.graylog2.plugin.PluginConfigBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrometheusExportConfiguration extends PathConfiguration implements PluginConfigBean {
    private static final Logger log = LoggerFactory.getLogger(PrometheusExportConfiguration.class);
    /**
     * Used both in the field default and by the converter, so a bare host gets port 9001.
     */
    public static int DEFAULT_PROMETHEUS_EXPORT_PORT = 9001;

    @Parameter(value = "prometheus_exporting_enabled", required = true)
    private boolean prometheusExportingEnabled = false;

    @Parameter(value = "prometheus_exporting_tcp_bind_address", converter = CustomHostAndPortConverter.class)
    private HostAndPort prometheusExportingBindAddress =
            HostAndPort.fromParts("127.0.0.1", DEFAULT_PROMETHEUS_EXPORT_PORT);

    public HostAndPort getPrometheusExportingBindAddress() {
        return prometheusExportingBindAddress;
    }

    @ValidatorMethod
    public void validateHttpBindAddress() throws ValidationException {
        if (getPrometheusExportingBindAddress() == null) {
            return;
        }

        try {
            final String host = getPrometheusExportingBindAddress().getHost();
            if (!InetAddresses.isInetAddress(host)) {
                InetAddress.getByName(host);
            }

        } catch (IllegalArgumentException | UnknownHostException e) {
            throw new ValidationException(e);
        }
    }

    public static class CustomHostAndPortConverter extends HostAndPortConverter {
        @Override
        public HostAndPort convertFrom(String value) {
            return super.convertFrom(value)
                    .requireBracketsForIPv6()
                    .withDefaultPort(DEFAULT_PROMETHEUS_EXPORT_PORT);
        }
    }
}
