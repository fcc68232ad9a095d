// Stand-in for the host server's TLS protocol settings bean: only the members this project calls.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.converters.StringSetConverter;

import java.util.Set;

public class TLSProtocolsConfiguration {
    @Parameter(value = "enabled_tls_protocols", converter = StringSetConverter.class)
    private Set<String> enabledTlsProtocols = Set.of("TLSv1.2", "TLSv1.3");

    public Set<String> getEnabledTlsProtocols() {
        return enabledTlsProtocols;
    }
}
