// Stand-in for the host server's acknowledger of processed journal entries.
package org.graylog2.shared.messageq;

import java.util.List;

public interface MessageQueueAcknowledger {
    /** Marks the entries with these message queue ids as processed. */
    void acknowledge(List<Object> messageIds);
}
