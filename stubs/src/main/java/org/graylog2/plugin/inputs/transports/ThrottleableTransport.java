// Stand-in for the host server's throttle-aware transport type: its configuration adds the throttling switch.
package org.graylog2.plugin.inputs.transports;

import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.configuration.fields.BooleanField;

public interface ThrottleableTransport extends Transport {
    String CK_THROTTLING_ALLOWED = "throttling_allowed";

    class Config implements Transport.Config {
        @Override
        public ConfigurationRequest getRequestedConfiguration() {
            final ConfigurationRequest request = new ConfigurationRequest();
            request.addField(new BooleanField(CK_THROTTLING_ALLOWED, "Allow throttling this input", false,
                    "If enabled, no new messages will be read from this input until the node catches up with its message load."));
            return request;
        }
    }
}
