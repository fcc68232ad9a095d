// Stand-in for the host server's "index not found" search cluster error.
package org.graylog2.indexer;

public class IndexNotFoundException extends ElasticsearchException {
    public IndexNotFoundException(String message) {
        super(message);
    }
}
