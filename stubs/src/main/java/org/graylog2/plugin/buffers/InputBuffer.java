// Stand-in for the host server's buffer that inputs hand their raw messages to.
package org.graylog2.plugin.buffers;

import org.graylog2.plugin.journal.RawMessage;

public interface InputBuffer {
    void insert(RawMessage message);
}
