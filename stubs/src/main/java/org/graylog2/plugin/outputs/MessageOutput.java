// Stand-in for the host server's message output: only the members this project calls.
package org.graylog2.plugin.outputs;

import java.util.List;

import org.graylog2.plugin.Message;

public interface MessageOutput {
    void stop();

    boolean isRunning();

    void write(Message message) throws Exception;

    void write(List<Message> messages) throws Exception;
}
