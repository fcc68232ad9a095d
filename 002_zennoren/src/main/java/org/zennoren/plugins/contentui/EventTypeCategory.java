/*
 * Describes one event type, keyed by a category and sub-category pair, with display text and
 * optional summary and indicator templates. Jackson reads it through the AutoValue builder and
 * writes it through the annotated accessors. The summary and indicator template fields hold either
 * literal text or a prefixed reference that the template database services resolve.
 */
package org.zennoren.plugins.contentui;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.mongojack.Id;
import org.mongojack.ObjectId;

@AutoValue
@JsonDeserialize(builder = EventTypeCategory.Builder.class)
public abstract class EventTypeCategory {

    public static final String FLD_ID = "id";
    public static final String FLD_TITLE = "title";
    public static final String FLD_DESCRIPTION = "description";
    /**
     * Category and sub-category are the pair the database service declares as its unique index
     * keys and uses to look one entry up.
     */
    public static final String FLD_CATEGORY = "category";
    public static final String FLD_SUB_CATEGORY = "sub_category";
    public static final String FLD_SUMMARY_TEMPLATE = "summary_template";
    public static final String FLD_INDICATOR_TEMPLATE = "indicator_template";
    public static final String FLD_DEFAULT_INDICATOR = "default_indicator";

    @Id
    @ObjectId
    @JsonProperty(FLD_ID)
    @Nullable
    public abstract String id();

    @JsonProperty(FLD_TITLE)
    public abstract String title();

    @JsonProperty(FLD_DESCRIPTION)
    @Nullable
    public abstract String description();

    @JsonProperty(FLD_CATEGORY)
    public abstract String category();

    @JsonProperty(FLD_SUB_CATEGORY)
    public abstract String subCategory();

    @JsonProperty(FLD_SUMMARY_TEMPLATE)
    @Nullable
    public abstract String summaryTemplate();

    @JsonProperty(FLD_INDICATOR_TEMPLATE)
    @Nullable
    public abstract String indicatorTemplate();

    @JsonProperty(FLD_DEFAULT_INDICATOR)
    @Nullable
    public abstract String defaultIndicator();

    /**
     * Jackson deserializes through this builder and skips unknown JSON properties instead of
     * failing on them.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {

        @Id
        @ObjectId
        @JsonProperty(FLD_ID)
        public abstract EventTypeCategory.Builder id(String id);

        @JsonProperty(FLD_TITLE)
        public abstract EventTypeCategory.Builder title(String title);

        @JsonProperty(FLD_DESCRIPTION)
        public abstract EventTypeCategory.Builder description(String description);

        @JsonProperty(FLD_CATEGORY)
        public abstract EventTypeCategory.Builder category(String category);

        @JsonProperty(FLD_SUB_CATEGORY)
        public abstract EventTypeCategory.Builder subCategory(String subCategory);

        @JsonProperty(FLD_SUMMARY_TEMPLATE)
        public abstract EventTypeCategory.Builder summaryTemplate(String summaryTemplate);

        @JsonProperty(FLD_INDICATOR_TEMPLATE)
        public abstract EventTypeCategory.Builder indicatorTemplate(String indicatorTemplate);

        @JsonProperty(FLD_DEFAULT_INDICATOR)
        public abstract EventTypeCategory.Builder defaultIndicator(String defaultIndicator);

        public abstract EventTypeCategory build();

        @JsonCreator
        public static EventTypeCategory.Builder builder() {
            return new AutoValue_EventTypeCategory.Builder();
        }
    }
}
