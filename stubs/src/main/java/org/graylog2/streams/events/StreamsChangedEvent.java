// Stand-in for the host server's event that streams were changed.
package org.graylog2.streams.events;

import com.google.common.collect.ImmutableSet;

public record StreamsChangedEvent(ImmutableSet<String> streamIds) {
}
