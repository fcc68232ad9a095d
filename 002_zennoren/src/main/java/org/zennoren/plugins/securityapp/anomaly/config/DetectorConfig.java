/*
 * Scoped entity that records one detector: its definition settings together with runtime state
 * such as enabled, wasCreated, current status, error text, the OpenSearch detector id and when
 * results were last retrieved. Jackson reads it through the Builder, which it obtains from
 * Builder.builder(). That method presets the event-definition id and flag, and keys this class
 * does not know are ignored. withDefinition turns a DetectorDefinition into an updated copy by
 * starting from toBuilder(), overwriting the definition fields and building again.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.database.entities.ScopedEntity;
import org.joda.time.DateTime;
import org.mongojack.Id;
import org.mongojack.ObjectId;

@JsonDeserialize(builder = DetectorConfig.Builder.class)
@JsonIgnoreProperties(ignoreUnknown=true)
@AutoValue
public abstract class DetectorConfig extends ScopedEntity {

    /**
     * These constants are the JSON keys shared by the accessors and the builder setters, so
     * renaming one changes both the serialized form and the form that is read back.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_WAS_CREATED = "was_created";
    public static final String FIELD_CURRENT_STATUS = "current_status";
    public static final String FIELD_TIME_FIELD = "time_field";
    public static final String FIELD_INDICES = "indices";
    public static final String FIELD_FEATURE_FIELDS = "feature_fields";
    public static final String FIELD_CATEGORY_FIELD = "category_field";
    public static final String FIELD_DETECTOR_INTERVAL_MINUTES = "detector_interval_minutes";
    public static final String FIELD_WINDOW_DELAY_MINUTES = "window_delay_minutes";
    public static final String FIELD_SHINGLE_SIZE = "shingle_size";
    public static final String FIELD_ERROR = "error_message";
    public static final String FIELD_OPENSEARCH_ID = "opensearch_detector_id";
    public static final String FIELD_LAST_RESULTS_RETRIEVED = "last_anomaly_results_retrieved";
    public static final String FIELD_EVENT_DEFINITION_ID = "event_definition_id";
    public static final String FIELD_EVENT_DEFINITION_ENABLED = "event_definition_enabled";

    public static final String STATE_RUNNING = "RUNNING";

    @JsonProperty(FIELD_NAME)
    public abstract String name();

    @JsonProperty(FIELD_TITLE)
    public abstract String title();

    @JsonProperty(FIELD_DESCRIPTION)
    public abstract String description();

    @JsonProperty(FIELD_ENABLED)
    public abstract boolean enabled();

    @JsonProperty(FIELD_WAS_CREATED)
    public abstract boolean wasCreated();

    /**
     * Nullable accessors may be absent from the stored data and come back as null.
     */
    @JsonProperty(FIELD_CURRENT_STATUS)
    @Nullable
    public abstract String currentStatus();

    @JsonProperty(FIELD_TIME_FIELD)
    @Nullable
    public abstract String timeField();

    @JsonProperty(FIELD_INDICES)
    @Nullable
    public abstract List<String> indices();

    @JsonProperty(FIELD_FEATURE_FIELDS)
    @Nullable
    public abstract List<FeatureField> featureFields();

    @JsonProperty(FIELD_CATEGORY_FIELD)
    @Nullable
    public abstract List<String> categoryField();

    @JsonProperty(FIELD_DETECTOR_INTERVAL_MINUTES)
    public abstract int detectorIntervalMinutes();

    @JsonProperty(FIELD_WINDOW_DELAY_MINUTES)
    public abstract int windowDelayMinutes();

    @JsonProperty(FIELD_SHINGLE_SIZE)
    public abstract int shingleSize();

    /**
     * With NON_NULL, a null error is left out of the serialized output entirely rather than
     * written as null.
     */
    @JsonProperty(FIELD_ERROR)
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract  String error();

    @JsonProperty(FIELD_OPENSEARCH_ID)
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract  String openSearchId();

    @JsonProperty(FIELD_LAST_RESULTS_RETRIEVED)
    @Nullable
    public abstract DateTime lastAnomalyResultsRetrieved();

    @ObjectId
    @JsonProperty(FIELD_EVENT_DEFINITION_ID)
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract String eventDefinitionId();

    @JsonProperty(FIELD_EVENT_DEFINITION_ENABLED)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract boolean eventDefinitionEnabled();

    /**
     * Returns a new config and leaves this one unchanged. Definition fields are replaced, while
     * id, scope, enabled, wasCreated, status, error, OpenSearch id and last-retrieval time carry
     * over. A null eventDefinitionId in the definition replaces any existing id.
     */
    public DetectorConfig withDefinition(DetectorDefinition detectorDefinition){
        return toBuilder()
                .name(detectorDefinition.name())
                .title(detectorDefinition.title())
                .description(detectorDefinition.description())
                .timeField(detectorDefinition.timeField())
                .indices(detectorDefinition.indices())
                .categoryField(detectorDefinition.categoryField())
                .featureFields(detectorDefinition.featureFields())
                .detectorIntervalMinutes(detectorDefinition.detectorIntervalMinutes())
                .windowDelayMinutes(detectorDefinition.windowDelayMinutes())
                .shingleSize(detectorDefinition.shingleSize())
                .eventDefinitionId(detectorDefinition.eventDefinitionId())
                .eventDefinitionEnabled(detectorDefinition.eventDefinitionEnabled())
                .build();
    }
    /**
     * Every property, including id and scope, is copied so that build() can recreate this config.
     * A property added to the class must also be copied here, or withDefinition will drop it.
     */
    public  Builder toBuilder() {
           return DetectorConfig.Builder
                .builder()
                .id(this.id())
                .name(name())
                .description(description())
                .timeField(this.timeField())
                .indices(this.indices())
                .featureFields(this.featureFields())
                .detectorIntervalMinutes(this.detectorIntervalMinutes())
                .windowDelayMinutes(this.windowDelayMinutes())
                .shingleSize(this.shingleSize())
                .categoryField(this.categoryField())
                .enabled(this.enabled())
                .currentStatus(this.currentStatus())
                .error(this.error())
                .title(this.title())
                .openSearchId(openSearchId())
                .wasCreated(this.wasCreated())
                .lastAnomalyResultsRetrieved(this.lastAnomalyResultsRetrieved())
               .eventDefinitionId(this.eventDefinitionId())
               .eventDefinitionEnabled(this.eventDefinitionEnabled())
                .scope(this.scope());
    }

    /**
     * Delegating to Builder.builder() makes sure callers get the same preset defaults that Jackson
     * uses.
     */
    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    public static abstract class Builder extends ScopedEntity.AbstractBuilder<Builder> {

        @Id
        @ObjectId
        @JsonProperty(FIELD_ID)
        @Override
        public abstract Builder id(String id);

        @JsonProperty(FIELD_NAME)
        public abstract Builder name(String name);

        @JsonProperty(FIELD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FIELD_DESCRIPTION)
        public abstract Builder description(String description);

        @JsonProperty(FIELD_TIME_FIELD)
        public abstract Builder timeField(String timeField);

        @JsonProperty(FIELD_INDICES)
        public abstract Builder indices(List<String> indices);

        @JsonProperty(FIELD_FEATURE_FIELDS)
        public abstract Builder featureFields(List<FeatureField> featureFields);

        @JsonProperty(FIELD_CATEGORY_FIELD)
        public abstract Builder categoryField(List<String> categoryField);

        @JsonProperty(FIELD_DETECTOR_INTERVAL_MINUTES)
        public abstract Builder detectorIntervalMinutes(int detectorIntervalMinutes);

        @JsonProperty(FIELD_WINDOW_DELAY_MINUTES)
        public abstract Builder windowDelayMinutes(int windowDelayMinutes);

        @JsonProperty(FIELD_SHINGLE_SIZE)
        public abstract Builder shingleSize(int shingleSize);

        @JsonProperty(FIELD_ENABLED)
        public abstract Builder enabled(boolean enabled);

        @JsonProperty(FIELD_WAS_CREATED)
        public abstract Builder wasCreated(boolean wasCreated);

        @JsonProperty(FIELD_CURRENT_STATUS)
        public abstract Builder currentStatus(String currentStatus);

        @JsonProperty(FIELD_ERROR)
        public abstract  Builder error(String error);

        @JsonProperty(FIELD_OPENSEARCH_ID)
        public abstract  Builder openSearchId(String openSearchId);

        @JsonProperty(FIELD_LAST_RESULTS_RETRIEVED)
        public abstract Builder lastAnomalyResultsRetrieved(DateTime lastResultsRetrieved);

        @JsonProperty(FIELD_EVENT_DEFINITION_ID)
        public abstract Builder eventDefinitionId(String eventDefinitionId);

        @JsonProperty(FIELD_EVENT_DEFINITION_ENABLED)
        public abstract Builder eventDefinitionEnabled(boolean eventDefinitionEnabled);

        public abstract DetectorConfig build();

        /**
         * Jackson calls this to obtain a fresh builder. The presets give eventDefinitionEnabled
         * false and eventDefinitionId null, so input that lacks those keys still gets values for
         * them.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorConfig.Builder().eventDefinitionEnabled(false).eventDefinitionId(null);
        }
    }
}
