// Stand-in for the host's event processor execution job: only its job definition settings.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import org.zennoren.scheduler.JobDefinitionConfig;

public class EventProcessorExecutionJob {
    public static final String TYPE_NAME = "event-processor-execution-v1";

    @JsonIgnoreProperties(ignoreUnknown = true)
    public record Config(@JsonProperty("event_definition_id") String eventDefinitionId) implements JobDefinitionConfig {
        @Override
        @JsonProperty("type")
        public String type() {
            return TYPE_NAME;
        }
    }
}
