/*
 * Immutable status value that Jackson deserializes through its builder. FIELD_STATUS is the JSON
 * property and also the key that DBStatusService queries, indexes and updates, so changing it
 * changes the stored field name everywhere.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import org.mongojack.Id;
import org.mongojack.ObjectId;

import javax.annotation.Nullable;

/**
 * An investigation status ("investigation_statuses"); the status text is unique.
 */
@AutoValue
@JsonDeserialize(builder = Status.Builder.class)
public abstract class Status {
    public static final String FIELD_STATUS = "status";

    /**
     * Maps to "_id" as an ObjectId. It is nullable so a status can be built before it is inserted.
     */
    @Id
    @ObjectId
    @Nullable
    @JsonProperty("id")
    public abstract String id();

    @JsonProperty(FIELD_STATUS)
    public abstract String status();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_Status.Builder();
        }

        /**
         * Carries the same id annotations as the getter, so reading a document fills id from
         * "_id".
         */
        @Id
        @ObjectId
        @JsonProperty("id")
        public abstract Builder id(String id);

        @JsonProperty(FIELD_STATUS)
        public abstract Builder status(String status);

        public abstract Status build();
    }
}
