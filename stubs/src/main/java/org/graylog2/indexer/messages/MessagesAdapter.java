// Stand-in for the host server's search-cluster message adapter: get one document, bulk index (over the Indices stand-in).
package org.graylog2.indexer.messages;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.results.ResultMessage;

public class MessagesAdapter {
    private final Indices indices;
    private final Messages messages;

    @Inject
    public MessagesAdapter(Indices indices, Messages messages) {
        this.indices = indices;
        this.messages = messages;
    }

    public ResultMessage get(String messageId, String index) throws IOException {
        return indices.get(index, messageId).map(source -> ResultMessage.parseFromSource(messageId, index, source))
                .orElseThrow(() -> new IOException("Message " + messageId + " not found in index " + index));
    }

    public IndexingResults bulkIndex(List<IndexingRequest> requests) {
        return messages.bulkIndexRequests(requests, false);
    }
}
