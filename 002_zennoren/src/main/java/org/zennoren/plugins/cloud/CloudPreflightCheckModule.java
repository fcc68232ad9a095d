/*
 * Guice module for the preflight check phase. When the message journal mode is "kafka", it wires
 * the Kafka queue writer and its metrics, registers the Kafka preflight check, and registers the
 * NullCodec.
 */
package org.zennoren.plugins.cloud;

import org.zennoren.plugins.cloud.messageq.kafka.KafkaMessageQueuePreflightCheck;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaMessageQueueWriter;
import org.graylog2.Configuration;
import org.graylog2.plugin.PreflightCheckModule;
import org.graylog2.plugin.inputs.codecs.NullCodec;
import org.graylog2.shared.messageq.MessageQueueWriter;

public class CloudPreflightCheckModule extends PreflightCheckModule {
    private final Configuration configuration;

    public CloudPreflightCheckModule(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // Only "kafka" has a case, so any other mode binds nothing here. A null mode makes the
        // string switch throw a NullPointerException.
        switch (configuration.getMessageJournalMode()) {
            case "kafka":
                bind(MessageQueueWriter.class).to(KafkaMessageQueueWriter.class);
                bind(MessageQueueWriter.Metrics.class).toProvider(MessageQueueWriter.Metrics.Provider.class);
                addPreflightCheck(KafkaMessageQueuePreflightCheck.class);
                addCodec("NullCodec", NullCodec.class);
                break;
        }
    }
}
