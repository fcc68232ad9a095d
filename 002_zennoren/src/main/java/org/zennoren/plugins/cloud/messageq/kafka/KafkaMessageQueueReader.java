package org.zennoren.plugins.cloud.messageq.kafka;

import com.google.common.util.concurrent.AbstractIdleService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.messageq.MessageQueueReader;

/**
 * Reads the journal's raw messages back from the Kafka topic as one consumer group member. Offsets
 * are committed only through the acknowledger, so unprocessed entries are read again after a restart.
 */
@Singleton
public class KafkaMessageQueueReader extends AbstractIdleService implements MessageQueueReader {
    /** A read entry: its raw message and its place in the topic (the id the acknowledger takes). */
    public record Entry(TopicPartition partition, long offset, RawMessage message) implements MessageQueueReader.Entry {
    }

    private final KafkaConsumerFactory consumerFactory;
    private final KafkaMessageQueueConfiguration config;
    private Consumer<String, byte[]> consumer;

    @Inject
    public KafkaMessageQueueReader(KafkaConsumerFactory consumerFactory, KafkaMessageQueueConfiguration config) {
        this.consumerFactory = consumerFactory;
        this.config = config;
    }

    @Override
    protected void startUp() {
        final Properties properties = config.builderWithConsumer().build();
        properties.put(ConsumerConfig.GROUP_ID_CONFIG, config.getConsumerGroup());
        consumer = consumerFactory.createConsumer(properties);
        consumer.subscribe(List.of(config.getKafkaTopic().orElseThrow(() -> new IllegalStateException("message_journal_kafka_topic is not set"))));
    }

    @Override
    protected void shutDown() {
        consumer.close();
    }

    /** The entries that arrive within the timeout. */
    @Override
    public synchronized List<Entry> read(Duration timeout) {
        final List<Entry> entries = new ArrayList<>();
        for (ConsumerRecord<String, byte[]> record : consumer.poll(timeout)) {
            entries.add(new Entry(new TopicPartition(record.topic(), record.partition()), record.offset(), RawMessage.decode(record.value())));
        }
        return entries;
    }

    /** Commits the position after these offsets. */
    synchronized void commit(Map<TopicPartition, OffsetAndMetadata> offsets) {
        consumer.commitSync(offsets);
    }
}
