// Stand-in for the host server's authentication backend config base: polymorphic on "type" (subtypes registered by name).
package org.zennoren.security.authservice;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Optional;

import org.graylog2.plugin.rest.ValidationResult;
import org.zennoren.security.authservice.backend.ADAuthServiceBackendConfig;
import org.zennoren.security.authservice.backend.LDAPAuthServiceBackendConfig;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
// The host's own backend types; plugins register theirs by name.
@JsonSubTypes({@JsonSubTypes.Type(value = LDAPAuthServiceBackendConfig.class, name = "ldap"),
        @JsonSubTypes.Type(value = ADAuthServiceBackendConfig.class, name = "active-directory")})
public interface AuthServiceBackendConfig {
    @JsonProperty("type")
    String type();

    void validate(ValidationResult result);

    /** Hosts the backend calls over HTTP, for the host's allow-list. */
    default Optional<List<String>> externalHTTPHosts() {
        return Optional.empty();
    }

    interface Builder<SELF> {
        @JsonProperty("type")
        SELF type(String type);
    }
}
