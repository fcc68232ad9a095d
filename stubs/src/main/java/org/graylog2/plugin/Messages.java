// Stand-in for the host server's batch of messages handed through the message processors.
package org.graylog2.plugin;

public interface Messages extends Iterable<Message> {
}
