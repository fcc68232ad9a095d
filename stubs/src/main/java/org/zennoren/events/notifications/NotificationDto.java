// Stand-in for the host's stored event notification ("event_notifications"): only the members this project calls.
package org.zennoren.events.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public record NotificationDto(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                              @JsonProperty("title") String title,
                              @JsonProperty("description") @Nullable String description,
                              @JsonProperty("config") EventNotificationConfig config) {
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private NotificationDto dto;

        private Builder(NotificationDto dto) {
            this.dto = dto;
        }

        public Builder config(EventNotificationConfig config) {
            dto = new NotificationDto(dto.id, dto.title, dto.description, config);
            return this;
        }

        public NotificationDto build() {
            return dto;
        }
    }
}
