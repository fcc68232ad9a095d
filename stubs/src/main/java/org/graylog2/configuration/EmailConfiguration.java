// Stand-in for the host server's outgoing e-mail (SMTP) settings: only the members this project calls.
package org.graylog2.configuration;

import com.github.joschi.jadconfig.Parameter;

public class EmailConfiguration {
    @Parameter("transport_email_enabled")
    private boolean enabled = false;
    @Parameter("transport_email_hostname")
    private String hostname = "127.0.0.1";
    @Parameter("transport_email_port")
    private int port = 25;
    @Parameter("transport_email_from_email")
    private String fromEmail = "graylog@example.com";

    public boolean isEnabled() {
        return enabled;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getFromEmail() {
        return fromEmail;
    }
}
