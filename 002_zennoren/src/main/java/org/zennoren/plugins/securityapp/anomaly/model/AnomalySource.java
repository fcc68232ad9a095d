/*
 * Represents one stored anomaly result document, read by Jackson through an AutoValue Builder. The
 * JSON field names are public String constants, and the same constants feed the @JsonProperty on
 * both getters and setters, so read and write names cannot drift apart. Only task_id and
 * approx_anomaly_start_time are nullable; build() fails when any other field, including the
 * primitive doubles and the int, is absent from the JSON.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = AnomalySource.Builder.class)
public abstract class AnomalySource {

    /**
     * Compile-time constants, which is what allows them to be used as annotation arguments below.
     */
    public final static String DETECTOR_ID = "detector_id";
    public final static String CONFIDENCE = "confidence";
    public final static String TASK_ID = "task_id";
    public final static String MODEL_ID = "model_id";
    public final static String SCHEMA_VERSION = "schema_version";
    public final static String ANOMALY_SCORE = "anomaly_score";
    public final static String EXECUTION_START_TIME = "execution_start_time";
    public final static String EXECUTION_END_TIME = "execution_end_time";
    public final static String DATA_START_TIME = "data_start_time";
    public final static String DATA_END_TIME = "data_end_time";
    public final static String APPROX_ANOMALY_START_TIME = "approx_anomaly_start_time";
    public final static String ANOMALY_GRADE = "anomaly_grade";
    public final static String ENTITY = "entity";
    public final static String FEATURE_DATA = "feature_data";

    @JsonProperty(DETECTOR_ID)
    public abstract String detectorId();

    /**
     * Primitive doubles such as confidence, anomaly_score and anomaly_grade are still tracked as
     * required by the builder, so a missing key fails in build() rather than defaulting to 0.0.
     */
    @JsonProperty(CONFIDENCE)
    public abstract double confidence();

    @JsonProperty(TASK_ID)
    @Nullable
    public abstract String taskId();

    @JsonProperty(MODEL_ID)
    public abstract String modelId();

    @JsonProperty(SCHEMA_VERSION)
    public abstract int schemaVersion();

    @JsonProperty(ANOMALY_SCORE)
    public abstract double anomalyScore();

    /**
     * The four execution and data timestamps are Joda DateTime values and all required; the mapper
     * reading them must be able to parse Joda types.
     */
    @JsonProperty(EXECUTION_START_TIME)
    public abstract DateTime executionStartTime();

    @JsonProperty(EXECUTION_END_TIME)
    public abstract DateTime executionEndTime();

    @JsonProperty(DATA_START_TIME)
    public abstract DateTime dataStartTime();

    @JsonProperty(DATA_END_TIME)
    public abstract DateTime dataEndTime();

    /**
     * The approximate anomaly start is the only timestamp that may be absent; the builder then
     * leaves it null.
     */
    @JsonProperty(APPROX_ANOMALY_START_TIME)
    @Nullable
    public abstract DateTime approximateAnomalyStartTime();

    @JsonProperty(ANOMALY_GRADE)
    public abstract double anomalyGrade();

    /**
     * A plain Set with no concrete type given, so Jackson builds a HashSet: entity order no longer
     * follows the JSON, and entities equal in name and value collapse into one.
     */
    @JsonProperty(ENTITY)
    public abstract Set<Entity> entity();

    @JsonProperty(FEATURE_DATA)
    public abstract Set<FeatureData> featureData();

    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty(DETECTOR_ID)
        public abstract Builder detectorId(String detectorId);

        @JsonProperty(CONFIDENCE)
        public abstract Builder confidence(double confidence);

        @JsonProperty(TASK_ID)
        public abstract Builder taskId(String taskId);

        @JsonProperty(MODEL_ID)
        public abstract Builder modelId(String modelId);

        @JsonProperty(SCHEMA_VERSION)
        public abstract Builder schemaVersion(int schemaVersion);

        @JsonProperty(ANOMALY_SCORE)
        public abstract Builder anomalyScore(double anomalyScore);

        @JsonProperty(EXECUTION_START_TIME)
        public abstract Builder executionStartTime(DateTime executionStartTime);

        @JsonProperty(EXECUTION_END_TIME)
        public abstract Builder executionEndTime(DateTime executionEndTime);

        @JsonProperty(DATA_START_TIME)
        public abstract Builder dataStartTime(DateTime dataStartTime);

        @JsonProperty(DATA_END_TIME)
        public abstract Builder dataEndTime(DateTime dataEndTime);

        @JsonProperty(APPROX_ANOMALY_START_TIME)
        public abstract Builder approximateAnomalyStartTime(DateTime approximateAnomalyStartTime);

        @JsonProperty(ANOMALY_GRADE)
        public abstract Builder anomalyGrade(double anomalyGrade);

        @JsonProperty(ENTITY)
        public abstract Builder entity(Set<Entity> entity);

        @JsonProperty(FEATURE_DATA)
        public abstract Builder featureData(Set<FeatureData> featureData);

        public abstract AnomalySource build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_AnomalySource.Builder();
        }
    }

    /**
     * Neither Entity nor its Builder sets ignoreUnknown, so an unknown key inside an entity is
     * handled by the mapper's global setting.
     */
    @AutoValue
    @JsonDeserialize(builder = Entity.Builder.class)
    public static abstract class Entity {

        @JsonProperty("name")
        public abstract String name();

        /**
         * Typed as Object, so Jackson chooses the Java type from the JSON token: a string becomes
         * String, a whole number Integer or Long, a fraction Double; entity equality then follows
         * that value's equals.
         */
        @JsonProperty("value")
        public abstract Object value();

        public static Builder builder() {
            return Builder.builder();
        }

        @AutoValue.Builder
        public static abstract class Builder {
            @JsonProperty("name")
            public abstract Builder name(String name);

            @JsonProperty("value")
            public abstract Builder value(Object value);

            public abstract Entity build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_AnomalySource_Entity.Builder();
            }
        }
    }
}
