// Stand-in for the host server's codec that decodes nothing (for journals that carry finished messages).
package org.graylog2.plugin.inputs.codecs;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.journal.RawMessage;

public class NullCodec implements Codec {
    @Override
    public Message decode(RawMessage rawMessage) {
        return null;
    }

    @org.graylog2.plugin.inputs.annotations.FactoryClass
    public interface Factory extends Codec.Factory<NullCodec> {
        @Override
        NullCodec create(org.graylog2.plugin.configuration.Configuration configuration);

        @Override
        Config getConfig();
    }

    @org.graylog2.plugin.inputs.annotations.ConfigClass
    public static class Config implements Codec.Config {
    }
}
