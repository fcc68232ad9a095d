// Stand-in for the host server's "batch too large for the search cluster" error.
package org.graylog2.indexer;

public class BatchSizeTooLargeException extends RuntimeException {
    public BatchSizeTooLargeException(String message) {
        super(message);
    }
}
