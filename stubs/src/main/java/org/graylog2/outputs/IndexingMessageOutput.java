// Stand-in for the host server's default message output: indexes each message into the index sets of its streams
// (the Indices stand-in: documents kept in MongoDB); a refused message fails the write.
package org.graylog2.outputs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.graylog2.indexer.ElasticsearchException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.messages.IndexingResults;
import org.graylog2.indexer.messages.MessageWithIndex;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.plugin.Message;
import org.graylog2.plugin.outputs.MessageOutput;
import org.graylog2.plugin.streams.Stream;
import org.graylog2.streams.StreamService;

public class IndexingMessageOutput implements MessageOutput {
    private final Messages messages;
    private final StreamService streamService;

    @Inject
    public IndexingMessageOutput(Messages messages, StreamService streamService) {
        this.messages = messages;
        this.streamService = streamService;
    }

    @Override
    public void write(Message message) throws Exception {
        write(List.of(message));
    }

    @Override
    public void write(List<Message> messageList) {
        final List<MessageWithIndex> requests = new ArrayList<>();
        for (Message message : messageList) {
            final Map<String, IndexSet> indexSets = new LinkedHashMap<>();
            for (Stream stream : streamService.loadByIds(message.getStreamIds())) {
                if (stream.getIndexSet() != null) {
                    indexSets.putIfAbsent(stream.getIndexSet().getIndexPrefix(), stream.getIndexSet());
                }
            }
            indexSets.values().forEach(indexSet -> requests.add(new MessageWithIndex(message, indexSet)));
        }
        final IndexingResults results = messages.bulkIndex(requests, false);
        if (!results.errors().isEmpty()) {
            throw new ElasticsearchException("Refused by the index: " + results.errors());
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void stop() {
    }
}
