// Stand-in for the host server's message journal writer: only the members this project calls.
package org.graylog2.shared.messageq;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;

import java.util.List;

import javax.inject.Inject;

import org.graylog2.plugin.journal.RawMessage;

public interface MessageQueueWriter {
    /** Writes raw messages to the journal. */
    void write(List<RawMessage> entries) throws MessageQueueException;

    /** Meters of the journal writer. */
    class Metrics {
        private final Meter writtenMessages;
        private final Meter failedWriteAttempts;

        public Metrics(Meter writtenMessages, Meter failedWriteAttempts) {
            this.writtenMessages = writtenMessages;
            this.failedWriteAttempts = failedWriteAttempts;
        }

        public Meter writtenMessages() {
            return writtenMessages;
        }

        public Meter failedWriteAttempts() {
            return failedWriteAttempts;
        }

        public static class Provider implements javax.inject.Provider<Metrics> {
            private final MetricRegistry metricRegistry;

            @Inject
            public Provider(MetricRegistry metricRegistry) {
                this.metricRegistry = metricRegistry;
            }

            @Override
            public Metrics get() {
                return new Metrics(metricRegistry.meter("org.graylog2.shared.journal.writtenMessages"),
                        metricRegistry.meter("org.graylog2.shared.journal.failedWriteAttempts"));
            }
        }
    }
}
