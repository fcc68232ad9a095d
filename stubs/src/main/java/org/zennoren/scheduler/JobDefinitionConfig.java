// Stand-in for the host scheduler's job definition settings base: subtypes are named by "type".
package org.zennoren.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Subtypes are fixed here; the host registers them through plugin bindings.
 */
@com.fasterxml.jackson.annotation.JsonSubTypes({@com.fasterxml.jackson.annotation.JsonSubTypes.Type(
        value = org.zennoren.events.processor.EventProcessorExecutionJob.Config.class,
        name = org.zennoren.events.processor.EventProcessorExecutionJob.TYPE_NAME)})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface JobDefinitionConfig {
    @JsonProperty("type")
    String type();

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
