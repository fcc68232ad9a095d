// Stand-in for the host's event processor configuration: the "type" property selects the registered subtype.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = EventProcessorConfig.TYPE_FIELD, visible = true)
public interface EventProcessorConfig {
    String TYPE_FIELD = "type";

    @JsonProperty(TYPE_FIELD)
    String type();
}
