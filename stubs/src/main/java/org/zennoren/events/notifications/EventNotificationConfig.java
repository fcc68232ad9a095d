// Stand-in for the host's event notification configuration: the "type" property selects the registered subtype.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface EventNotificationConfig {
    @JsonProperty("type")
    String type();

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
