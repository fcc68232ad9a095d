// Stand-in for the host server's stored authentication backend ("auth_service_backends"): only the members this project calls.
package org.zennoren.security.authservice;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

public record AuthServiceBackendDTO(@Id @ObjectId @Nullable @JsonProperty("id") String id,
                                    @JsonProperty("title") String title,
                                    @JsonProperty("description") String description,
                                    @JsonProperty("default_roles") Set<String> defaultRoles,
                                    @JsonProperty("config") AuthServiceBackendConfig config) {
    @JsonCreator
    public AuthServiceBackendDTO {
        defaultRoles = defaultRoles == null ? Set.of() : Set.copyOf(defaultRoles);
        description = description == null ? "" : description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().id(id).title(title).description(description).defaultRoles(defaultRoles).config(config);
    }

    public static class Builder {
        private String id;
        private String title;
        private String description;
        private Set<String> defaultRoles;
        private AuthServiceBackendConfig config;

        public Builder id(String id) { this.id = id; return this; }
        public Builder title(String title) { this.title = title; return this; }
        public Builder description(String description) { this.description = description; return this; }
        public Builder defaultRoles(Set<String> defaultRoles) { this.defaultRoles = defaultRoles; return this; }
        public Builder config(AuthServiceBackendConfig config) { this.config = config; return this; }

        public AuthServiceBackendDTO build() {
            return new AuthServiceBackendDTO(id, title, description, defaultRoles, config);
        }
    }
}
