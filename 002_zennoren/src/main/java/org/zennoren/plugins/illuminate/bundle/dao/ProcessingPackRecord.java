/*
 * Immutable description of one processing pack inside a bundle: its id and text, whether it is
 * core or enabled, the indices it needs, and the ids of packs and versions it depends on. Jackson
 * maps it through the FIELD_ constants. MongoBundleDao reuses FIELD_PACK_ID and FIELD_ENABLED to
 * address entries inside a bundle's packs array. Deserialization starts from Builder.create, which
 * defaults both requirement lists to empty so documents missing them still load.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Set;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = ProcessingPackRecord.Builder.class)
public abstract class ProcessingPackRecord {

    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_PACK_ID = "pack_id";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_TITLE = "title";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_DESCRIPTION = "description";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_IS_CORE = "is_core";
    /**
     * This is also the key MongoBundleDao changes when enabling or disabling packs, so renaming it
     * changes which stored field those updates write.
     */
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_ENABLED = "enabled";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_REQUIRED_INDICES = "required_indices";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_REQUIREMENTS = "requirements";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_VERSION_REQUIREMENTS = "version_requirements";

    @JsonProperty(FIELD_PACK_ID)
    public abstract String packId();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_DESCRIPTION)
    public abstract String description();

    /**
     * Core packs are skipped by BundleRecord.hasEnabledNonCorePacks, whatever their enabled flag.
     */
    @JsonProperty(FIELD_IS_CORE)
    public abstract boolean isCore();

    @JsonProperty(FIELD_ENABLED)
    public abstract boolean enabled();

    /**
     * Builder.create sets no default for this, so the key must be present for build to succeed.
     */
    @JsonProperty(FIELD_REQUIRED_INDICES)
    public abstract Set<String> requiredIndices();

    @JsonProperty(FIELD_REQUIREMENTS)
    public abstract List<String> requiredPacks();

    @JsonProperty(FIELD_VERSION_REQUIREMENTS)
    public abstract List<String> versionRequirements();

    abstract public Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }


    @AutoValue.Builder
    public abstract static class Builder {

        @JsonCreator
        public static Builder create() {
            // List.of() gives immutable empty lists; deserialized values replace them when the
            // keys are present.
            return new AutoValue_ProcessingPackRecord.Builder()
                    .requiredPacks(List.of())
                    .versionRequirements(List.of());
        }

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

        @JsonProperty(FIELD_REQUIRED_INDICES)
        public abstract Builder requiredIndices(Set<String> requiredIndices);

        @JsonProperty(FIELD_REQUIREMENTS)
        public abstract Builder requiredPacks(List<String> requiredPacks);

        @JsonProperty(FIELD_VERSION_REQUIREMENTS)
        public abstract Builder versionRequirements(List<String> versionRequirements);

        public abstract ProcessingPackRecord build();
    }

}
