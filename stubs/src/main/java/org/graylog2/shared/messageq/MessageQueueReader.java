// Stand-in for the host server's message journal reader: a service the host reads journal entries from.
package org.graylog2.shared.messageq;

import com.google.common.util.concurrent.Service;

import java.time.Duration;
import java.util.List;

import org.graylog2.plugin.journal.RawMessage;

public interface MessageQueueReader extends Service {
    /** The entries that arrive within the timeout; each entry is the id the acknowledger takes. */
    List<? extends Entry> read(Duration timeout);

    /** A read journal entry. */
    interface Entry {
        RawMessage message();
    }
}
