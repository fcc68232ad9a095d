// Stand-in for the host's notification helper: the backlog of an event (the host searches the event's source
// messages in the search cluster; without one, this stand-in returns the messages the context was handed).
package org.zennoren.events.notifications;

import com.google.common.collect.ImmutableList;

import org.graylog2.plugin.MessageSummary;

public class EventNotificationService {
    public ImmutableList<MessageSummary> getBacklogForEvent(EventNotificationContext ctx) {
        return ImmutableList.copyOf(ctx.eventMessages());
    }
}
