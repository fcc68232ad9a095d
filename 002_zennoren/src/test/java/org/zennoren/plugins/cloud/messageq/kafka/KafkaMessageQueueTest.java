/*
 * Tests the Kafka message journal from unit level up to full server starts. A mock producer feeds
 * KafkaMessageQueueWriter, and its sent payloads are replayed into a mock consumer that
 * KafkaMessageQueueReader gets through its consumer factory. KafkaMessageQueueAcknowledger then
 * commits offsets back through that reader. Other tests cover send failures, a preflight check
 * that needs a topic, Guice bindings that depend on the journal mode, and a real start against an
 * embedded broker with a TLS listener and a plaintext one.
 */
package org.zennoren.plugins.cloud.messageq.kafka;

import com.codahale.metrics.MetricRegistry;
import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.graylog2.bootstrap.preflight.PreflightCheckException;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.messageq.MessageQueueException;
import org.graylog2.shared.messageq.MessageQueueWriter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KafkaMessageQueueTest {
    /**
     * Partition 0 of the same topic the configuration names, so the rebalance, beginning offsets,
     * records and committed-offset lookup all refer to one partition.
     */
    private static final TopicPartition PARTITION = new TopicPartition("journal", 0);

    /**
     * JadConfig.process copies the map into the bean's annotated fields and runs its validators,
     * so a missing or invalid setting fails here rather than later in the test.
     */
    private static KafkaMessageQueueConfiguration config(Map<String, String> settings) throws Exception {
        final KafkaMessageQueueConfiguration config = new KafkaMessageQueueConfiguration();
        new JadConfig(new InMemoryRepository(settings), config).process();
        return config;
    }

    @Test
    void writtenMessagesAreReadBackAndAcknowledgedUpToTheHighestOffset() throws Exception {
        // The manual auth mechanism with TLS turned off keeps the client properties free of SASL
        // and SSL settings; only the topic is checked in this test.
        final KafkaMessageQueueConfiguration config = config(Map.of("message_journal_kafka_topic", "journal", "message_journal_kafka_auth_mechanism", "manual", "message_journal_kafka_enable_tls", "false"));
        final MetricRegistry metrics = new MetricRegistry();
        // With autoComplete set to true, every send completes at once, and history() keeps the
        // records in send order, which is why index 0 and 1 are m1 and m2.
        final MockProducer<String, byte[]> producer = new MockProducer<>(true, new StringSerializer(), new ByteArraySerializer());
        new KafkaMessageQueueWriter(producer, config, new MessageQueueWriter.Metrics.Provider(metrics).get())
                .write(List.of(new RawMessage("m1".getBytes(StandardCharsets.UTF_8)), new RawMessage("m2".getBytes(StandardCharsets.UTF_8))));
        assertEquals(2, producer.history().size());
        assertEquals("journal", producer.history().get(0).topic());
        assertEquals(2, metrics.meter("org.graylog2.shared.journal.writtenMessages").getCount());

        final MockConsumer<String, byte[]> consumer = new MockConsumer<>(OffsetResetStrategy.EARLIEST);
        // The reader builds its consumer through this factory; the anonymous factory checks the
        // consumer group id it is given and returns the mock instead of a real client.
        final KafkaMessageQueueReader reader = new KafkaMessageQueueReader(new KafkaConsumerFactory() {
            @Override
            public Consumer<String, byte[]> createConsumer(Properties properties) {
                assertEquals("message-journal", properties.get("group.id"));
                return consumer;
            }
        }, config);
        // The reader is started before the partition is assigned and records are added, so by then
        // the consumer it asked the factory for is this mock.
        reader.startAsync().awaitRunning();
        consumer.rebalance(List.of(PARTITION));
        // With the EARLIEST reset strategy the mock consumer needs a beginning offset to find a
        // position for the newly assigned partition; 0 matches the first record below.
        consumer.updateBeginningOffsets(Map.of(PARTITION, 0L));
        for (int i = 0; i < 2; i++) {
            // Offsets 0 and 1 carry the exact payload bytes the writer produced, with a null key,
            // so the round trip checks the bytes and not just the record count.
            consumer.addRecord(new ConsumerRecord<>("journal", 0, i, null, producer.history().get(i).value()));
        }
        final List<KafkaMessageQueueReader.Entry> entries = reader.read(Duration.ofMillis(10));
        assertArrayEquals("m2".getBytes(StandardCharsets.UTF_8), entries.get(1).message().getPayload());

        new KafkaMessageQueueAcknowledger(reader).acknowledge(List.copyOf(entries));
        // Kafka commits the next offset to read, so after the highest offset 1 is acknowledged the
        // committed value is 1 + 1 = 2.
        assertEquals(2, consumer.committed(java.util.Set.of(PARTITION)).get(PARTITION).offset());
    }

    @Test
    void aFailedSendIsReportedAndCountedAndAMissingTopicFailsThePreflightCheck() throws Exception {
        final KafkaMessageQueueConfiguration config = config(Map.of("message_journal_kafka_topic", "journal", "message_journal_kafka_auth_mechanism", "manual", "message_journal_kafka_enable_tls", "false"));
        final MetricRegistry metrics = new MetricRegistry();
        // autoComplete is false, so sends stay pending; the overridden flush fails the oldest
        // pending send with a TimeoutException, and the writer sees that failure while it flushes.
        final MockProducer<String, byte[]> producer = new MockProducer<>(false, new StringSerializer(), new ByteArraySerializer()) {
            @Override
            public synchronized void flush() {
                errorNext(new org.apache.kafka.common.errors.TimeoutException("broker away"));
            }
        };
        final KafkaMessageQueueWriter writer = new KafkaMessageQueueWriter(producer, config, new MessageQueueWriter.Metrics.Provider(metrics).get());
        assertThrows(MessageQueueException.class, () -> writer.write(List.of(new RawMessage(new byte[]{1}))));
        // One message in a failed write adds exactly one to the failed-attempts meter.
        assertEquals(1, metrics.meter("org.graylog2.shared.journal.failedWriteAttempts").getCount());

        final PreflightCheckException noTopic = assertThrows(PreflightCheckException.class,
                () -> new KafkaMessageQueuePreflightCheck(config(Map.of("message_journal_kafka_auth_mechanism", "manual", "message_journal_kafka_enable_tls", "false"))).runCheck());
        assertTrue(noTopic.getMessage().contains("message_journal_kafka_topic"));
    }

    /**
     * Builds the Guice elements of the cloud module and the cloud preflight module without
     * creating an injector. It counts linked bindings whose target class is
     * KafkaMessageQueueWriter and returns true only when there are exactly two.
     */
    private static boolean bindsKafkaJournal(String journalMode) throws Exception {
        final org.graylog2.Configuration configuration = new org.graylog2.Configuration();
        new JadConfig(new InMemoryRepository(Map.of("root_password_sha2", "x", "message_journal_mode", journalMode)), configuration).process();
        return com.google.inject.spi.Elements.getElements(new org.zennoren.plugins.cloud.GraylogCloudModule(configuration),
                        new org.zennoren.plugins.cloud.CloudPreflightCheckModule(configuration)).stream()
                .filter(e -> e instanceof com.google.inject.spi.LinkedKeyBinding<?> b && b.getLinkedKey().getTypeLiteral().getRawType() == KafkaMessageQueueWriter.class)
                .count() == 2;
    }

    @Test
    void theKafkaJournalIsBoundOnlyInJournalModeKafka() throws Exception {
        // The kafka mode must produce both bindings to the Kafka writer, and the disk mode must
        // not produce that pair.
        assertTrue(bindsKafkaJournal("kafka"));
        assertFalse(bindsKafkaJournal("disk"));
    }

    @Test
    void theCloudStartStopsWithTheMessageOfAFailingPreflightCheck() throws Exception {
        final java.nio.file.Path config = java.nio.file.Files.createTempFile("cloud", ".conf");
        // The file sets the kafka journal mode but gives no topic, so a full server start must
        // stop with the preflight check's message, compared in full.
        java.nio.file.Files.writeString(config, "root_password_sha2 = x\nmessage_journal_mode = kafka\nmessage_journal_kafka_auth_mechanism = manual\n");
        final PreflightCheckException noTopic = assertThrows(PreflightCheckException.class,
                () -> org.graylog2.commands.Server.start(config.toString(), java.util.Set.of(new org.zennoren.plugins.cloud.GraylogCloudPlugin())));
        assertEquals("message_journal_kafka_topic must be set for message_journal_mode kafka", noTopic.getMessage());
    }

    @Test
    void withTlsOnTheCloudStartPassesPreflightAgainstATlsBrokerAndCannotReachAPlaintextOne() throws Exception {
        // The embedded broker offers both a plain address and a TLS address, as used below; the
        // admin client connects to the plain one to create a topic named journal with one
        // partition and a replication factor of one.
        try (org.zennoren.plugins.storage.EmbeddedKafka kafka = new org.zennoren.plugins.storage.EmbeddedKafka(true);
             org.apache.kafka.clients.admin.Admin admin = org.apache.kafka.clients.admin.Admin.create(Map.of("bootstrap.servers", kafka.bootstrapServers()))) {
            admin.createTopics(List.of(new org.apache.kafka.clients.admin.NewTopic("journal", 1, (short) 1))).all().get();
            final java.nio.file.Path config = java.nio.file.Files.createTempFile("cloud", ".conf");
            // the cloud run: its example configuration and plugins, with free ports and the Kafka journal (TLS on by default)
            final java.util.Set<org.graylog2.plugin.Plugin> plugins = java.util.Set.of(new org.zennoren.plugins.enterprise.EnterprisePlugin(), new org.zennoren.plugins.cloud.GraylogCloudPlugin());
            // The settings take the cloud.conf file one directory above the working directory,
            // then append free ports, a new data directory and the journal settings. The custom
            // properties point the truststore at the embedded broker's keystore and set the client
            // timeouts to 5000 ms each.
            final String settings = java.nio.file.Files.readString(java.nio.file.Path.of("../cloud.conf")) + "\nhttp_bind_address = 127.0.0.1:" + org.zennoren.testing.TestHost.freePort()
                    + "\nforwarder_message_transmission_port = " + org.zennoren.testing.TestHost.freePort() + "\nforwarder_configuration_port = " + org.zennoren.testing.TestHost.freePort()
                    + "\ndata_dir = " + java.nio.file.Files.createTempDirectory("cloud") + "\nmessage_journal_mode = kafka\nmessage_journal_kafka_auth_mechanism = manual\nmessage_journal_kafka_topic = journal\n"
                    + "message_journal_kafka_custom_properties = ssl.truststore.location=" + kafka.keystore() + ",ssl.truststore.password=changeit,default.api.timeout.ms=5000,request.timeout.ms=5000\n";

            // First run: TLS is on but the brokers point at the plaintext listener, so the
            // preflight check cannot reach them and fails with a message that includes those
            // addresses.
            java.nio.file.Files.writeString(config, settings + "message_journal_kafka_bootstrap_servers = " + kafka.bootstrapServers() + "\n");
            final PreflightCheckException plaintext = assertThrows(PreflightCheckException.class, () -> org.graylog2.commands.Server.start(config.toString(), plugins));
            assertEquals("Unable to reach the Kafka journal brokers " + kafka.bootstrapServers(), plaintext.getMessage());

            // Second run: the same settings with the TLS listener, where the start must finish
            // without throwing.
            java.nio.file.Files.writeString(config, settings + "message_journal_kafka_bootstrap_servers = " + kafka.tlsBootstrapServers() + "\n");
            org.graylog2.commands.Server.start(config.toString(), plugins);
        }
    }
}
