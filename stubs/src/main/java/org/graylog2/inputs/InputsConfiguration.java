// Stand-in for the host server's stored inputs, set in the configuration file instead.
package org.graylog2.inputs;

import com.github.joschi.jadconfig.Parameter;

public class InputsConfiguration {
    @Parameter("raw_tcp_inputs")
    private String rawTcpInputs = "";
}
