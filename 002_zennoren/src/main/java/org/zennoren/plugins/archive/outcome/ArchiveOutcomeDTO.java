/*
 * Immutable record of one archiving attempt on one index: the outcome, the archive time, a message
 * and whether it still counts as an unresolved error. Jackson builds it through the nested
 * Builder: create() returns an empty builder, each annotated setter fills one JSON property, and
 * build() produces the value. The string constants are the stored field names, and the outcome
 * service filters and updates MongoDB documents by them.
 */
package org.zennoren.plugins.archive.outcome;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonDeserialize(builder = ArchiveOutcomeDTO.Builder.class)
abstract public class ArchiveOutcomeDTO {
    /**
     * These are the stored document keys, so changing one changes which stored field the service's
     * queries match.
     */
    public static final String ID = "id";
    public static final String OUTCOME = "outcome";
    public static final String INDEX_NAME = "index_name";
    public static final String ARCHIVE_DATE = "archive_date";
    public static final String MESSAGE = "message";
    public static final String ACTIVE_ERROR = "active_error";

    public enum Outcome {
        SUCCEEDED,
        FAILED,
        CANCELLED
    }

    /**
     * This is the only property build() does not require, so it may be null.
     */
    @Nullable
    @Id
    @ObjectId
    @JsonProperty(ID)
    public abstract String id();

    @JsonProperty(OUTCOME)
    public abstract Outcome outcome();

    @JsonProperty(INDEX_NAME)
    public abstract String indexName();

    @JsonProperty(ARCHIVE_DATE)
    public abstract DateTime archiveDate();

    @JsonProperty(MESSAGE)
    public abstract String message();

    /**
     * This is true while the failure is unresolved; the outcome service flips it to false in
     * storage rather than deleting the record.
     */
    @JsonProperty(ACTIVE_ERROR)
    public abstract boolean activeError();

    public static ArchiveOutcomeDTO.Builder builder() {
        return ArchiveOutcomeDTO.Builder.create();
    }

    /**
     * Returns a builder holding every current property, so a copy can be changed one property at a
     * time.
     */
    abstract public Builder toBuilder();

    public abstract static class Builder {

        /**
         * Jackson calls this to get an empty builder before applying the annotated setters and
         * build().
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ArchiveOutcomeDTO.Builder();
        }

        @Id
        @ObjectId
        @JsonProperty(ID)
        public abstract Builder id(String id);

        @JsonProperty(OUTCOME)
        public abstract Builder outcome(Outcome outcome);

        @JsonProperty(INDEX_NAME)
        public abstract Builder indexName(String indexName);

        @JsonProperty(ARCHIVE_DATE)
        public abstract Builder archiveDate(DateTime archiveDate);

        @JsonProperty(MESSAGE)
        public abstract Builder message(String message);

        @JsonProperty(ACTIVE_ERROR)
        public abstract Builder activeError(boolean activeError);

        public abstract ArchiveOutcomeDTO build();
    }
}
