/*
 * Immutable model of a detector profile as returned in JSON: a required state string plus optional
 * error, model, size, entity, task and initialization-progress details. Jackson reads it through
 * the nested builders, each created by its @JsonCreator builder() and finished by build(), and the
 * builders skip unknown fields at every level. Model and InitProgress are nested value types for
 * the models array and the init_progress object. The optional properties other than init_progress
 * carry NON_NULL inclusion, so fields absent from the input stay null and are left out again on
 * output.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@AutoValue
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = DetectorProfile.Builder.class)
public abstract class DetectorProfile {
    /**
     * The only required top-level property: build() fails if the input has no state field.
     */
    @JsonProperty("state")
    public abstract String state();

    @JsonProperty("error")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract String error();

    @JsonProperty("models")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract List<Model> models();

    /**
     * Bound to the JSON key shingle_size, while the accessor and the builder setter keep the name
     * singleSize, so callers must use that name.
     */
    @JsonProperty("shingle_size")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer singleSize();

    @JsonProperty("coordinating_node")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract String coordinatingNode();

    @JsonProperty("total_size_in_bytes")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Long totalSizeInBytes();

    @JsonProperty("total_entities")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer totalEntities();

    @JsonProperty("active_entities")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer activeEntities();

    /**
     * Typed as Object, so Jackson fills it with whatever generic structure the JSON holds, such as
     * a Map for a JSON object, and none of its fields are checked here.
     */
    @JsonProperty("ad_task")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Object adTask();

    @JsonProperty("model_count")
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract Integer modelCount();

    /**
     * Unlike the other optional properties it has no NON_NULL inclusion setting.
     */
    @JsonProperty("init_progress")
    @Nullable
    public abstract InitProgress initProgress();

    /**
     * Null-safe view of init_progress.percentage: returns the empty string when the profile has no
     * init_progress, otherwise the percentage string exactly as the JSON gave it, so "70%" stays
     * "70%". As a concrete method it is not an AutoValue property and takes no part in equals or
     * hashCode.
     */
    public String initProgressPercent() {
        final InitProgress ip = initProgress();
        if (ip == null) {
            return "";
        } else {
            return ip.percentage();
        }
    }

    // Builder Section

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("state")
        public abstract Builder state(final String state);

        @JsonProperty("error")
        public abstract Builder error(final String error);

        @JsonProperty("models")
        public abstract Builder models(List<Model> models);

        @JsonProperty("shingle_size")
        public abstract Builder singleSize(Integer singleSize);

        @JsonProperty("coordinating_node")
        public abstract Builder coordinatingNode(String coordinatingNode);

        @JsonProperty("total_size_in_bytes")
        public abstract Builder totalSizeInBytes(Long totalSizeInBytes);

        @JsonProperty("init_progress")
        public abstract Builder initProgress(InitProgress initProgress);

        @JsonProperty("total_entities")
        public abstract Builder totalEntities(Integer totalEntities);

        @JsonProperty("active_entities")
        public abstract Builder activeEntities(Integer activeEntities);

        @JsonProperty("ad_task")
        public abstract Builder adTask(Object adTask);

        @JsonProperty("model_count")
        public abstract Builder modelCount(Integer modelCount);

        public abstract DetectorProfile build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_DetectorProfile.Builder();
        }
    }

    // Model Section
    @AutoValue
    @JsonDeserialize(builder = Model.Builder.class)
    public static abstract class Model {
        /**
         * Each entry of the models array must carry model_id, model_size_in_bytes and node_id, or
         * building that Model fails and with it the whole profile; only entity may be absent.
         */
        @JsonProperty("model_id")
        public abstract String modelId();

        @JsonProperty("model_size_in_bytes")
        public abstract Long modelSizeInBytes();

        @JsonProperty("node_id")
        public abstract String nodeId();

        /**
         * Kept as a list of untyped maps, so entity keys and values arrive in whatever shape the
         * JSON has.
         */
        @JsonProperty("entity")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @Nullable
        public abstract List<Map<String, Object>> entity();

        // Builder Section
        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("model_id")
            public abstract Builder modelId(final String modelId);

            @JsonProperty("model_size_in_bytes")
            public abstract Builder modelSizeInBytes(final Long modelSizeInBytes);

            @JsonProperty("node_id")
            public abstract Builder nodeId(final String nodeId);

            @JsonProperty("entity")
            public abstract Builder entity(List<Map<String, Object>> entity);

            public abstract Model build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_DetectorProfile_Model.Builder();
            }
        }
    }

    // InitProgress Section
    @AutoValue
    @JsonDeserialize(builder = InitProgress.Builder.class)
    public static abstract class InitProgress {
        /**
         * percentage is a required string, so an init_progress object without it fails to build;
         * the two counters after it are optional.
         */
        @JsonProperty("percentage")
        public abstract String percentage();

        @JsonProperty("estimated_minutes_left")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @Nullable
        public abstract Integer estimatedMinutesLeft();

        @JsonProperty("needed_shingles")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @Nullable
        public abstract Integer neededShingles();

        // Builder
        @AutoValue.Builder
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static abstract class Builder {
            @JsonProperty("percentage")
            public abstract Builder percentage(final String percentage);

            @JsonProperty("estimated_minutes_left")
            public abstract Builder estimatedMinutesLeft(final Integer estimatedMinutesLeft);

            @JsonProperty("needed_shingles")
            public abstract Builder neededShingles(final Integer neededShingles);

            public abstract InitProgress build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_DetectorProfile_InitProgress.Builder();
            }
        }
    }
}
