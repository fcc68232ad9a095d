/*
 * Holds the archiver's Kafka settings, read by JadConfig from named parameters and supplying the
 * topic, connection, TLS, auth and commit-interval values used by KafkaCommonConfiguration and the
 * archiver consumer. Optional parameters that are not set keep the field defaults shown.
 */
package org.zennoren.plugins.storage.archiver.kafka;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;

import java.time.Duration;
import java.util.Optional;

import org.zennoren.plugins.common.KafkaCommonConfiguration;
import org.graylog2.configuration.converters.JavaDurationConverter;

public class KafkaArchiverCommandConfiguration extends KafkaCommonConfiguration {
    /**
     * Required and checked as non-blank, yet returned as an Optional to match the base-class
     * getter; the consumer unwraps it with orElseThrow.
     */
    @Parameter(value = "kafka_topic", required = true, validators = StringNotBlankValidator.class)
    private String kafkaTopic;

    @Parameter(value = "kafka_custom_properties")
    private String kafkaCustomProperties = "";

    @Parameter(value = "kafka_bootstrap_servers")
    private String kafkaBootstrapServers = ":9092";

    @Parameter(value = "kafka_enable_tls")
    private boolean tlsEnabled = true;

    @Parameter(value = "kafka_auth_mechanism", validators = StringNotBlankValidator.class)
    private String kafkaAuthMechanism = "aws-iam";

    /**
     * Parsed from a duration string by JavaDurationConverter; it sets how often flushed data and
     * offsets are committed, five minutes by default.
     */
    @Parameter(value = "kafka_commit_interval", converter = JavaDurationConverter.class)
    private Duration kafkaCommitInterval = Duration.ofMinutes(5L);

    @Override
    public Optional<String> getKafkaTopic() {
        return Optional.ofNullable(kafkaTopic);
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

    public Duration getKafkaCommitInterval() {
        return kafkaCommitInterval;
    }
}
