// Stand-in for the host's content-pack form of a notification configuration: only the members this project calls.
package org.zennoren.events.contentpack.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Map;

import org.graylog2.contentpacks.model.entities.EntityDescriptor;
import org.graylog2.contentpacks.model.entities.references.ValueReference;
import org.zennoren.events.notifications.EventNotificationConfig;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface EventNotificationConfigEntity {
    @JsonProperty("type")
    String type();

    EventNotificationConfig toNativeEntity(Map<String, ValueReference> parameters, Map<EntityDescriptor, Object> nativeEntities);

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
