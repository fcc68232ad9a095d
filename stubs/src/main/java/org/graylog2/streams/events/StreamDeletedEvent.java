// Stand-in for the host server's event that a stream was deleted.
package org.graylog2.streams.events;

public record StreamDeletedEvent(String streamId) {
}
