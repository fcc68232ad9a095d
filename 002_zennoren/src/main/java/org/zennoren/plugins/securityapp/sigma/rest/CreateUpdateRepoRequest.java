/*
 * Repository request that Jackson builds through the AutoValue builder rather than a constructor.
 * Jackson starts from Builder.create, calls the annotated setter for each key present, then calls
 * build. A JSON key that is left out therefore keeps the builder's default.
 */
package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;
import java.util.List;

/**
 * A Git repository to clone: name, URI, optional branch and the directories to check out
 * (empty for the whole repository).
 */
@AutoValue
@JsonDeserialize(builder = CreateUpdateRepoRequest.Builder.class)
public abstract class CreateUpdateRepoRequest {
    @JsonProperty("name")
    public abstract String name();

    /**
     * Only uri may be null. If name is never set, build throws IllegalStateException.
     */
    @JsonProperty("uri")
    @Nullable
    public abstract String uri();

    /** Empty when not given: the clone's default branch. */
    @JsonProperty("branch")
    public abstract String branch();

    @JsonProperty("directories")
    public abstract List<String> directories();

    /**
     * Delegates to create so that code and Jackson both start from the same defaults.
     */
    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // A body without branch or directories still builds, with "" and an immutable empty
            // list. An explicit JSON null for either is rejected by the generated setter.
            return new AutoValue_CreateUpdateRepoRequest.Builder().branch("").directories(List.of());
        }

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("uri")
        public abstract Builder uri(String uri);

        @JsonProperty("branch")
        public abstract Builder branch(String branch);

        @JsonProperty("directories")
        public abstract Builder directories(List<String> directories);

        public abstract CreateUpdateRepoRequest build();
    }
}
