// Stand-in for the host server's input factory: the registry of input types (type name -> description) that the
// host and the plugin modules register in a Guice map.
package org.graylog2.shared.inputs;

import java.util.Map;

import javax.inject.Inject;

public class MessageInputFactory {
    private final Map<String, InputDescription> availableInputs;

    @Inject
    public MessageInputFactory(Map<String, InputDescription> availableInputs) {
        this.availableInputs = availableInputs;
    }

    public Map<String, InputDescription> getAvailableInputs() {
        return availableInputs;
    }
}
