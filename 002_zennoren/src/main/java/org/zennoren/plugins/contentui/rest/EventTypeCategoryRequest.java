/*
 * Request body for creating or updating an event type category, read from JSON through the
 * AutoValue Builder below rather than a constructor. Its title, category and sub_category are
 * non-nullable, so the AutoValue build rejects a body missing any of them; description,
 * summary_template and indicator_template may be absent. JSON keys use snake_case while the
 * accessors use camelCase.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
@JsonDeserialize(builder = EventTypeCategoryRequest.Builder.class)
public abstract class EventTypeCategoryRequest {

    @JsonProperty("title")
    public abstract String title();

    @JsonProperty("description")
    public abstract @Nullable String description();

    @JsonProperty("category")
    public abstract String category();

    @JsonProperty("sub_category")
    public abstract String subCategory();

    @JsonProperty("summary_template")
    public abstract @Nullable String summaryTemplate();

    @JsonProperty("indicator_template")
    public abstract @Nullable String indicatorTemplate();

    /**
     * Unknown JSON keys are skipped during deserialization instead of failing the request.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        /**
         * Jackson calls this factory to get an empty builder, then applies the annotated setters
         * for each key present.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_EventTypeCategoryRequest.Builder();
        }

        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("category")
        public abstract Builder category(String category);

        @JsonProperty("sub_category")
        public abstract Builder subCategory(String subCategory);

        @JsonProperty("summary_template")
        public abstract Builder summaryTemplate(String summaryTemplate);

        @JsonProperty("indicator_template")
        public abstract Builder indicatorTemplate(String indicatorTemplate);

        public abstract EventTypeCategoryRequest build();
    }
}
