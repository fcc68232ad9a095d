// Stand-in for the host's event processor configuration: the "type" property selects the registered subtype.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = EventProcessorConfig.TYPE_FIELD, visible = true)
public interface EventProcessorConfig {
    String TYPE_FIELD = "type";

    @JsonProperty(TYPE_FIELD)
    String type();

    /** How long after a run the scheduler runs the definition's processor again. */
    default long executeEveryMs() {
        throw new UnsupportedOperationException("Event processor config <" + type() + "> has no execution interval");
    }
}
