// Stand-in for the host's stored event definition ("event_definitions" collection): only the members this project calls.
package org.zennoren.events.processor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonIgnoreProperties(ignoreUnknown = true)
public record EventDefinitionDto(@Id @ObjectId @JsonProperty("id") @Nullable String id,
                                 @JsonProperty("title") String title,
                                 @JsonProperty("description") @Nullable String description,
                                 @JsonProperty("priority") int priority,
                                 @JsonProperty("alert") boolean alert,
                                 @JsonProperty("config") EventProcessorConfig config,
                                 @JsonProperty("key_spec") @Nullable List<String> keySpec,
                                 @JsonProperty("state") @Nullable EventDefinition.State state,
                                 @JsonProperty("notification_settings") @Nullable org.zennoren.events.notifications.EventNotificationSettings notificationSettings,
                                 @JsonProperty("notifications") @Nullable List<org.zennoren.events.notifications.EventNotificationHandler.Config> notifications) {
    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().id(id).title(title).description(description).priority(priority).alert(alert)
                .config(config).keySpec(keySpec).state(state).notificationSettings(notificationSettings).notifications(notifications);
    }

    public static class Builder {
        private String id;
        private String title;
        private String description;
        private int priority;
        private boolean alert;
        private EventProcessorConfig config;
        private List<String> keySpec = List.of();
        private EventDefinition.State state = EventDefinition.State.ENABLED;
        private org.zennoren.events.notifications.EventNotificationSettings notificationSettings;
        private List<org.zennoren.events.notifications.EventNotificationHandler.Config> notifications = List.of();

        public Builder notificationSettings(org.zennoren.events.notifications.EventNotificationSettings notificationSettings) {
            this.notificationSettings = notificationSettings;
            return this;
        }

        public Builder notifications(List<org.zennoren.events.notifications.EventNotificationHandler.Config> notifications) {
            this.notifications = notifications;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder alert(boolean alert) {
            this.alert = alert;
            return this;
        }

        public Builder config(EventProcessorConfig config) {
            this.config = config;
            return this;
        }

        public Builder keySpec(List<String> keySpec) {
            this.keySpec = keySpec;
            return this;
        }

        public Builder state(EventDefinition.State state) {
            this.state = state;
            return this;
        }

        public EventDefinitionDto build() {
            return new EventDefinitionDto(id, title, description, priority, alert, config, keySpec, state, notificationSettings,
                    notifications == null ? List.of() : notifications);
        }
    }
}
