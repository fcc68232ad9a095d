// Stand-in for the host server's node status: only the members this project calls.
package org.graylog2.plugin;

public class ServerStatus {
    public enum Capability {
        SERVER, MASTER, LOCALMODE, CLOUD, FORWARDER
    }
}
