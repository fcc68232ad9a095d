// Stand-in for the host server's message bound to its target index set.
package org.graylog2.indexer.messages;

import org.graylog2.indexer.IndexSet;
import org.graylog2.plugin.Message;

public record MessageWithIndex(Message message, IndexSet indexSet) {
}
