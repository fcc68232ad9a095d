/*
 * Projects a stored IndicatorTemplate into the shape the UI mapping endpoint returns. It keeps the
 * five style lists and both indicator strings but leaves out id, title, description and type,
 * because the endpoint uses type as the map key. of() copies the fields from a template. The
 * AutoValue builder also lets Jackson read the shape back, ignoring unknown properties.
 */
package org.zennoren.plugins.contentui.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.contentui.IndicatorTemplate;

@AutoValue
@JsonDeserialize(builder = IndicatorTemplateResponse.Builder.class)
public abstract class IndicatorTemplateResponse {
    /**
     * Used by the builder setter so the JSON name it reads matches the accessor's
     * "defaultIndicator".
     */
    private static final String FIELD_DEFAULT_INDICATOR = "defaultIndicator";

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
     * Written in camelCase here, unlike default_indicator in the request body.
     */
    @JsonProperty("defaultIndicator")
    public abstract String defaultIndicator();

    /**
     * Copies the fields one-for-one. If the template's indicator or defaultIndicator is null, the
     * non-nullable AutoValue setter rejects it with NullPointerException.
     */
    public static IndicatorTemplateResponse of(IndicatorTemplate template) {
        return Builder.builder()
                .info(template.info())
                .primary(template.primary())
                .success(template.success())
                .warning(template.warning())
                .danger(template.danger())
                .indicator(template.indicator())
                .defaultIndicator(template.defaultIndicator())
                .build();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {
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

        @JsonProperty(FIELD_DEFAULT_INDICATOR)
        public abstract Builder defaultIndicator(String defaultIndicator);

        public abstract IndicatorTemplateResponse build();

        /**
         * Jackson takes a fresh builder from here, fills it, then calls build().
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_IndicatorTemplateResponse.Builder();
        }
    }
}
