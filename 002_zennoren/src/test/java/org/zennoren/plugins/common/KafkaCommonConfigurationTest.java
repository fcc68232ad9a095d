/*
 * Checks how the shared Kafka configuration turns settings into Kafka client Properties: security
 * protocol, SASL mechanism, TLS versions, bootstrap servers, compression, consumer auto-commit and
 * free-form custom properties. It also checks that unsupported or malformed values are refused.
 * Each case loads a fresh archiver command configuration through the config helper.
 */
package org.zennoren.plugins.common;

import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.ParameterException;
import com.github.joschi.jadconfig.guice.NamedConfigParametersModule;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;
import com.google.inject.Guice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.graylog2.configuration.TLSProtocolsConfiguration;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.storage.archiver.kafka.KafkaArchiverCommandConfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KafkaCommonConfigurationTest {
    /**
     * Takes flat key/value pairs on top of a default topic of archive, which a later pair can
     * override. An odd number of arguments makes settings[i + 1] throw
     * ArrayIndexOutOfBoundsException. The TLS protocol bean is loaded next to the configuration,
     * and a Guice injector is built from the named parameters of both; the injector is not kept.
     */
    private static KafkaCommonConfiguration config(String... settings) throws Exception {
        final Map<String, String> values = new HashMap<>(Map.of("kafka_topic", "archive"));
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        final KafkaArchiverCommandConfiguration config = new KafkaArchiverCommandConfiguration();
        final List<Object> beans = List.of(config, new TLSProtocolsConfiguration());
        new JadConfig(new InMemoryRepository(values), beans.toArray()).process();
        Guice.createInjector(new NamedConfigParametersModule(beans, true));
        return config;
    }

    @Test
    void authMechanismTlsAndCustomPropertiesShapeTheClientProperties() throws Exception {
        // With no auth mechanism set, the defaults give SASL over SSL with the AWS_MSK_IAM
        // mechanism, gzip compression and the bootstrap value shown.
        final Properties iam = config().builderWithProducer().build();
        assertEquals("SASL_SSL", iam.get("security.protocol"));
        assertEquals("AWS_MSK_IAM", iam.get("sasl.mechanism"));
        // The order of the two TLS versions is not fixed, so both orders are accepted.
        assertTrue(List.of("TLSv1.2,TLSv1.3", "TLSv1.3,TLSv1.2").contains(iam.get("ssl.enabled.protocols")));
        assertEquals(":9092", iam.get("bootstrap.servers"));
        assertEquals("gzip", iam.get("compression.type"));

        // The manual mechanism with TLS left at its default gives plain SSL, and the given
        // bootstrap servers pass through unchanged.
        final Properties tls = config("kafka_auth_mechanism", "manual", "kafka_bootstrap_servers", "127.0.0.1:9093").builder().build();
        assertEquals("SSL", tls.get("security.protocol"));
        assertEquals("127.0.0.1:9093", tls.get("bootstrap.servers"));

        final Properties plain = config("kafka_auth_mechanism", "manual", "kafka_enable_tls", "false",
                "kafka_custom_properties", "acks=all, max.poll.records = 5").builderWithConsumer().build();
        assertEquals("PLAINTEXT", plain.get("security.protocol"));
        assertFalse(plain.containsKey("ssl.enabled.protocols"));
        assertEquals("false", plain.get("enable.auto.commit"));
        assertEquals("all", plain.get("acks"));
        assertEquals("5", plain.get("max.poll.records"));
    }

    @Test
    void unsupportedSettingsAreRefused() throws Exception {
        // An unknown auth mechanism is refused as soon as builder() is called, before build().
        assertThrows(IllegalArgumentException.class, () -> config("kafka_auth_mechanism", "kerberos").builder());
        final IllegalArgumentException malformed = assertThrows(IllegalArgumentException.class,
                () -> config("kafka_auth_mechanism", "manual", "kafka_custom_properties", "max.poll.records").builder().build());
        assertTrue(malformed.getMessage().contains("kafka_custom_properties"));
        final KafkaArchiverCommandConfiguration noTopic = new KafkaArchiverCommandConfiguration();
        // With an empty repository the topic is missing, so JadConfig itself rejects the bean.
        assertThrows(ParameterException.class, () -> new JadConfig(new InMemoryRepository(Map.of()), noTopic).process());
    }
}
