// Stand-in for the host server's codec: turns an input's raw message into a message.
package org.graylog2.plugin.inputs.codecs;

import javax.annotation.Nullable;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.configuration.Configuration;
import org.graylog2.plugin.configuration.ConfigurationRequest;
import org.graylog2.plugin.journal.RawMessage;

public interface Codec {
    @Nullable
    Message decode(RawMessage rawMessage);

    interface Factory<C extends Codec> {
        C create(Configuration configuration);

        Config getConfig();
    }

    interface Config {
        default ConfigurationRequest getRequestedConfiguration() {
            return new ConfigurationRequest();
        }
    }
}
