// Stand-in for the host pipeline processor's evaluation context: only the members this project calls.
package org.zennoren.plugins.pipelineprocessor;

import org.graylog2.plugin.Message;

public class EvaluationContext {
    private final Message currentMessage;

    public EvaluationContext(Message currentMessage) {
        this.currentMessage = currentMessage;
    }

    public Message currentMessage() {
        return currentMessage;
    }
}
