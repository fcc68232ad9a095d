// Stand-in for the host's event notification: runs for an event with its notification's configuration.
package org.zennoren.events.notifications;

public interface EventNotification {
    interface Factory<TYPE extends EventNotification> {
        TYPE create();
    }

    void execute(EventNotificationContext ctx) throws EventNotificationException;
}
