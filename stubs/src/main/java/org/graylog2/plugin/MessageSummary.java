// Stand-in for the host server's summary of a stored message (its index and fields), as event backlogs hand it out.
package org.graylog2.plugin;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class MessageSummary {
    private final String index;
    private final Message message;

    public MessageSummary(String index, Message message) {
        this.index = index;
        this.message = message;
    }

    @JsonProperty("index")
    public String getIndex() {
        return index;
    }

    @JsonProperty("fields")
    public Map<String, Object> getFields() {
        return message.getFields();
    }
}
