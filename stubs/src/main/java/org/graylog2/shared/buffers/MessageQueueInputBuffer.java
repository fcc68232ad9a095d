// Stand-in for the host server's input buffer: writes each raw message an input reads to the bound message journal.
package org.graylog2.shared.buffers;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.messageq.MessageQueueException;
import org.graylog2.shared.messageq.MessageQueueWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MessageQueueInputBuffer implements InputBuffer {
    private static final Logger LOG = LoggerFactory.getLogger(MessageQueueInputBuffer.class);
    private final MessageQueueWriter writer;

    @Inject
    public MessageQueueInputBuffer(MessageQueueWriter writer) {
        this.writer = writer;
    }

    @Override
    public void insert(RawMessage message) {
        try {
            writer.write(List.of(message));
        } catch (MessageQueueException e) {
            LOG.error("Unable to write a message of input <{}> to the journal", message.getSourceInputId(), e);
        }
    }
}
