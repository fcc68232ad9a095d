/*
 * Immutable detail view of one investigation, written to and read from JSON with snake_case keys
 * such as assigned_to and created_at. The AutoValue builder is also Jackson's deserialization
 * target: Jackson calls Builder.create(), applies each @JsonProperty setter, then calls build().
 * MongoJack maps id as the document id, held here as a string. Only id, priority, status and
 * assignedTo may be null, and toBuilder() copies an instance so single fields can be changed.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.zennoren.events.event.EventDto;
import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonDeserialize(builder = InvestigationDetails.Builder.class)
public abstract class InvestigationDetails {
    @Nullable
    @JsonProperty("id")
    @Id
    @ObjectId
    public abstract String id();

    /**
     * Primitive, yet still required: AutoValue's build() throws IllegalStateException naming any
     * property left unset, this one included.
     */
    @JsonProperty("archived")
    public abstract boolean archived();

    @JsonProperty("name")
    public abstract String name();

    @Nullable
    @JsonProperty("priority")
    public abstract Integer priority();

    @Nullable
    @JsonProperty("status")
    public abstract String status();

    @Nullable
    @JsonProperty("assigned_to")
    public abstract String assignedTo();

    @JsonProperty("created_at")
    public abstract DateTime createdAt();

    @JsonProperty("updated_at")
    public abstract DateTime updatedAt();

    /**
     * The collection properties are not nullable, so callers pass empty collections rather than
     * null; a null here makes the generated setter throw NullPointerException.
     */
    @JsonProperty("searches")
    public abstract List<ViewDetails> searches();

    @JsonProperty("dashboards")
    public abstract List<ViewDetails> dashboards();

    @JsonProperty("events")
    public abstract List<EventDto> events();

    /**
     * Evidence logs are held in a Set, so equal EvidenceLog entries collapse to one, unlike the
     * list-typed searches, dashboards, events and notes.
     */
    @JsonProperty("logs")
    public abstract Set<EvidenceLog> logs();

    @JsonProperty("notes")
    public abstract List<NoteDetails> notes();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    /**
     * ignoreUnknown lets JSON with extra keys deserialize instead of failing on them.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_InvestigationDetails.Builder();
        }

        @JsonProperty("id")
        @Id
        @ObjectId
        public abstract Builder id(String id);

        @JsonProperty("archived")
        public abstract Builder archived(boolean archived);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("priority")
        public abstract Builder priority(Integer priority);

        @JsonProperty("status")
        public abstract Builder status(String status);

        @JsonProperty("assigned_to")
        public abstract Builder assignedTo(String assignedTo);

        @JsonProperty("created_at")
        public abstract Builder createdAt(DateTime createdAt);

        @JsonProperty("updated_at")
        public abstract Builder updatedAt(DateTime updatedAt);

        @JsonProperty("searches")
        public abstract Builder searches(List<ViewDetails> searches);

        @JsonProperty("dashboards")
        public abstract Builder dashboards(List<ViewDetails> dashboards);

        @JsonProperty("events")
        public abstract Builder events(List<EventDto> events);

        @JsonProperty("logs")
        public abstract Builder logs(Set<EvidenceLog> logs);

        @JsonProperty("notes")
        public abstract Builder notes(List<NoteDetails> notes);

        public abstract InvestigationDetails build();
    }
}
