// Stand-in for the host's context of one notification run: the notification, its configuration and the
// messages the event was made from (the host searches these; this stand-in is handed them).
package org.zennoren.events.notifications;

import java.util.List;

import org.graylog2.plugin.MessageSummary;

public class EventNotificationContext {
    private final String notificationId;
    private final EventNotificationConfig notificationConfig;
    private final List<MessageSummary> eventMessages;

    public EventNotificationContext(String notificationId, EventNotificationConfig notificationConfig, List<MessageSummary> eventMessages) {
        this.notificationId = notificationId;
        this.notificationConfig = notificationConfig;
        this.eventMessages = eventMessages;
    }

    public String notificationId() {
        return notificationId;
    }

    public EventNotificationConfig notificationConfig() {
        return notificationConfig;
    }

    public List<MessageSummary> eventMessages() {
        return eventMessages;
    }
}
