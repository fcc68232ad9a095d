// Stand-in for the host server's process buffer (temporary minimal version): indexes each message into the default index set.
package org.graylog2.shared.buffers;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.messages.MessageWithIndex;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.plugin.Message;

@Singleton
public class ProcessBuffer {
    private final Messages messages;
    private final IndexSet defaultIndexSet;

    @Inject
    public ProcessBuffer(Messages messages, Indices indices) {
        this.messages = messages;
        this.defaultIndexSet = new MongoIndexSet(IndexSetConfig.builder().title("Default index set").indexPrefix("default").build(), indices);
    }

    public void insert(Message message) {
        defaultIndexSet.setUp();
        messages.bulkIndex(List.of(new MessageWithIndex(message, defaultIndexSet)), false);
    }
}
