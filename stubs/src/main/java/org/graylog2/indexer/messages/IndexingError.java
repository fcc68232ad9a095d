// Stand-in for the host server's failed bulk-indexing item: the document id and the index it was meant for.
package org.graylog2.indexer.messages;

public record IndexingError(String messageId, String index) {
}
