/*
 * Base for plugin config beans that turn abstract Kafka settings into a java.util.Properties for
 * Kafka clients. The inner Builder is non-static, so it reads the enclosing bean's getters and
 * injected TLS configuration. Its constructor seeds auth and bootstrap entries, producer or
 * consumer defaults may be layered on, put/putAll add caller values, and build() merges custom
 * properties last. A Builder must therefore be created only after injection has filled
 * tlsProtocolsConfiguration.
 */
package org.zennoren.plugins.common;

import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.inject.Inject;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.security.auth.SecurityProtocol;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaCustomProperties;
import org.graylog2.configuration.TLSProtocolsConfiguration;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.shared.utilities.StringUtils;

public abstract class KafkaCommonConfiguration implements PluginConfigBean {

    @Inject
    private TLSProtocolsConfiguration tlsProtocolsConfiguration;

    public abstract Optional<String> getKafkaTopic();

    public abstract String getKafkaCustomProperties();

    public abstract String getKafkaBootstrapServers();

    public abstract boolean getKafkaEnableTls();

    public abstract String getKafkaAuthMechanism();

    /**
     * Examples: "manual" with TLS on gives ssl.enabled.protocols plus security.protocol SSL.
     * "manual" with TLS off gives only PLAINTEXT. "aws-iam" always gives SASL_SSL with the IAM
     * login module and callback handler, whatever the TLS flag. Any other value throws
     * IllegalArgumentException, and a null mechanism throws NullPointerException from the switch.
     */
    private Properties getAuthProperties() {
        Properties authProperties = new Properties();

        if (getKafkaEnableTls()) {
            // Joins the enabled protocols into a comma list, e.g. TLSv1.2 and TLSv1.3 become
            // "TLSv1.2,TLSv1.3".
            authProperties.put("ssl.enabled.protocols", String.join(",", tlsProtocolsConfiguration.getEnabledTlsProtocols()));
        }

        switch (getKafkaAuthMechanism()) {
            case "aws-iam":
                authProperties.put("security.protocol", SecurityProtocol.SASL_SSL.name);
                authProperties.put("sasl.mechanism", "AWS_MSK_IAM");
                authProperties.put("sasl.jaas.config", "software.amazon.msk.auth.iam.IAMLoginModule required;");
                authProperties.put("sasl.client.callback.handler.class", "software.amazon.msk.auth.iam.IAMClientCallbackHandler");
                break;
            case "manual":
                authProperties.put("security.protocol", getKafkaEnableTls() ? SecurityProtocol.SSL.name : SecurityProtocol.PLAINTEXT.name);
                break;
            default:
                throw new IllegalArgumentException(StringUtils.f("Unsupported Kafka auth mechanism: %s", getKafkaAuthMechanism()));
        }

        return authProperties;
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * Producer-tuned builder; producer defaults can only be added through this method, since
     * addProducerDefaults is private.
     */
    public Builder builderWithProducer() {
        return new Builder().addProducerDefaults();
    }

    public Builder builderWithConsumer() {
        return new Builder().addConsumerDefaults();
    }

    /**
     * Accumulates entries in one Properties; a later put of the same key replaces an earlier one.
     */
    public class Builder {
        private final Properties config = new Properties();

        /**
         * The constructor calls getAuthProperties, so an unsupported auth mechanism fails here.
         * Properties rejects null values, so a null bootstrap server string throws
         * NullPointerException.
         */
        public Builder() {
            config.putAll(getAuthProperties());
            config.put("bootstrap.servers", getKafkaBootstrapServers());
        }

        public Builder put(Object key, Object value) {
            this.config.put(key, value);
            return this;
        }

        public Builder putAll(Map<?, ?> map) {
            this.config.putAll(map);
            return this;
        }

        /**
         * These defaults can be overridden afterwards by put/putAll or by custom properties in
         * build().
         */
        private Builder addProducerDefaults() {
            config.put(ProducerConfig.ACKS_CONFIG, "1");
            // 2 * 1024 * 1024 = 2097152 bytes per batch.
            config.put(ProducerConfig.BATCH_SIZE_CONFIG, 2 * 1024 * 1024); // 2MiB
            config.put(ProducerConfig.DELIVERY_TIMEOUT_MS_CONFIG, Integer.MAX_VALUE);
            config.put(ProducerConfig.LINGER_MS_CONFIG, 0);
            config.put(ProducerConfig.COMPRESSION_TYPE_CONFIG, "gzip");
            config.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, Long.MAX_VALUE); // block until metadata is available
            config.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringSerializer");
            config.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.ByteArraySerializer");
            // Retry and reconnect settings in case of Kafka issues
            config.put(ProducerConfig.RECONNECT_BACKOFF_MS_CONFIG, 1000); // 1 second
            config.put(ProducerConfig.RETRY_BACKOFF_MS_CONFIG, 1000); // 1 second
            return this;
        }

        /**
         * Returns the builder's own Properties instance, not a copy. Calling build() again
         * re-merges the custom properties into the same object.
         */
        public Properties build() {
            // applied last so that custom properties override the defaults set before
            config.putAll(KafkaCustomProperties.fromConfig("kafka_custom_properties", getKafkaCustomProperties()));
            return config;
        }

        /**
         * With auto commit off, the consuming code must commit offsets itself. "earliest" makes a
         * group with no committed offset start from the oldest retained record.
         */
        public Builder addConsumerDefaults() {
            config.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
            config.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, "30000");
            config.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
            config.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.ByteArrayDeserializer");
            config.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
            return this;
        }
    }

}
