/*
 * Immutable repository value implemented by AutoValue. Jackson deserializes it through the
 * builder, and MongoJack maps id to the ObjectId document key. Builders start with empty
 * directories and files, so only name and uri must be set before build, while id and branch may
 * stay null.
 */
package org.zennoren.plugins.securityapp.sigma.git;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;
import java.util.List;

/**
 * A cloned Sigma rule repository as stored in MongoDB, with its rule files and directories.
 */
@AutoValue
@JsonDeserialize(builder = GitRepository.Builder.class)
public abstract class GitRepository {
    /**
     * The DB service also uses this key to look up and sort repositories by name.
     */
    public static final String FIELD_NAME = "name";

    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty(FIELD_NAME)
    public abstract String name();

    @JsonProperty("uri")
    public abstract String uri();

    @Nullable
    @JsonProperty("branch")
    public abstract String branch();

    @JsonProperty("directories")
    public abstract List<String> directories();

    @JsonProperty("files")
    public abstract List<SigmaRepoFile> files();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Copies every field into a new builder, so one field such as files can be replaced while the
     * rest are kept.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // Empty lists are preset, so JSON or callers that omit directories or files still
            // build; name and uri have no default, and build throws IllegalStateException if
            // either is missing.
            return new AutoValue_GitRepository.Builder().directories(List.of()).files(List.of());
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty(FIELD_NAME)
        public abstract Builder name(String name);

        @JsonProperty("uri")
        public abstract Builder uri(String uri);

        @JsonProperty("branch")
        public abstract Builder branch(String branch);

        @JsonProperty("directories")
        public abstract Builder directories(List<String> directories);

        @JsonProperty("files")
        public abstract Builder files(List<SigmaRepoFile> files);

        /**
         * Reads the files set so far; it throws IllegalStateException only if files was never set,
         * which cannot happen for builders from create or toBuilder.
         */
        public abstract List<SigmaRepoFile> files();

        public abstract GitRepository build();
    }
}
