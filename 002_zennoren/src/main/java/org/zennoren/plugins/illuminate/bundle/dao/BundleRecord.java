/*
 * Immutable record of one stored bundle: its identity, descriptive text, version, file reference
 * and enabled flag, the processing and spotlight packs it contains, and the ids of index updates
 * already run against it. Jackson reads and writes it using the FIELD_ constants, which are the
 * stored key names that MongoBundleDao also uses to build queries and in-place updates.
 * Deserialization goes through Builder.create, which starts with an empty spotlight pack list so
 * documents stored without that key still build.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.bson.types.ObjectId;
import org.mongojack.Id;

@AutoValue
@JsonAutoDetect
@JsonDeserialize(builder = BundleRecord.Builder.class)
public abstract class BundleRecord {

    /**
     * _id is the database primary key; the Id annotation on id() maps the record's id onto it.
     */
    private static final String FIELD_ID = "_id";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_BUNDLE_ID = "bundle_id";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_TITLE = "title";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_DESCRIPTION = "description";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_VERSION = "version";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_FILE_ID = "file_id";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_ENABLED = "enabled";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_PROCESSING_PACKS = "packs";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_SPOTLIGHT_PACKS = "spotlight_packs";
    @SuppressWarnings("WeakerAccess")
    public static final String FIELD_EXECUTED_INDEX_UPDATES = "executed_index_updates";

    @Id
    @JsonProperty(FIELD_ID)
    public abstract ObjectId id();

    @JsonProperty(FIELD_BUNDLE_ID)
    public abstract String bundleId();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_DESCRIPTION)
    public abstract String description();

    @JsonProperty(FIELD_VERSION)
    public abstract String version();

    @JsonProperty(FIELD_FILE_ID)
    public abstract String fileId();

    @JsonProperty(FIELD_ENABLED)
    public abstract boolean enabled();

    @JsonProperty(FIELD_PROCESSING_PACKS)
    public abstract List<ProcessingPackRecord> packs();

    @JsonProperty(FIELD_SPOTLIGHT_PACKS)
    public abstract List<SpotlightPackRecord> spotlightPacks();

    /**
     * May be null for a record built without it. MongoBundleDao.markIndexUpdateAsExecuted uses
     * addToSet, which creates the set in storage when the field is missing.
     */
    @Nullable
    @JsonProperty(FIELD_EXECUTED_INDEX_UPDATES)
    public abstract Set<String> executedIndexUpdates();

    /**
     * True when at least one processing pack is both enabled and not core. Spotlight packs are not
     * considered, and an empty pack list gives false.
     */
    public boolean hasEnabledNonCorePacks() {
        return packs().stream().anyMatch(p -> (!p.isCore()) && p.enabled());
    }

    /**
     * A null set counts as no updates executed, so this returns false instead of throwing.
     */
    public boolean indexUpdateAlreadyExecuted(String indexUpdateId) {
        return executedIndexUpdates() != null && executedIndexUpdates().contains(indexUpdateId);
    }

    public abstract Builder toBuilder();

    public static Builder builder() {
        return Builder.create();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        @JsonCreator
        public static Builder create() {
            // Starts with an empty mutable spotlight pack list, so a document lacking
            // spotlight_packs still deserializes. Processing packs have no such default and must
            // be present for build to succeed.
            return new AutoValue_BundleRecord.Builder()
                    .spotlightPacks(new ArrayList<>());
        }

        @JsonProperty(FIELD_ID)
        public abstract Builder id(ObjectId id);

        @JsonProperty(FIELD_BUNDLE_ID)
        public abstract Builder bundleId(String bundleId);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(String description);

        @JsonProperty(FIELD_VERSION)
        public abstract Builder version(String version);

        @JsonProperty(FIELD_FILE_ID)
        public abstract Builder fileId(String fileId);

        @JsonProperty(FIELD_ENABLED)
        public abstract Builder enabled(boolean enabled);

        @JsonProperty(FIELD_PROCESSING_PACKS)
        public abstract Builder packs(List<ProcessingPackRecord> packs);

        @JsonProperty(FIELD_SPOTLIGHT_PACKS)
        public abstract Builder spotlightPacks(List<SpotlightPackRecord> spotlightPacks);

        @Nullable
        @JsonProperty(FIELD_EXECUTED_INDEX_UPDATES)
        public abstract Builder executedIndexUpdates(Set<String> executedIndexUpdates);

        public abstract BundleRecord build();
    }
}
