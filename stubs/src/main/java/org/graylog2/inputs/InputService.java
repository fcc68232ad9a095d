// Stand-in for the host server's input store: the inputs set in the configuration ("raw_tcp_inputs").
package org.graylog2.inputs;

import com.google.common.base.Splitter;
import com.google.common.hash.Hashing;
import com.google.common.net.HostAndPort;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

public class InputService {
    private final List<Input> inputs;

    /** A comma-separated list of host:port; each becomes one raw-text TCP input with an id made from its address (in the form of a MongoDB object id, as the server's forwarder inputs have). */
    @Inject
    public InputService(@Named("raw_tcp_inputs") String rawTcpInputs) {
        this.inputs = Splitter.on(',').trimResults().omitEmptyStrings().splitToStream(rawTcpInputs)
                .map(address -> new Input(Hashing.sha256().hashString(address, StandardCharsets.UTF_8).toString().substring(0, 24),
                        "Raw TCP " + address, HostAndPort.fromString(address)))
                .collect(Collectors.toList());
    }

    public List<Input> all() {
        return inputs;
    }
}
