// Stand-in for the host's context of one notification run: the notification, its configuration and the
// messages the event was made from (the host searches these; this stand-in is handed them).
package org.zennoren.events.notifications;

import java.util.List;

import org.graylog2.plugin.MessageSummary;

public class EventNotificationContext {
    private final String notificationId;
    private final EventNotificationConfig notificationConfig;
    private final List<MessageSummary> eventMessages;
    private final org.zennoren.events.event.EventDto event;
    private final java.util.Optional<org.zennoren.events.processor.EventDefinitionDto> eventDefinition;

    public EventNotificationContext(String notificationId, EventNotificationConfig notificationConfig, List<MessageSummary> eventMessages) {
        this(notificationId, notificationConfig, eventMessages, null, null);
    }

    public EventNotificationContext(String notificationId, EventNotificationConfig notificationConfig, List<MessageSummary> eventMessages,
                                    org.zennoren.events.event.EventDto event, org.zennoren.events.processor.EventDefinitionDto eventDefinition) {
        this.notificationId = notificationId;
        this.notificationConfig = notificationConfig;
        this.eventMessages = eventMessages;
        this.event = event;
        this.eventDefinition = java.util.Optional.ofNullable(eventDefinition);
    }

    public org.zennoren.events.event.EventDto event() {
        return event;
    }

    public java.util.Optional<org.zennoren.events.processor.EventDefinitionDto> eventDefinition() {
        return eventDefinition;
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
