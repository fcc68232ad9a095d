/*
 * Slimmer immutable row for investigation lists: the same scalar fields as the detail view,
 * without searches, dashboards, events, logs or notes. Jackson builds it through Builder.create()
 * and the annotated setters, and MongoJack maps id as the ObjectId document key.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonDeserialize(builder = InvestigationListItem.Builder.class)
public abstract class InvestigationListItem {
    /**
     * Unlike the detail view, id is not nullable here, so build() fails if it was never set and
     * the setter rejects null.
     */
    @JsonProperty("id")
    @Id
    @ObjectId
    public abstract String id();

    @JsonProperty("archived")
    public abstract boolean archived();

    @JsonProperty("name")
    public abstract String name();

    /**
     * priority, status and assignedTo are the only optional fields; every other property must be
     * set before build().
     */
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

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * No ignoreUnknown setting here, so whether unknown JSON keys are rejected depends on the
     * ObjectMapper's configuration.
     */
    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_InvestigationListItem.Builder();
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

        public abstract InvestigationListItem build();
    }
}
