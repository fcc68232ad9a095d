/*
 * Runs on its own thread as a Guava service. It polls the journal for up to 500 entries at a time,
 * rebuilds each entry as a Message and passes it to BatchSender.send. The loop ends when the
 * service stops running or a send is interrupted.
 */
package org.zennoren.forwarder.grpc.messaging;

import com.google.common.util.concurrent.AbstractExecutionThreadService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.plugin.Message;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.journal.Journal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the journal in order and hands each entry, decoded as one raw-text message, to the BatchSender. The
 * journal offset becomes the message queue id, which the sender commits once upstream acknowledges it.
 */
@Singleton
public class JournalReader extends AbstractExecutionThreadService {
    private static final Logger log = LoggerFactory.getLogger(JournalReader.class);

    private final Journal journal;
    private final BatchSender batchSender;

    @Inject
    public JournalReader(Journal journal, BatchSender batchSender) {
        this.journal = journal;
        this.batchSender = batchSender;
    }

    @Override
    protected void run() throws Exception {
        while (isRunning()) {
            final List<Journal.JournalReadEntry> entries = journal.read(500);
            // Sleeps 100 ms after an empty read to avoid busy polling; the loop below then has
            // nothing to do.
            if (entries.isEmpty()) {
                Thread.sleep(100);
            }
            for (Journal.JournalReadEntry entry : entries) {
                final Message message = decode(entry);
                try {
                    batchSender.send(message);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception e) {
                    log.error("Unable to forward message at journal offset {}", entry.getOffset(), e);
                }
            }
        }
    }

    private static Message decode(Journal.JournalReadEntry entry) {
        final RawMessage raw = RawMessage.decode(entry.getPayload());
        // The payload bytes are read as UTF-8 text, and the remote address and timestamp are taken
        // from the raw message.
        final Message message = new Message(new String(raw.getPayload(), StandardCharsets.UTF_8), raw.getRemoteAddress(), raw.getTimestamp());
        message.setSourceInputId(raw.getSourceInputId());
        message.setMessageQueueId(entry.getOffset());
        return message;
    }
}
