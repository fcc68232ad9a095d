// Stand-in for the host server's search cluster error: only the members this project calls.
package org.graylog2.indexer;

public class ElasticsearchException extends RuntimeException {
    public ElasticsearchException(String message) {
        super(message);
    }
}
