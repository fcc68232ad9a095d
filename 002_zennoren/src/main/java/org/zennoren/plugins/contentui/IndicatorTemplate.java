/*
 * Defines an indicator template: a unique type name, a title and optional description, five
 * optional string lists named after severity levels, and indicator plus default indicator values.
 * Jackson reads it through an AutoValue builder and writes it through the annotated accessors.
 * Event type categories point to a template by its type through an 'indicatorTemplate.' prefixed
 * reference.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

/**
 * AutoValue's generated constructor rejects null for type, title, indicator and defaultIndicator,
 * so build() fails if any of them is unset.
 */
@AutoValue
@JsonDeserialize(builder = IndicatorTemplate.Builder.class)
public abstract class IndicatorTemplate {

    /**
     * These strings are the JSON and stored document property names, so changing one changes how
     * existing documents are read.
     */
    public static final String FLD_ID = "id";
    public static final String FLD_TYPE = "type";
    public static final String FLD_TITLE = "title";
    public static final String FLD_DESCRIPTION = "description";
    /**
     * The five list fields are independent and each may be absent; nothing in this type relates
     * their contents to indicator or defaultIndicator.
     */
    public static final String FLD_INFO = "info";
    public static final String FLD_PRIMARY = "primary";
    public static final String FLD_SUCCESS = "success";
    public static final String FLD_WARNING = "warning";
    public static final String FLD_DANGER = "danger";
    public static final String FLD_INDICATOR = "indicator";
    public static final String FLD_DEFAULT_INDICATOR = "default_indicator";

    @Id
    @ObjectId
    @JsonProperty(FLD_ID)
    @Nullable
    public abstract String id();

    /**
     * Type is the key the database service indexes uniquely and matches references against.
     */
    @JsonProperty(FLD_TYPE)
    public abstract String type();

    @JsonProperty(FLD_TITLE)
    public abstract String title();

    @JsonProperty(FLD_DESCRIPTION)
    @Nullable
    public abstract String description();

    @JsonProperty(FLD_INFO)
    @Nullable
    public abstract List<String> info();

    @JsonProperty(FLD_PRIMARY)
    @Nullable
    public abstract List<String> primary();

    @JsonProperty(FLD_SUCCESS)
    @Nullable
    public abstract List<String> success();

    @JsonProperty(FLD_WARNING)
    @Nullable
    public abstract List<String> warning();

    @JsonProperty(FLD_DANGER)
    @Nullable
    public abstract List<String> danger();

    @JsonProperty(FLD_INDICATOR)
    public abstract String indicator();

    @JsonProperty(FLD_DEFAULT_INDICATOR)
    public abstract String defaultIndicator();

    /**
     * Unknown JSON properties are ignored while building, so extra fields in stored documents do
     * not break reads.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {

        @Id
        @ObjectId
        @JsonProperty(FLD_ID)
        public abstract Builder id(String value);

        @JsonProperty(FLD_TYPE)
        public abstract Builder type(String value);

        @JsonProperty(FLD_TITLE)
        public abstract Builder title(String value);

        @JsonProperty(FLD_DESCRIPTION)
        public abstract Builder description(String value);

        @JsonProperty(FLD_INFO)
        public abstract Builder info(List<String> value);

        @JsonProperty(FLD_PRIMARY)
        public abstract Builder primary(List<String> value);

        @JsonProperty(FLD_SUCCESS)
        public abstract Builder success(List<String> value);

        @JsonProperty(FLD_WARNING)
        public abstract Builder warning(List<String> value);

        @JsonProperty(FLD_DANGER)
        public abstract Builder danger(List<String> value);

        @JsonProperty(FLD_INDICATOR)
        public abstract Builder indicator(String value);

        @JsonProperty(FLD_DEFAULT_INDICATOR)
        public abstract Builder defaultIndicator(String value);

        public abstract IndicatorTemplate build();

        /**
         * Jackson calls this factory to get an empty builder before applying each property setter.
         */
        @JsonCreator
        public static Builder builder() {
            return new AutoValue_IndicatorTemplate.Builder();
        }
    }
}
