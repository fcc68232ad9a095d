// Stand-in for the host's exception for a failed event notification.
package org.zennoren.events.notifications;

public class EventNotificationException extends Exception {
    public EventNotificationException(String message) {
        super(message);
    }

    public EventNotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
