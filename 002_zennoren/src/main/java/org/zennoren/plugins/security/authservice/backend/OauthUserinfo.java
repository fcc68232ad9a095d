/*
 * Holds the claims from an OAuth/OpenID userinfo response as an immutable AutoValue object that
 * Jackson fills through the nested Builder. Each claim maps to a snake_case JSON key through the
 * shared constants, used by both the accessor and the builder setter. Jackson starts from
 * Builder.create, calls the matching setter for each known key, routes every other key into
 * addExtraClaim, and then calls build. Only sub and email are required; the other standard claims
 * are Optional and stay empty when they are absent or null.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = OauthUserinfo.Builder.class)
public abstract class OauthUserinfo {
    /**
     * These keys are shared by the accessors and the builder setters. Changing a key on a setter
     * alone sends that JSON field to addExtraClaim instead of its property, while the accessor
     * still writes the old key.
     */
    private static final String FAMILY_NAME = "family_name";
    private static final String GIVEN_NAME = "given_name";
    private static final String MIDDLE_NAME = "middle_name";
    private static final String PREFERRED_USERNAME = "preferred_username";
    private static final String UPDATED_AT = "updated_at";
    private static final String EMAIL_VERIFIED = "email_verified";
    private static final String INITIAL_GRAYLOG_ROLES = "initial_graylog_roles";
    private static final String GRAYLOG_TEAMS = "graylog_teams";
    private static final String EXTRA_CLAIMS = "extra_claims";

    /**
     * Required, and the builder seeds no default for it, so build fails when the JSON lacks it.
     */
    @JsonProperty
    public abstract String sub();

    @JsonProperty
    public abstract Optional<String> name();

    @JsonProperty(FAMILY_NAME)
    public abstract Optional<String> familyName();

    @JsonProperty(GIVEN_NAME)
    public abstract Optional<String> givenName();

    @JsonProperty(MIDDLE_NAME)
    public abstract Optional<String> middleName();

    @JsonProperty
    public abstract Optional<String> nickname();

    @JsonProperty(PREFERRED_USERNAME)
    public abstract Optional<String> preferredUsername();

    @JsonProperty
    public abstract Optional<String> profile();

    @JsonProperty
    public abstract Optional<String> picture();

    @JsonProperty
    public abstract Optional<String> website();

    @JsonProperty
    public abstract Optional<String> gender();

    @JsonProperty
    public abstract Optional<String> birthdate();

    @JsonProperty
    public abstract Optional<String> zoneinfo();

    @JsonProperty
    public abstract Optional<String> locale();

    @JsonProperty(UPDATED_AT)
    public abstract Optional<String> updatedAt();

    /**
     * Required like sub, so a userinfo response without email cannot be built.
     */
    @JsonProperty
    public abstract String email();

    @JsonProperty(EMAIL_VERIFIED)
    public abstract Optional<Boolean> emailVerified();

    /*
     * Custom claims
     */

    @JsonProperty(INITIAL_GRAYLOG_ROLES)
    public abstract Optional<Set<String>> initialGraylogRoles();

    @JsonProperty(GRAYLOG_TEAMS)
    public abstract Optional<Set<String>> graylogTeams();

    /**
     * Holds every JSON key that matched no builder setter, with its raw JsonNode value. It is
     * filled only through addExtraClaim and is empty when no such key occurs.
     * OidcAuthServiceBackend reads its configured groups claim from here.
     */
    @JsonProperty(EXTRA_CLAIMS)
    public abstract ImmutableMap<String, JsonNode> extraClaims();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        /**
         * Jackson uses this as the builder factory, and builder() delegates to it. The role and
         * team claims are seeded with empty sets, so when the JSON lacks them they come out as a
         * present empty set rather than Optional.empty().
         */
        @JsonCreator
        public static Builder create() {
            // initialize some values to sensible defaults
            return new AutoValue_OauthUserinfo.Builder()
                    .initialGraylogRoles(Collections.emptySet())
                    .graylogTeams(Collections.emptySet());
        }

        @JsonProperty
        public abstract Builder sub(String sub);

        @JsonProperty
        public abstract Builder name(@Nullable String name);

        @JsonProperty(FAMILY_NAME)
        public abstract Builder familyName(@Nullable String familyName);

        @JsonProperty(GIVEN_NAME)
        public abstract Builder givenName(@Nullable String givenName);

        @JsonProperty(MIDDLE_NAME)
        public abstract Builder middleName(@Nullable String middleName);

        @JsonProperty
        public abstract Builder nickname(@Nullable String nickname);

        @JsonProperty(PREFERRED_USERNAME)
        public abstract Builder preferredUsername(@Nullable String preferredUsername);

        @JsonProperty
        public abstract Builder profile(@Nullable String profile);

        @JsonProperty
        public abstract Builder picture(@Nullable String picture);

        @JsonProperty
        public abstract Builder website(@Nullable String website);

        @JsonProperty
        public abstract Builder gender(@Nullable String gender);

        @JsonProperty
        public abstract Builder birthdate(@Nullable String birthdate);

        @JsonProperty
        public abstract Builder zoneinfo(@Nullable String zoneinfo);

        @JsonProperty
        public abstract Builder locale(@Nullable String locale);

        @JsonProperty(UPDATED_AT)
        public abstract Builder updatedAt(@Nullable String updatedAt);

        @JsonProperty
        public abstract Builder email(String email);

        @JsonProperty(EMAIL_VERIFIED)
        public abstract Builder emailVerified(@Nullable Boolean emailVerified);

        @JsonProperty(INITIAL_GRAYLOG_ROLES)
        public abstract Builder initialGraylogRoles(Set<String> initialGraylogRoles);

        @JsonProperty(GRAYLOG_TEAMS)
        public abstract Builder graylogTeams(Set<String> graylogTeams);

        /**
         * Jackson calls this for each JSON key that no setter claims. For example,
         * {"groups":["a","b"]} yields extraClaims {groups=["a","b"]}. ImmutableMap.Builder rejects
         * duplicate keys when build runs, so the same unknown key added twice makes the whole
         * build fail.
         */
        @JsonAnySetter
        public final Builder addExtraClaim(String field, JsonNode value) {
            extraClaimsBuilder().put(field, value);
            return this;
        }

        abstract ImmutableMap.Builder<String, JsonNode> extraClaimsBuilder();

        /**
         * Throws IllegalStateException when sub or email was never set.
         */
        public abstract OauthUserinfo build();
    }
}
