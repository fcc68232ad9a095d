package org.zennoren.plugins.security.teams.sync;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.graylog2.plugin.rest.ValidationResult;

/**
 * Settings of a team-sync backend; the "type" property names the backend (subtypes are
 * registered by that name).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
public interface TeamSyncBackendConfig {
    @JsonProperty("type")
    String type();

    void validate(ValidationResult result);

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
