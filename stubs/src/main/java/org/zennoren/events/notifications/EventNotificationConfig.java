// Stand-in for the host's event notification configuration: the "type" property selects the registered subtype.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface EventNotificationConfig {
    @JsonProperty("type")
    String type();

    /** The scheduler trigger payload for one event. */
    default org.zennoren.scheduler.JobTriggerData toJobTriggerData(org.zennoren.events.event.EventDto dto) {
        return EventNotificationExecutionJob.Data.builder().eventDto(dto).build();
    }

    default org.graylog2.plugin.rest.ValidationResult validate() {
        return new org.graylog2.plugin.rest.ValidationResult();
    }

    default org.zennoren.events.contentpack.entities.EventNotificationConfigEntity toContentPackEntity(org.graylog2.contentpacks.EntityDescriptorIds entityDescriptorIds) {
        throw new UnsupportedOperationException("no content pack form for " + type());
    }

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
