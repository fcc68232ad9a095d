/*
 * Models a detector definition as immutable AutoValue objects that Jackson reads and writes as
 * JSON. Reading goes through each type's Builder. Jackson first calls the @JsonCreator factory to
 * get an empty builder. It then calls the @JsonProperty setter for each field present and finally
 * build(), which rejects any non-@Nullable property that was never set. A detector holds a list of
 * Feature entries, and each Feature wraps one Aggregation whose JSON shape is handled by dedicated
 * serializer classes.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.anomaly.serialize.AggregationDeserializer;
import org.zennoren.plugins.securityapp.anomaly.serialize.AggregationSerializer;

/**
 * Required on read are name, description, time_field, indices, feature_attributes,
 * detection_interval and window_delay; JSON missing any of these fails in build() with an
 * IllegalStateException instead of producing a partial detector.
 */
@AutoValue
@JsonDeserialize(builder = AnomalyDetector.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AnomalyDetector {
    /**
     * NON_EMPTY rather than NON_NULL, so an id of "" is left out when writing, just like a null
     * one, and a detector without an id is sent with no _id key.
     */
    @JsonProperty("_id")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public abstract String id();

    /**
     * Unlike the neighbouring metadata fields this one has no inclusion rule, so how a null index
     * is written follows the mapper's own setting.
     */
    @JsonProperty("_index")
    @Nullable
    public abstract String index();

    /**
     * The _version, _seq_no, _primary_term and _score fields are nullable and dropped from the
     * output when null, so a detector built in code without them serializes without those keys.
     */
    @JsonProperty("_version")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer version();

    @JsonProperty("_seq_no")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer sequenceNumber();

    @JsonProperty("_primary_term")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer primaryTerm();

    @JsonProperty("_score")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Double score();

    @JsonProperty("name")
    public abstract String name();

    @JsonProperty("description")
    public abstract String description();

    @JsonProperty("time_field")
    public abstract String timeField();

    @JsonProperty("indices")
    public abstract List<String> indices();

    @JsonProperty("shingle_size")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer shingleSize();

    @JsonProperty("schema_version")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer schemaVersion();

    @JsonProperty("feature_attributes")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract List<Feature> featureAttributes();

    @JsonProperty("filter_query")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract OpenSearchQuery filterQuery();

    @JsonProperty("detection_interval")
    public abstract DetectorPeriod detectionInterval();

    @JsonProperty("window_delay")
    public abstract DetectorPeriod windowDelay();

    @JsonProperty("last_update_time")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable public abstract Long lastUpdateTime();

    /**
     * Nullable: when absent the key is omitted on write, and when present the list keeps the order
     * it was given in.
     */
    @JsonProperty("category_field")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public abstract List<String> categoryField();

    @JsonProperty("detector_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public abstract String detectorType();

    /**
     * Shortcut for building in code; it delegates to the same factory Jackson uses, so both paths
     * fill the same generated builder class.
     */
    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("_id")
        public abstract Builder id(String id);

        @JsonProperty("_index")
        public abstract Builder index(String index);

        @JsonProperty("_version")
        public abstract Builder version(Integer version);

        @JsonProperty("_seq_no")
        public abstract Builder sequenceNumber(Integer sequenceNumber);

        @JsonProperty("_primary_term")
        public abstract Builder primaryTerm(Integer primaryTerm);

        @JsonProperty("_score")
        public abstract Builder score(Double score);

        @JsonProperty("name")
        public abstract Builder name(String name);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("time_field")
        public abstract Builder timeField(String timeField);

        @JsonProperty("indices")
        public abstract Builder indices(List<String> indices);

        @JsonProperty("shingle_size")
        public abstract Builder shingleSize(Integer shingleSize);

        @JsonProperty("schema_version")
        public abstract Builder schemaVersion(Integer schemaVersion);

        @JsonProperty("feature_attributes")
        public abstract Builder featureAttributes(List<Feature> featureAttributes);

        @JsonProperty("filter_query")
        public abstract Builder filterQuery(OpenSearchQuery filterQuery);

        @JsonProperty("detection_interval")
        public abstract Builder detectionInterval(DetectorPeriod detectionInterval);

        @JsonProperty("window_delay")
        public abstract Builder windowDelay(DetectorPeriod windowDelay);

        @JsonProperty("last_update_time")
        public abstract Builder lastUpdateTime(Long lastUpdateTime);

        @JsonProperty("category_field")
        public abstract Builder categoryField(List<String> categoryField);

        @JsonProperty("detector_type")
        public abstract Builder detectorType(String detectorType);

        public abstract AnomalyDetector build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_AnomalyDetector.Builder();
        }
    }

    /**
     * A feature needs feature_name, feature_enabled and aggregation_query; feature_id may be
     * absent and is then omitted when writing.
     */
    @AutoValue
    @JsonDeserialize(builder = Feature.Builder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Feature {
        @JsonProperty("feature_id")
        @Nullable
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public abstract String featureId();

        @JsonProperty("feature_name")
        public abstract String featureName();

        /**
         * Primitive boolean, yet the generated builder still tracks whether it was set, so JSON
         * lacking feature_enabled fails in build() instead of defaulting to false.
         */
        @JsonProperty("feature_enabled")
        public abstract boolean enabled();

        @JsonProperty("aggregation_query")
        public abstract Aggregation aggregation();

        public static Builder builder() {
            return Builder.builder();
        }

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("feature_id")
            public abstract Builder featureId(String featureId);

            @JsonProperty("feature_name")
            public abstract Builder featureName(String featureName);

            @JsonProperty("feature_enabled")
            public abstract Builder enabled(boolean enabled);

            @JsonProperty("aggregation_query")
            public abstract Builder aggregation(Aggregation aggregation);

            public abstract Feature build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_AnomalyDetector_Feature.Builder();
            }
        }
    }

    @AutoValue
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(using = AggregationSerializer.class)
    @JsonDeserialize(using = AggregationDeserializer.class)
    public static abstract class Aggregation {
        /**
         * All three parts are required, so an Aggregation built in code must set name, method and
         * field before build() succeeds.
         */
        @JsonProperty("name")
        public abstract String name();

        @JsonProperty("method")
        public abstract String method();

        @JsonProperty("field")
        public abstract String field();

        public static Builder builder() {
            return Builder.builder();
        }

        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("name")
            public abstract Builder name(String name);

            @JsonProperty("method")
            public abstract Builder method(String method);

            @JsonProperty("field")
            public abstract Builder field(String field);

            public abstract Aggregation build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_AnomalyDetector_Aggregation.Builder();
            }
        }
    }
}
