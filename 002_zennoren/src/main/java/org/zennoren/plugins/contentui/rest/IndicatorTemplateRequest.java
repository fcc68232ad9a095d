/*
 * Defines the JSON body accepted when creating or updating an indicator template. Jackson builds
 * it through the AutoValue builder: builder() is the creator, each snake_case property goes to its
 * setter, and unknown properties are ignored. type, title, indicator and default_indicator are not
 * nullable, so the builder rejects a body that leaves any of them unset or null. description and
 * the four style lists may be absent. IndicatorTemplateResource copies every field into an
 * IndicatorTemplate.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

@JsonDeserialize(builder = IndicatorTemplateRequest.Builder.class)
@AutoValue
public abstract class IndicatorTemplateRequest {

    @JsonProperty("type")
    public abstract String type();

    @JsonProperty("title")
    public abstract String title();

    @Nullable
    @JsonProperty("description")
    public abstract String description();

    /**
     * This list and the next three are nullable, so null simply means the property was absent from
     * the body, and the value is copied as-is into the stored template.
     */
    @Nullable
    @JsonProperty("info")
    public abstract List<String> info();

    @Nullable
    @JsonProperty("primary")
    public abstract List<String> primary();

    @Nullable
    @JsonProperty("success")
    public abstract List<String> success();

    @Nullable
    @JsonProperty("warning")
    public abstract List<String> warning();


    @Nullable
    @JsonProperty("danger")
    public abstract List<String> danger();

    @JsonProperty("indicator")
    public abstract String indicator();

    /**
     * Read as snake_case default_indicator here, while IndicatorTemplateResponse writes the same
     * value as defaultIndicator.
     */
    @JsonProperty("default_indicator")
    public abstract String defaultIndicator();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
        @JsonProperty("title")
        public abstract Builder title(String title);

        @JsonProperty("description")
        public abstract Builder description(String description);

        @JsonProperty("type")
        public abstract Builder type(String type);

        @JsonProperty("info")
        public abstract Builder info(List<String> info);

        @JsonProperty("primary")
        public abstract Builder primary(List<String> primary);

        @JsonProperty("success")
        public abstract Builder success(List<String> success);

        @JsonProperty("warning")
        public abstract Builder warning(List<String> warning);

        @JsonProperty("danger")
        public abstract Builder danger(List<String> danger);

        @JsonProperty("indicator")
        public abstract Builder indicator(String indicator);

        @JsonProperty("default_indicator")
        public abstract Builder defaultIndicator(String indicator);

        public abstract IndicatorTemplateRequest build();

        /**
         * Jackson calls this for each body to get a fresh builder, fills it through the annotated
         * setters, then calls build().
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_IndicatorTemplateRequest.Builder();
        }
    }
}
