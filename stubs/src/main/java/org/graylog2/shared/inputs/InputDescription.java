// Stand-in for the host server's description of a registered input type: only the members this project calls.
package org.graylog2.shared.inputs;

import java.util.Map;

/**
 * Name, flags and requested configuration of an input type. The requested configuration maps each field name to
 * its description (type, human_name, default_value, attributes such as "is_password", ...).
 */
public class InputDescription {
    private final String name;
    private final boolean exclusive;
    private final String linkToDocs;
    private final boolean forwarderCompatible;
    private final Map<String, Map<String, Object>> requestedConfiguration;

    public InputDescription(String name, boolean exclusive, String linkToDocs, boolean forwarderCompatible,
                            Map<String, Map<String, Object>> requestedConfiguration) {
        this.name = name;
        this.exclusive = exclusive;
        this.linkToDocs = linkToDocs;
        this.forwarderCompatible = forwarderCompatible;
        this.requestedConfiguration = requestedConfiguration;
    }

    public String getName() {
        return name;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public String getLinkToDocs() {
        return linkToDocs;
    }

    public boolean isForwarderCompatible() {
        return forwarderCompatible;
    }

    public Map<String, Map<String, Object>> getRequestedConfiguration() {
        return requestedConfiguration;
    }
}
