/*
 * Serves as the InputBuffer for inputs: each raw message is encoded, written to the journal and
 * counted in a meter registered under this class's name.
 */
package org.zennoren.forwarder.input;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.journal.Journal;

/**
 * Writes every raw message from the inputs to the disk journal, from where it is forwarded.
 */
@Singleton
public class JournalWritingInputBuffer implements InputBuffer {
    public static final String INCOMING_MESSAGES_METRIC_NAME = MetricRegistry.name(JournalWritingInputBuffer.class, "incomingMessages");

    private final Journal journal;
    private final Meter incomingMessages;

    @Inject
    public JournalWritingInputBuffer(Journal journal, MetricRegistry metricRegistry) {
        this.journal = journal;
        this.incomingMessages = metricRegistry.meter(INCOMING_MESSAGES_METRIC_NAME);
    }

    @Override
    public void insert(RawMessage message) {
        // The meter is marked only after the write returns, so a write that throws is not counted.
        journal.write(message.encode());
        incomingMessages.mark();
    }
}
