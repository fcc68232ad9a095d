/*
 * Turns acknowledged journal entries into Kafka offset commits. It reduces the ids to one offset
 * per partition and hands them to the shared reader, whose consumer makes the commit.
 */
package org.zennoren.plugins.cloud.messageq.kafka;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.graylog2.shared.messageq.MessageQueueAcknowledger;

/** Commits processed journal entries: per partition, the position after the highest acknowledged offset. */
@Singleton
public class KafkaMessageQueueAcknowledger implements MessageQueueAcknowledger {
    private final KafkaMessageQueueReader reader;

    @Inject
    public KafkaMessageQueueAcknowledger(KafkaMessageQueueReader reader) {
        this.reader = reader;
    }

    @Override
    public void acknowledge(List<Object> messageIds) {
        final Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<>();
        for (Object id : messageIds) {
            // Each id must be an Entry produced by the reader; any other object fails this cast.
            final KafkaMessageQueueReader.Entry entry = (KafkaMessageQueueReader.Entry) id;
            // Kafka commits the next offset to read, hence the +1, and the merge keeps the larger
            // value: ids for one partition at offsets 4, 9 and 7 commit 10.
            offsets.merge(entry.partition(), new OffsetAndMetadata(entry.offset() + 1),
                    (a, b) -> a.offset() >= b.offset() ? a : b);
        }
        // An empty or all-duplicate-free-of-entries list makes no commit call.
        if (!offsets.isEmpty()) {
            reader.commit(offsets);
        }
    }
}
