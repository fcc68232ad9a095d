/*
 * Request body for changing a password, with old and new passwords each wrapped in a Value.
 * Serialized through the annotated accessors, it becomes
 * {"oldPassword":{"value":...},"newPassword":{"value":...}}. Instances come from builder(), which
 * returns the concrete builder that checks that both passwords are present.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class ChangePasswordRequest {

    private static final String OLD_PASSWORD = "oldPassword";
    private static final String NEW_PASSWORD = "newPassword";

    @JsonProperty(OLD_PASSWORD)
    public abstract Value oldPassword();

    @JsonProperty(NEW_PASSWORD)
    public abstract Value newPassword();

    public static Builder builder() {
        return new AutoValue_ChangePasswordRequest.Builder();
    }

    public abstract static class Builder {

        public abstract Builder oldPassword(Value oldPassword);

        public abstract Builder newPassword(Value newPassword);

        public abstract ChangePasswordRequest build();
    }

    public abstract static class Value {

        private static final String VALUE = "value";

        @JsonProperty(VALUE)
        public abstract String value();

        /**
         * Wraps a plain string so that it serializes as an object with a single "value" key.
         */
        public static Value create(String value) {
            return new AutoValue_ChangePasswordRequest_Value(value);
        }

    }
}
