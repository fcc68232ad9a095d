// Stand-in for the host server's message path start: the default stream and its index set, the journal reader
// (each entry decoded by its input's codec and handed to the process buffer), the stored inputs, and the time before
// which every received message is written.
package org.graylog2.shared.buffers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.types.ObjectId;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.plugin.IOState;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.initializers.InputSetupService;
import org.graylog2.shared.inputs.InputRegistry;
import org.graylog2.shared.messageq.MessageQueueAcknowledger;
import org.graylog2.shared.messageq.MessageQueueReader;
import org.graylog2.streams.StreamImpl;
import org.graylog2.streams.StreamRouter;
import org.graylog2.streams.StreamService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class MessagePath {
    private static final Logger LOG = LoggerFactory.getLogger(MessagePath.class);

    private final MessageQueueReader reader;
    private final MessageQueueAcknowledger acknowledger;
    private final InputRegistry inputRegistry;
    private final ProcessBuffer processBuffer;
    private final InputSetupService inputSetupService;
    private final StreamService streamService;
    private final IndexSetService indexSetService;
    private final MongoIndexSet.Factory indexSetFactory;
    /** No journal entry received before it is unread or held here (entries are read in the order they were received). */
    private volatile DateTime readUpTo = new DateTime(0, DateTimeZone.UTC);

    @Inject
    public MessagePath(MessageQueueReader reader, MessageQueueAcknowledger acknowledger, InputRegistry inputRegistry,
                       ProcessBuffer processBuffer, InputSetupService inputSetupService, StreamService streamService,
                       IndexSetService indexSetService, MongoIndexSet.Factory indexSetFactory) {
        this.reader = reader;
        this.acknowledger = acknowledger;
        this.inputRegistry = inputRegistry;
        this.processBuffer = processBuffer;
        this.inputSetupService = inputSetupService;
        this.streamService = streamService;
        this.indexSetService = indexSetService;
        this.indexSetFactory = indexSetFactory;
    }

    public void start() {
        if (streamService.loadByIds(Set.of(StreamRouter.DEFAULT_STREAM_ID)).isEmpty()) {
            final IndexSetConfig indexSet = indexSetService.save(IndexSetConfig.builder().title("Default index set")
                    .description("The messages of the default stream").indexPrefix("default").isRegular(true).build());
            streamService.save(new StreamImpl(new ObjectId(StreamRouter.DEFAULT_STREAM_ID), Map.of("title", "Default Stream",
                    "description", "Every message that no stream removes", "index_set_id", indexSet.id(), "disabled", false,
                    "is_default_stream", true), List.of(), Set.of(), null));
        }
        // the host's index rotation check makes the first index of each index set
        indexSetService.findAll().forEach(config -> indexSetFactory.create(config).setUp());
        reader.startAsync().awaitRunning();
        final Thread thread = new Thread(this::readJournal, "journal-reader");
        thread.setDaemon(true);
        thread.start();
        inputSetupService.startAsync().awaitRunning();
    }

    /**
     * The time before which the message path has written every message it received: the receive time of the oldest one
     * still in the journal or the process buffer, or now where that is earlier.
     */
    public DateTime writtenBefore(DateTime now) {
        final DateTime read = readUpTo;
        final DateTime oldest = processBuffer.oldestReceiveTime().filter(read::isAfter).orElse(read);
        return oldest.isBefore(now) ? oldest : now;
    }

    private void readJournal() {
        while (!Thread.currentThread().isInterrupted()) {
            final List<? extends MessageQueueReader.Entry> entries;
            final DateTime readAt = DateTime.now(DateTimeZone.UTC);
            try {
                entries = reader.read(Duration.ofMillis(100));
            } catch (RuntimeException e) {
                LOG.error("Unable to read the journal", e);
                continue;
            }
            // the entries read stay in flight until they are written; none left unread is older than the first
            readUpTo = entries.isEmpty() ? readAt : entries.get(0).message().getTimestamp();
            for (MessageQueueReader.Entry entry : entries) {
                final Message message = decode(entry.message());
                if (message == null) {
                    acknowledger.acknowledge(List.of(entry));
                    continue;
                }
                message.setMessageQueueId(entry);
                processBuffer.insert(message);
            }
        }
    }

    /** The message the codec of the raw message's input makes of it, or null. */
    private Message decode(RawMessage rawMessage) {
        final IOState<MessageInput> state = inputRegistry.getInputState(rawMessage.getSourceInputId());
        if (state == null) {
            LOG.warn("Dropped a journal entry of unknown input <{}>", rawMessage.getSourceInputId());
            return null;
        }
        try {
            final Message message = state.getStoppable().getCodec().decode(rawMessage);
            if (message != null) {
                message.setSourceInputId(rawMessage.getSourceInputId());
            }
            return message;
        } catch (RuntimeException e) {
            LOG.warn("Unable to decode a message of input <{}>", rawMessage.getSourceInputId(), e);
            return null;
        }
    }
}
