/*
 * Reads records from one Kafka topic and passes each to an IcebergWriter, committing consumer
 * offsets only after the writer has been flushed. Guava's service lifecycle drives it: startUp
 * creates and subscribes the consumer, run loops on the service thread to poll, archive and
 * periodically commit, and shutDown closes the consumer and then the writer. The loop and the
 * rebalance listener share the consumer, the commit stopwatch and the committingBlocked flag; the
 * listener commits early when partitions are revoked. Poll and per-record failures are logged and
 * counted, while a failed commit ends the loop and the service.
 */
package org.zennoren.plugins.storage.archiver.kafka;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.AbstractExecutionThreadService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRebalanceListener;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaConsumerFactory;
import org.zennoren.plugins.common.KafkaCommonConfiguration;
import org.zennoren.plugins.storage.archiver.iceberg.IcebergWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ArchiverKafkaConsumer extends AbstractExecutionThreadService {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiverKafkaConsumer.class);

    private final KafkaConsumerFactory kafkaConsumerFactory;
    private final String kafkaTopic;
    private final IcebergWriter icebergWriter;
    private final MetricRegistry metricRegistry;
    private final Properties kafkaProperties;
    private Consumer<String, byte[]> consumer;
    /**
     * Measures time since the first record archived after the last commit; until archive() starts
     * it, elapsed reads zero, so an idle consumer never commits on the timer.
     */
    private Stopwatch commitStopwatch;
    private final Duration commitInterval;
    /**
     * Set once run() exits, so the rebalance listener stops flushing and committing after the loop
     * has ended.
     */
    private boolean committingBlocked = false;
    private Meter readMessages;
    private Meter readBytes;
    private Meter consumerErrors;

    @Inject
    public ArchiverKafkaConsumer(final KafkaConsumerFactory kafkaConsumerFactory,
                                 final KafkaArchiverCommandConfiguration kafkaArchiverConfiguration,
                                 final IcebergWriter icebergWriter,
                                 final MetricRegistry metricRegistry) {
        this.kafkaConsumerFactory = kafkaConsumerFactory;
        this.kafkaTopic = kafkaArchiverConfiguration.getKafkaTopic().orElseThrow();
        this.icebergWriter = icebergWriter;
        this.commitInterval = kafkaArchiverConfiguration.getKafkaCommitInterval();
        this.metricRegistry = metricRegistry;
        commitStopwatch = Stopwatch.createUnstarted();

        readMessages = metricRegistry.meter(MetricRegistry.name(ArchiverKafkaConsumer.class, "read-messages"));
        readBytes = metricRegistry.meter(MetricRegistry.name(ArchiverKafkaConsumer.class, "read-bytes"));
        consumerErrors = metricRegistry.meter(MetricRegistry.name(ArchiverKafkaConsumer.class, "consume-errors"));

        final KafkaCommonConfiguration.Builder kafkaConfig = kafkaArchiverConfiguration.builder();
        // One consumer group per topic, named archiver-<topic>, so instances archiving the same
        // topic share its partitions and committed offsets.
        kafkaConfig.put("group.id", "archiver-" + this.kafkaTopic);
        // Offsets are committed only by commit(), after the writer flushes; auto-commit could
        // advance offsets past records not yet written.
        kafkaConfig.put("enable.auto.commit", "false");
        kafkaConfig.put("session.timeout.ms", "30000");
        kafkaConfig.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        kafkaConfig.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
        // When the group has no committed offset, consumption starts from the oldest retained
        // record.
        kafkaConfig.put("auto.offset.reset", "earliest");
        kafkaProperties = kafkaConfig.build();
    }

    @VisibleForTesting
    ArchiverKafkaConsumer(final KafkaConsumerFactory kafkaConsumerFactory,
                          final KafkaArchiverCommandConfiguration kafkaArchiverConfiguration,
                          final IcebergWriter icebergWriter,
                          final Properties testProperties,
                          final MetricRegistry metricRegistry) {
        this(kafkaConsumerFactory, kafkaArchiverConfiguration, icebergWriter, metricRegistry);
        // Test properties are merged after the base set is built, so any shared key overrides the
        // values set above.
        this.kafkaProperties.putAll(testProperties);
    }

    @Override
    public void run() {
        try {
            while (isRunning()) {
                try {
                    final var records = read(consumer);
                    // read() returns null after a failed poll, having already paused two seconds;
                    // the iteration then goes straight to the commit check.
                    if (records != null) {
                        records.forEach(record -> {
                            try {
                                // Canary records are neither archived nor metered, but commitSync
                                // still commits past them.
                                if (!isCanaryRecord(record)) {
                                    archive(record);
                                    // Meters are marked whenever archive() returns, including when
                                    // it skipped the record for missing headers.
                                    readBytes.mark(record.value().length);
                                    readMessages.mark();
                                }
                            } catch (Exception e) {
                                // A failing record is logged and counted, not retried; its offset
                                // is committed with the rest of the batch.
                                LOG.error("Error processing record with offset <{}>", record.offset(), e);
                                consumerErrors.mark();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Only the sleep in read() throws InterruptedException here; the flag is
                    // restored and run() returns, ending the service.
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception e) {
                    LOG.error("Error in Kafka consumer", e);
                    consumerErrors.mark();
                }
                try {
                    if (shouldCommit()) {
                        commit();
                    }
                } catch (Exception e) {
                    LOG.error("Critical error: Unable to commit to Iceberg/Kafka. Terminating.");
                    // Rethrowing ends run() and the service; the group later resumes from the last
                    // committed offsets.
                    throw e;
                }
            }
        } finally {
            // Runs on every exit path, so any revocation callback after the loop has ended neither
            // flushes nor commits.
            committingBlocked = true;
        }
    }


    @Override
    protected void startUp() throws Exception {
        LOG.info("Starting Kafka consumer");
        // Created in startUp, which runs on the same thread as run(), because a Kafka consumer
        // must be used from a single thread.
        consumer = kafkaConsumerFactory.createConsumer(kafkaProperties);
        consumer.subscribe(List.of(kafkaTopic), new ConsumerRebalanceListener() {
            @Override
            public void onPartitionsRevoked(Collection<TopicPartition> partitions) {
                // Revocation callbacks run inside poll on this thread; committing here saves
                // progress before the partitions move to another member.
                if (!committingBlocked) {
                    LOG.info("Partitions revoked: {}. Performing unscheduled commit.", partitions);
                    commit();
                }
            }

            @Override
            public void onPartitionsAssigned(Collection<TopicPartition> partitions) {
                LOG.info("Partitions assigned: {}", partitions);
            }
        });
    }

    @Override
    protected void shutDown() throws Exception {
        LOG.info("Shutting down Kafka consumer");
        if (consumer != null) {
            consumer.close();
        }
        icebergWriter.close();
        LOG.info("Kafka consumer has shut down");
    }

    private ConsumerRecords<String, byte[]> read(final Consumer<String, byte[]> consumer) throws InterruptedException {
        try {
            // Returns an empty batch after one second with no records, so the loop rechecks
            // isRunning() even on an idle topic.
            return consumer.poll(Duration.ofSeconds(1L));
        } catch (Exception e) {
            LOG.error("Exception during poll", e);
            Thread.sleep(2000L);
            return null;
        }
    }

    private boolean shouldCommit() {
        // With a 5-minute interval and the stopwatch started at the first record, the first check
        // at or after 5:00 is true. An unstarted stopwatch reads zero, which is false here unless
        // the interval is zero.
        return commitStopwatch.elapsed().compareTo(commitInterval) >= 0;
    }

    private void commit() {
        // Flushing before commitSync keeps committed offsets from running ahead of written data:
        // if flush throws, nothing is committed. reset() also stops the stopwatch, so the next
        // interval begins at the next archived record.
        icebergWriter.flush();
        consumer.commitSync();
        commitStopwatch.reset();
    }

    private void archive(final ConsumerRecord<String, byte[]> record) {
        final var archiveName = extractHeader(record, "archive-name", true);
        final var archiveConfigId = extractHeader(record, "archive-config-id", true);
        final var id = extractHeader(record, "message-id", true);
        final var streamIds = extractHeader(record, "stream-ids", true);
        // A non-numeric timestamp makes Long.parseLong throw NumberFormatException, which run()
        // logs and counts as a record error.
        final var timestamp = extractHeader(record, "message-timestamp", true).map(ts -> Instant.ofEpochMilli(Long.parseLong(ts)));
        final var ingestedIndexName = extractHeader(record, "ingested-index-name", false);

        // The timer starts even for records about to be skipped, so their offsets are still
        // committed within one interval.
        if (!commitStopwatch.isRunning()) {
            commitStopwatch.start();
        }

        if (archiveName.isEmpty() || archiveConfigId.isEmpty() || id.isEmpty() || timestamp.isEmpty() || streamIds.isEmpty()) {
            LOG.error("Message with offset <{}> is missing required headers. Skipping", record.offset());
            return;
        }

        LOG.debug("Consumed with offset {}: {}", record.offset(), archiveName.get());

        final var ingestedIndexNameOrNull = ingestedIndexName.orElse(null);
        // Collecting to a set drops duplicates and order: "s1,s2,s1" gives {s1, s2}; split also
        // drops trailing empty parts, so "s1," gives {s1}.
        final var streamIdsSet = Arrays.stream(streamIds.get().split(",")).collect(Collectors.toSet());
        icebergWriter.archive(archiveName.get(), archiveConfigId.get(), ingestedIndexNameOrNull, id.get(), timestamp.get(), streamIdsSet, record.value());
    }

    private Optional<String> extractHeader(final ConsumerRecord<String, byte[]> record, final String headerName, final boolean required) {
        // lastHeader means that when a header is repeated, only its final value is used.
        final var header = record.headers().lastHeader(headerName);
        if (required && header == null) {
            LOG.warn("Record has null <{}> header", headerName);
        }
        return Optional.ofNullable(header)
                .map(Header::value)
                .map(value -> new String(value, StandardCharsets.UTF_8));
    }

    private boolean isCanaryRecord(final ConsumerRecord<String, byte[]> record) {
        // Only the presence of the CANARY header matters; its value is ignored.
        return record.headers().lastHeader("CANARY") != null;
    }
}
