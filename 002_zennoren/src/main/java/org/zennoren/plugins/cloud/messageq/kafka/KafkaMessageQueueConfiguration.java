/*
 * Supplies the common Kafka configuration's getters with values from the message_journal_kafka_*
 * settings, and adds the consumer group that the journal reader joins.
 */
package org.zennoren.plugins.cloud.messageq.kafka;

import com.github.joschi.jadconfig.Parameter;

import java.util.Optional;

import org.graylog2.plugin.PluginConfigBean;
import org.zennoren.plugins.common.KafkaCommonConfiguration;

/** Kafka settings of the message journal when message_journal_mode is "kafka". */
public class KafkaMessageQueueConfiguration extends KafkaCommonConfiguration implements PluginConfigBean {
    /**
     * No default, so an unset topic stays null until getKafkaTopic filters it.
     */
    @Parameter(value = "message_journal_kafka_topic")
    private String kafkaTopic;

    /**
     * Empty by default, so no extra client properties are given unless set.
     */
    @Parameter(value = "message_journal_kafka_custom_properties")
    private String kafkaCustomProperties = "";

    @Parameter(value = "message_journal_kafka_bootstrap_servers")
    private String kafkaBootstrapServers = ":9092";

    /**
     * TLS stays on unless the setting turns it off explicitly.
     */
    @Parameter(value = "message_journal_kafka_enable_tls")
    private boolean tlsEnabled = true;

    @Parameter(value = "message_journal_kafka_auth_mechanism")
    private String kafkaAuthMechanism = "aws-iam";

    /**
     * Readers that use the same group id share the topic's partitions between them.
     */
    @Parameter(value = "message_journal_kafka_consumer_group")
    private String consumerGroup = "message-journal";

    @Override
    public Optional<String> getKafkaTopic() {
        // Blank and unset both read as absent, so the preflight check and the writer fail on "   "
        // just as they do on no value.
        return Optional.ofNullable(kafkaTopic).filter(topic -> !topic.isBlank());
    }

    @Override
    public String getKafkaCustomProperties() {
        return kafkaCustomProperties;
    }

    @Override
    public String getKafkaBootstrapServers() {
        return kafkaBootstrapServers;
    }

    @Override
    public boolean getKafkaEnableTls() {
        return tlsEnabled;
    }

    @Override
    public String getKafkaAuthMechanism() {
        return kafkaAuthMechanism;
    }

    public String getConsumerGroup() {
        return consumerGroup;
    }
}
