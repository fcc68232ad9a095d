// Stand-in for the host server's message journal on disk: the reader, writer and acknowledger over the Journal,
// bound unless a plugin binds another (Graylog2Module.bindMessageQueueImplementation).
package org.graylog2.shared.journal;

import com.codahale.metrics.MetricRegistry;
import com.google.common.util.concurrent.AbstractIdleService;

import java.time.Duration;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.messageq.MessageQueueAcknowledger;
import org.graylog2.shared.messageq.MessageQueueReader;
import org.graylog2.shared.messageq.MessageQueueWriter;

public final class JournalMessageQueue {
    private JournalMessageQueue() {
    }

    /** A journal entry: its offset and its raw message. */
    public record Entry(long offset, RawMessage message) implements MessageQueueReader.Entry {
    }

    @Singleton
    public static class Writer implements MessageQueueWriter {
        private final Journal journal;
        private final Metrics metrics;

        @Inject
        public Writer(Journal journal, MetricRegistry metricRegistry) {
            this.journal = journal;
            this.metrics = new Metrics.Provider(metricRegistry).get();
        }

        @Override
        public void write(List<RawMessage> entries) {
            entries.forEach(entry -> journal.write(entry.encode()));
            metrics.writtenMessages().mark(entries.size());
        }
    }

    @Singleton
    public static class Reader extends AbstractIdleService implements MessageQueueReader {
        private final Journal journal;

        @Inject
        public Reader(Journal journal) {
            this.journal = journal;
        }

        @Override
        protected void startUp() {
        }

        @Override
        protected void shutDown() {
        }

        /** The entries written after the ones read before; waits up to the timeout when there are none. */
        @Override
        public List<JournalMessageQueue.Entry> read(Duration timeout) {
            List<Journal.JournalReadEntry> read = journal.read(100);
            if (read.isEmpty()) {
                try {
                    Thread.sleep(timeout.toMillis());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                read = journal.read(100);
            }
            return read.stream().map(entry -> new JournalMessageQueue.Entry(entry.getOffset(), RawMessage.decode(entry.getPayload()))).toList();
        }
    }

    @Singleton
    public static class Acknowledger implements MessageQueueAcknowledger {
        private final Journal journal;

        @Inject
        public Acknowledger(Journal journal) {
            this.journal = journal;
        }

        /** Commits the journal up to the highest acknowledged offset. */
        @Override
        public void acknowledge(List<Object> messageIds) {
            messageIds.stream().mapToLong(id -> ((Entry) id).offset()).max().ifPresent(journal::markJournalOffsetCommitted);
        }
    }
}
