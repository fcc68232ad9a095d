// Stand-in for the host server's stored input definition: a raw-text TCP input with its bind address.
package org.graylog2.inputs;

import com.google.common.net.HostAndPort;

public class Input {
    private final String id;
    private final String title;
    private final HostAndPort bindAddress;

    public Input(String id, String title, HostAndPort bindAddress) {
        this.id = id;
        this.title = title;
        this.bindAddress = bindAddress;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public HostAndPort getBindAddress() {
        return bindAddress;
    }
}
