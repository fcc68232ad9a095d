/*
 * Tests the Kafka output that archives messages. The first test checks that the host injects
 * ArchiverMessageOutput as the default output. It then drives a new output with a MockProducer
 * against two configs for stream s1, one enabled and one disabled, and decodes the single record's
 * headers and value. The second test runs a whole host against an embedded Kafka, sends two raw
 * TCP messages, and reads them back from the topic with a consumer.
 */
package org.zennoren.plugins.storage.server.output;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;
import com.google.inject.Key;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.graylog2.Configuration;
import org.graylog2.outputs.DefaultMessageOutput;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.outputs.MessageOutput;
import org.graylog2.streams.StreamRouter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.storage.EmbeddedKafka;
import org.zennoren.plugins.storage.server.InstantArchivingModule;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfiguration;
import org.zennoren.plugins.storage.server.rest.InstantArchivingConfigurationService;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/** The archiving output as the server's default output, with kafka-clients' MockProducer for Kafka. */
class ArchiverMessageOutputTest {
    @Test
    void sendsMessagesOfArchivedStreamsWithTheArchiveHeaders() throws Exception {
        final Map<String, String> settings = Map.of("instant_archiving_s3_bucket", "archives", "instant_archiving_kafka_topic", "archive",
                "instant_archiving_kafka_auth_mechanism", "manual", "instant_archiving_kafka_enable_tls", "false",
                "data_dir", Files.createTempDirectory("ia").toString());
        final Configuration configuration = new Configuration();
        new JadConfig(new InMemoryRepository(Map.of("root_password_sha2", "x", "data_dir", settings.get("data_dir"))), configuration).process();
        final TestHost host = TestHost.start(settings, new InstantArchivingModule(configuration, true));
        // The default output is bound under the DefaultMessageOutput annotation. Stopping it
        // leaves the rest of the test with only the output built below.
        final MessageOutput defaultOutput = host.injector.getInstance(Key.get(MessageOutput.class, DefaultMessageOutput.class));
        assertInstanceOf(ArchiverMessageOutput.class, defaultOutput);
        defaultOutput.stop();

        // "web" is enabled and "off" is disabled, both for s1. With one record expected, the
        // disabled config produces none.
        final InstantArchivingConfiguration web = host.get(InstantArchivingConfigurationService.class)
                .save(new InstantArchivingConfiguration(null, "web", true, Set.of("s1"), null));
        host.get(InstantArchivingConfigurationService.class).save(new InstantArchivingConfiguration(null, "off", false, Set.of("s1"), null));
        // With autoComplete true, each send completes at once, and history() keeps every record in
        // order.
        final MockProducer<String, byte[]> producer = new MockProducer<>(true, new StringSerializer(), new ByteArraySerializer());
        final ObjectMapper mapper = host.get(ObjectMapper.class);
        final ArchiverMessageOutput output = new ArchiverMessageOutput("archive", producer, host.get(EnabledArchivingConfigService.class), mapper);

        // 1767262500000 ms in UTC is expected back as the message-timestamp header, written as
        // decimal milliseconds.
        final Message archived = new Message("hello", "web-1", new DateTime(1767262500000L, DateTimeZone.UTC));
        archived.addField("streams", List.of("s1", "s2"));
        final Message other = new Message("bye", "web-1", new DateTime(1767262500000L, DateTimeZone.UTC));
        // "other" is only in s3, which no config archives, so it adds no record.
        other.addField("streams", List.of("s3"));
        output.write(List.of(archived, other));

        assertEquals(1, producer.history().size());
        final ProducerRecord<String, byte[]> record = producer.history().get(0);
        assertEquals("web", header(record.headers(), "archive-name"));
        assertEquals(web.id(), header(record.headers(), "archive-config-id"));
        assertEquals(archived.getId(), header(record.headers(), "message-id"));
        assertEquals("s1,s2", header(record.headers(), "stream-ids"));
        assertEquals("1767262500000", header(record.headers(), "message-timestamp"));
        // The value is the message as IndexDocument JSON. toMessage() must give back both the text
        // and the original message id.
        final Message restored = mapper.readValue(record.value(), IndexDocument.class).toMessage();
        assertEquals("hello", restored.getMessage());
        assertEquals(archived.getId(), restored.getId());
    }

    @Test
    void withInstantArchivingOnTheMessagesOfArchivedStreamsReachKafka() throws Exception {
        try (EmbeddedKafka kafka = new EmbeddedKafka()) {
            final String dataDir = Files.createTempDirectory("ia").toString();
            final Configuration configuration = new Configuration();
            new JadConfig(new InMemoryRepository(Map.of("root_password_sha2", "x", "data_dir", dataDir)), configuration).process();
            final TestHost host = TestHost.start(Map.of("instant_archiving_s3_bucket", "archives", "instant_archiving_kafka_topic", "archive",
                    "instant_archiving_kafka_auth_mechanism", "manual", "instant_archiving_kafka_enable_tls", "false",
                    "instant_archiving_kafka_bootstrap_servers", kafka.bootstrapServers(), "data_dir", dataDir),
                    new InstantArchivingModule(configuration, true));
            host.get(InstantArchivingConfigurationService.class)
                    .save(new InstantArchivingConfiguration(null, "all", true, Set.of(StreamRouter.DEFAULT_STREAM_ID), null));

            host.sendToRawTcpInput("first", "second");

            final Properties properties = new Properties();
            properties.put("bootstrap.servers", kafka.bootstrapServers());
            properties.put("group.id", "test");
            // With earliest, the new group "test" reads records written before it subscribed.
            properties.put("auto.offset.reset", "earliest");
            try (KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(properties, new StringDeserializer(), new ByteArrayDeserializer())) {
                consumer.subscribe(List.of("archive"));
                final ObjectMapper mapper = host.get(ObjectMapper.class);
                final List<String> archived = new ArrayList<>();
                // Polls for up to 500 ms at a time, at most 60 rounds (about 30 seconds), until
                // two records arrive. Each is recorded as "archive-name message".
                for (int i = 0; i < 60 && archived.size() < 2; i++) {
                    for (ConsumerRecord<String, byte[]> record : consumer.poll(Duration.ofMillis(500))) {
                        archived.add(header(record.headers(), "archive-name") + " " + mapper.readValue(record.value(), IndexDocument.class).toMessage().getMessage());
                    }
                }
                assertEquals(List.of("all first", "all second"), archived);
            }
        }
    }

    private static String header(Headers headers, String name) {
        // lastHeader returns the last header added under the name. A missing header makes it null,
        // so the test fails with an exception.
        return new String(headers.lastHeader(name).value(), StandardCharsets.UTF_8);
    }
}
