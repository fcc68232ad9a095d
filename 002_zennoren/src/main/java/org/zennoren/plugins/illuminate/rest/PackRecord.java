/*
 * Describes one pack as an immutable value for REST payloads. Each accessor and its matching
 * builder setter are bound to the same JSON name through the shared string constants, so renaming
 * a constant changes the wire name on both sides at once. Instances come from builder(), which
 * hands out the generated AutoValue_PackRecord.Builder; callers set every property and then call
 * build().
 */
package org.zennoren.plugins.illuminate.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

/**
 * AutoValue generates the concrete subclass from the abstract accessors below, including equals,
 * hashCode and toString over all nine properties.
 */
@AutoValue
@JsonAutoDetect
public abstract class PackRecord {
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PACK_ID = "pack_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_IS_CORE = "is_core";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_REQUIREMENTS = "requirements";
    public static final String FIELD_VERSION_REQUIREMENTS = "version_requirements";
    public static final String FIELD_IS_COMPATIBLE = "is_compatible";

    @JsonProperty(FIELD_TYPE)
    public abstract String type();

    @JsonProperty(FIELD_PACK_ID)
    public abstract String packId();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_DESCRIPTION)
    public abstract String description();

    @JsonProperty(FIELD_IS_CORE)
    public abstract boolean isCore();

    @JsonProperty(FIELD_ENABLED)
    public abstract boolean enabled();

    @JsonProperty(FIELD_REQUIREMENTS)
    public abstract List<String> requirements();

    @JsonProperty(FIELD_VERSION_REQUIREMENTS)
    public abstract List<String> versionRequirements();

    @JsonProperty(FIELD_IS_COMPATIBLE)
    public abstract boolean isCompatible();

    public static Builder builder() {
        return new AutoValue_PackRecord.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(FIELD_TYPE)
        public abstract Builder type(String type);

        @JsonProperty(FIELD_PACK_ID)
        public abstract Builder packId(String packId);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(String description);

        @JsonProperty(FIELD_IS_CORE)
        public abstract Builder isCore(boolean isCore);

        @JsonProperty(FIELD_ENABLED)
        public abstract Builder enabled(boolean enabled);

        @JsonProperty(FIELD_REQUIREMENTS)
        public abstract Builder requirements(List<String> requirements);

        @JsonProperty(FIELD_VERSION_REQUIREMENTS)
        public abstract Builder versionRequirements(List<String> requirements);

        @JsonProperty(FIELD_IS_COMPATIBLE)
        public abstract Builder isCompatible(boolean isCompatible);

        public abstract PackRecord build();
    }
}
