// Stand-in for the host server's search hit: a message and the index it was found in.
package org.graylog2.indexer.results;

import org.graylog2.plugin.Message;

import java.util.Map;

public class ResultMessage {
    private final Message message;
    private final String index;

    private ResultMessage(Message message, String index) {
        this.message = message;
        this.index = index;
    }

    /** Builds the message from an indexed document's fields; the document id becomes the message id. */
    public static ResultMessage parseFromSource(String id, String index, Map<String, Object> source) {
        final Message message = new Message(String.valueOf(source.get(Message.FIELD_MESSAGE)),
                String.valueOf(source.get(Message.FIELD_SOURCE)), null);
        message.addFields(source);
        message.addField(Message.FIELD_ID, id);
        return new ResultMessage(message, index);
    }

    public Message getMessage() {
        return message;
    }

    public String getIndex() {
        return index;
    }
}
