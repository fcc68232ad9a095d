/*
 * Describes a license as an abstract value whose instances come from the nested Builder. Jackson
 * reads JSON into it by calling Builder.create(), then the snake_case setters, then build().
 * JwtLicenseParser fills the same Builder from a token's claims. Writing JSON uses the accessors'
 * names, so each accessor and its setter must carry the same property name.
 */
package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.time.ZonedDateTime;

/**
 * One license as read from a signed license token: who issued it to whom, for which subject
 * (e.g. "/license/enterprise"), when it is valid, and the enterprise limits it grants.
 */
@AutoValue
@JsonDeserialize(builder = License.Builder.class)
public abstract class License {
    @JsonProperty("version")
    public abstract int version();

    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("issuer")
    public abstract String issuer();

    @JsonProperty("subject")
    public abstract String subject();

    @JsonProperty("audience")
    public abstract Licensee audience();

    @JsonProperty("trial")
    public abstract boolean trial();

    @JsonProperty("not_before_date")
    public abstract ZonedDateTime notBeforeDate();

    @JsonProperty("issue_date")
    public abstract ZonedDateTime issueDate();

    @JsonProperty("expiration_date")
    public abstract ZonedDateTime expirationDate();

    @JsonProperty("enterprise")
    public abstract LicenseEnterprise enterprise();

    @JsonIgnore
    public boolean isExpired() {
        return ZonedDateTime.now(expirationDate().getZone()).isAfter(expirationDate());
    }

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_License.Builder();
        }

        @JsonProperty("version")
        public abstract Builder version(int version);

        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty("issuer")
        public abstract Builder issuer(String issuer);

        @JsonProperty("subject")
        public abstract Builder subject(String subject);

        @JsonProperty("audience")
        public abstract Builder audience(Licensee audience);

        @JsonProperty("trial")
        public abstract Builder trial(boolean trial);

        @JsonProperty("not_before_date")
        public abstract Builder notBeforeDate(ZonedDateTime notBeforeDate);

        @JsonProperty("issue_date")
        public abstract Builder issueDate(ZonedDateTime issueDate);

        @JsonProperty("expiration_date")
        public abstract Builder expirationDate(ZonedDateTime expirationDate);

        @JsonProperty("enterprise")
        public abstract Builder enterprise(LicenseEnterprise enterprise);

        public abstract License build();
    }
}
