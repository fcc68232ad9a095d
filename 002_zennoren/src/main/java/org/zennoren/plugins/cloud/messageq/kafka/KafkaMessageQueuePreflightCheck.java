/*
 * Stops server start-up unless the journal topic is configured and the brokers list it. It builds
 * an admin client from the same configuration the journal clients use, asks for topic names with a
 * 30-second limit, and turns every failure into a PreflightCheckException.
 */
package org.zennoren.plugins.cloud.messageq.kafka;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.kafka.clients.admin.Admin;
import org.graylog2.bootstrap.preflight.PreflightCheck;
import org.graylog2.bootstrap.preflight.PreflightCheckException;

/** Before the start: the journal topic is set and exists on the Kafka brokers. */
public class KafkaMessageQueuePreflightCheck implements PreflightCheck {
    private final KafkaMessageQueueConfiguration config;

    @Inject
    public KafkaMessageQueuePreflightCheck(KafkaMessageQueueConfiguration config) {
        this.config = config;
    }

    @Override
    public void runCheck() throws PreflightCheckException {
        // This is checked first, so a missing topic is reported without contacting any broker.
        final String topic = config.getKafkaTopic()
                .orElseThrow(() -> new PreflightCheckException("message_journal_kafka_topic must be set for message_journal_mode kafka"));
        final Set<String> topics;
        // try-with-resources closes the admin client whether or not listing succeeds.
        try (Admin admin = Admin.create(config.builder().build())) {
            topics = admin.listTopics().names().get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeouts and broker errors both end here, and the message names the configured
            // bootstrap servers.
            throw new PreflightCheckException("Unable to reach the Kafka journal brokers " + config.getKafkaBootstrapServers(), e);
        }
        if (!topics.contains(topic)) {
            throw new PreflightCheckException("The Kafka journal topic " + topic + " does not exist");
        }
    }
}
