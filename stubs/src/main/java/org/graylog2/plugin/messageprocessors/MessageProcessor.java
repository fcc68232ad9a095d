// Stand-in for the host server's message processor (one step of the processing chain): only the members this project calls.
package org.graylog2.plugin.messageprocessors;

import org.graylog2.plugin.Messages;

public interface MessageProcessor {
    Messages process(Messages messages);

    interface Descriptor {
        String name();

        String className();
    }
}
