// Stand-in for the host server's message journal failure.
package org.graylog2.shared.messageq;

public class MessageQueueException extends Exception {
    public MessageQueueException(String message, Throwable cause) {
        super(message, cause);
    }
}
