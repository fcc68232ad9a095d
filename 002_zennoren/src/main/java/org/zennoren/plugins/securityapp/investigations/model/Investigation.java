/*
 * Holds one investigation as an immutable AutoValue value whose builder also serves as the Jackson
 * deserializer. Documents read from MongoDB and JSON bodies therefore both pass through Builder.
 * The FIELD_ constants are the same strings the @JsonProperty annotations use, so changing one
 * changes the stored key on both the getter and the setter. Properties without @Nullable must be
 * set before build(), or it throws IllegalStateException.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;
import java.util.List;
import java.util.Set;

/**
 * An investigation ("investigations"): name, assignment, priority, status and the evidence
 * (saved searches, dashboards, events and log messages) and notes collected for it. The
 * collections are mutable and are changed in place by the service.
 */
@AutoValue
@JsonDeserialize(builder = Investigation.Builder.class)
public abstract class Investigation {
    public static final String FIELD_ARCHIVED = "archived";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_UPDATED_AT = "updated_at";

    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    /**
     * This is a primitive boolean, so it cannot be null. Builder.create presets it to false, so
     * JSON without "archived" reads as not archived.
     */
    @JsonProperty(FIELD_ARCHIVED)
    public abstract boolean archived();

    @JsonProperty("name")
    public abstract String name();

    /**
     * Boxed Integer, so a missing priority is stored as null rather than as 0.
     */
    @Nullable
    @JsonProperty(FIELD_PRIORITY)
    public abstract Integer priority();

    @Nullable
    @JsonProperty(FIELD_STATUS)
    public abstract String status();

    @Nullable
    @JsonProperty("assigned_to")
    public abstract String assignedTo();

    /**
     * Not nullable, so build() fails unless a creation time is set.
     */
    @JsonProperty("created_at")
    public abstract DateTime createdAt();

    @JsonProperty(FIELD_UPDATED_AT)
    public abstract DateTime updatedAt();

    @JsonProperty("searches")
    public abstract Set<String> searches();

    @JsonProperty("dashboards")
    public abstract Set<String> dashboards();

    @JsonProperty("events")
    public abstract Set<String> events();

    /**
     * EvidenceLog equality compares both id and index, so two entries with the same pair count as
     * one element of this set.
     */
    @JsonProperty("logs")
    public abstract Set<EvidenceLog> logs();

    /**
     * A list, unlike the sets above, so it keeps insertion order and allows equal notes.
     */
    @JsonProperty("notes")
    public abstract List<Note> notes();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Copies every property into a new builder, so a single field can be changed and a new value
     * built.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // Presets archived to false for both builder() and Jackson reads. An "archived" value
            // in the JSON overrides this preset.
            return new AutoValue_Investigation.Builder().archived(false);
        }

        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty(FIELD_ARCHIVED)
        public abstract Builder archived(boolean archived);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty(FIELD_PRIORITY)
        public abstract Builder priority(Integer priority);

        @JsonProperty(FIELD_STATUS)
        public abstract Builder status(String status);

        @JsonProperty("assigned_to")
        public abstract Builder assignedTo(String assignedTo);

        @JsonProperty("created_at")
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty(FIELD_UPDATED_AT)
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty("searches")
        public abstract Builder searches(Set<String> searches);

        @JsonProperty("dashboards")
        public abstract Builder dashboards(Set<String> dashboards);

        @JsonProperty("events")
        public abstract Builder events(Set<String> events);

        @JsonProperty("logs")
        public abstract Builder logs(Set<EvidenceLog> logs);

        @JsonProperty("notes")
        public abstract Builder notes(List<Note> notes);

        public abstract Investigation build();
    }
}
