// Stand-in for the host's event processor failure.
package org.zennoren.events.processor;

public class EventProcessorException extends Exception {
    public EventProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
