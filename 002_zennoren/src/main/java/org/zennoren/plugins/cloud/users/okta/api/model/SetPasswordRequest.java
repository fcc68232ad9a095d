/*
 * Request body for setting a password, consisting only of credentials with a nested password
 * value. Serialized, it becomes {"credentials":{"password":{"value":...}}}. Callers create
 * Credentials from a raw string and pass it to the builder, whose build requires it.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SetPasswordRequest {

    private static final String CREDENTIALS = "credentials";

    @JsonProperty(CREDENTIALS)
    public abstract Credentials credentials();

    public static Builder builder() {
        return new AutoValue_SetPasswordRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder credentials(Credentials credentials);

        public abstract SetPasswordRequest build();
    }

    @AutoValue
    public abstract static class Credentials {

        private static final String PASSWORD = "password";

        @JsonProperty(PASSWORD)
        public abstract Value password();

        /**
         * Wraps the plain password in Value, which serializes as an object with a single "value"
         * key.
         */
        public static Credentials create(String password) {
            return new AutoValue_SetPasswordRequest_Credentials(Value.create(password));
        }

        @AutoValue
        public abstract static class Value {

            private static final String VALUE = "value";

            @JsonProperty(VALUE)
            public abstract String value();

            public static Value create(String value) {
                return new AutoValue_SetPasswordRequest_Credentials_Value(value);
            }
        }
    }
}
