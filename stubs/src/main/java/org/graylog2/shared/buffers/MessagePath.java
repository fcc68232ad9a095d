// Stand-in for the host server's message path start: the default stream and its index set, the journal reader
// (each entry decoded by its input's codec and handed to the process buffer) and the stored inputs.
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

    private void readJournal() {
        while (!Thread.currentThread().isInterrupted()) {
            final List<? extends MessageQueueReader.Entry> entries;
            try {
                entries = reader.read(Duration.ofMillis(100));
            } catch (RuntimeException e) {
                LOG.error("Unable to read the journal", e);
                continue;
            }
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
