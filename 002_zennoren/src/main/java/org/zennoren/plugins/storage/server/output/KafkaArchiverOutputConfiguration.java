/*
 * Config bean bound from the instant_archiving_kafka_* settings that implements the getters of the
 * shared Kafka configuration type for the archiving producer. The topic has no default, so
 * getKafkaTopic is empty until the setting is given. The other settings fall back to the defaults
 * on their fields.
 */
package org.zennoren.plugins.storage.server.output;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.validators.StringNotBlankValidator;

import java.util.Optional;

import org.zennoren.plugins.common.KafkaCommonConfiguration;
import org.graylog2.plugin.PluginConfigBean;

/**
 * Kafka settings of the server's archiving output, the producer side of the archiver's topic.
 */
public class KafkaArchiverOutputConfiguration extends KafkaCommonConfiguration implements PluginConfigBean {
    /**
     * Has no default, and the validator rejects a blank value. When the setting is absent the
     * field stays null, and getKafkaTopic returns Optional.empty().
     */
    @Parameter(value = "instant_archiving_kafka_topic", validators = StringNotBlankValidator.class)
    private String kafkaTopic;

    @Parameter(value = "instant_archiving_kafka_custom_properties")
    private String kafkaCustomProperties = "";

    /**
     * The default has an empty host part and port 9092.
     */
    @Parameter(value = "instant_archiving_kafka_bootstrap_servers")
    private String kafkaBootstrapServers = ":9092";

    @Parameter(value = "instant_archiving_kafka_enable_tls")
    private boolean tlsEnabled = true;

    /**
     * Defaults to aws-iam; the validator rejects a blank value.
     */
    @Parameter(value = "instant_archiving_kafka_auth_mechanism", validators = StringNotBlankValidator.class)
    private String kafkaAuthMechanism = "aws-iam";

    /** 0 retries the preflight write forever. */
    @Parameter(value = "instant_archiving_kafka_probe_attempts")
    private int probeAttempts = 0;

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

    public int getProbeAttempts() {
        return probeAttempts;
    }
}
