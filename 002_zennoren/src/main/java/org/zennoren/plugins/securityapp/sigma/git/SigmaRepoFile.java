/*
 * Immutable entry, either a directory or a rule file, in a cloned repository's stored file tree.
 * It is built through an AutoValue builder that Jackson also uses for deserialization, and
 * identity is reduced to ID and name.
 */
package org.zennoren.plugins.securityapp.sigma.git;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Objects;

import javax.annotation.Nullable;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = SigmaRepoFile.Builder.class)
public abstract class SigmaRepoFile {
    /**
     * Type values checked by the service to tell GridFS-backed rule files from directory entries.
     */
    public static final String DIR_TYPE = "dir";
    public static final String FILE_TYPE = "file";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PATH = "path";
    public static final String FIELD_RULE_DESCRIPTION = "rule_description";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_TAGS = "tags";

    /**
     * If the file is a rule (it is a YAML file), the ID is the GridFS ID of the file, otherwise it's a new ID.
     */
    @JsonProperty(FIELD_ID)
    public abstract String id();

    @JsonProperty(FIELD_NAME)
    public abstract String name();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    /**
     * Relative to the repository root with "/" separators; directory listings depend on that form.
     */
    @JsonProperty(FIELD_PATH)
    public abstract String path();

    @JsonProperty(FIELD_TYPE)
    public abstract String type();

    /**
     * Set to an empty string when a rule has no description and for directories, so it is never
     * null from the service.
     */
    @JsonProperty(FIELD_RULE_DESCRIPTION)
    public abstract String ruleDescription();

    @JsonProperty(FIELD_PRODUCT)
    @Nullable
    public abstract String product();

    @JsonProperty(FIELD_TAGS)
    @Nullable
    public abstract String tags();

    public static Builder builder() {
        return new AutoValue_SigmaRepoFile.Builder();
    }

    public abstract Builder toBuilder();

    /**
     * Only ID and name are compared, so two entries with the same ID and name are equal even if
     * title, path or tags differ; the query filtering's list membership checks depend on this.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SigmaRepoFile) {
            final SigmaRepoFile that = (SigmaRepoFile) o;
            return this.id().equals(that.id()) && this.name().equals(that.name());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal entries in the same hash
        // bucket.
        return Objects.hash(id(), name());
    }

    @AutoValue.Builder
    public abstract static class Builder {
        /**
         * Jackson starts deserialization here and then fills the builder through the annotated
         * setters.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_SigmaRepoFile.Builder();
        }

        @JsonProperty(FIELD_ID)
        public abstract Builder id(String value);

        @JsonProperty(FIELD_NAME)
        public abstract Builder name(String value);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String value);

        @JsonProperty(FIELD_PATH)
        public abstract Builder path(String value);

        @JsonProperty(FIELD_TYPE)
        public abstract Builder type(String value);

        @JsonProperty(FIELD_RULE_DESCRIPTION)
        public abstract Builder ruleDescription(String value);

        @JsonProperty(FIELD_PRODUCT)
        public abstract Builder product(String value);

        @JsonProperty(FIELD_TAGS)
        public abstract Builder tags(String value);

        public abstract SigmaRepoFile build();
    }
}
