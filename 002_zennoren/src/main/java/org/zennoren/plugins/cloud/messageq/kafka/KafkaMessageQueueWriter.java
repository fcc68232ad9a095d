/*
 * Sends a batch of raw journal messages to the configured topic and returns only after every send
 * is confirmed. Each message is encoded and sent without a key, the producer is flushed, and each
 * send's result is awaited. One failure fails the whole call and is counted; full success counts
 * the number of messages written.
 */
package org.zennoren.plugins.cloud.messageq.kafka;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.messageq.MessageQueueException;
import org.graylog2.shared.messageq.MessageQueueWriter;

/** Writes the journal's raw messages to the Kafka topic, each write waiting until the broker has them. */
@Singleton
public class KafkaMessageQueueWriter implements MessageQueueWriter {
    private final Producer<String, byte[]> producer;
    private final String topic;
    private final Metrics metrics;

    @Inject
    public KafkaMessageQueueWriter(KafkaMessageQueueConfiguration config, Metrics metrics) {
        // The injected constructor builds a real producer from the producer properties; the
        // package-private one accepts any producer.
        this(new KafkaProducer<>(config.builderWithProducer().build()), config, metrics);
    }

    KafkaMessageQueueWriter(Producer<String, byte[]> producer, KafkaMessageQueueConfiguration config, Metrics metrics) {
        // The topic is resolved here, so a missing topic stops the writer from being created at
        // all.
        this.topic = config.getKafkaTopic().orElseThrow(() -> new IllegalStateException("message_journal_kafka_topic is not set"));
        this.producer = producer;
        this.metrics = metrics;
    }

    @Override
    public void write(List<RawMessage> entries) throws MessageQueueException {
        final List<Future<RecordMetadata>> sent = new ArrayList<>();
        for (RawMessage entry : entries) {
            // No key is set, so the producer's partitioner picks the partition.
            sent.add(producer.send(new ProducerRecord<>(topic, entry.encode())));
        }
        // Flushing sends buffered records at once instead of leaving them for the producer's
        // linger time, before the futures below are awaited.
        producer.flush();
        try {
            // Futures are awaited in order and the first failure ends the loop; other records of
            // the batch may already be on the broker, so retrying the batch can write them twice.
            for (Future<RecordMetadata> future : sent) {
                future.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            metrics.failedWriteAttempts().mark();
            throw new MessageQueueException("Unable to write to the Kafka journal topic " + topic, e);
        }
        // Marked only after every future has succeeded; an empty batch marks zero.
        metrics.writtenMessages().mark(entries.size());
    }
}
