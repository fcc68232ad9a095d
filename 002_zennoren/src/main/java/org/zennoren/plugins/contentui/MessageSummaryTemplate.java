/*
 * Defines a message summary template: a unique template id, the summary text itself, a title and
 * an optional description. Jackson reads it through the AutoValue builder and writes it through
 * the annotated accessors.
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
@JsonDeserialize(builder = MessageSummaryTemplate.Builder.class)
public abstract class MessageSummaryTemplate {

    /**
     * The Mongo id and the template id are separate: id is the generated document key, while
     * template_id is the name that 'summaryTemplate.' references point to.
     */
    public static final String FLD_MONGO_ID = "id";
    public static final String FLD_TEMPLATE_ID = "template_id";
    public static final String FLD_SUMMARY = "summary";
    public static final String FLD_TITLE = "title";
    public static final String FLD_DESCRIPTION = "description";

    @Id
    @ObjectId
    @JsonProperty(FLD_MONGO_ID)
    @Nullable
    public abstract String id();

    @JsonProperty(FLD_TEMPLATE_ID)
    public abstract String templateId();

    @JsonProperty(FLD_SUMMARY)
    public abstract String summary();

    @JsonProperty(FLD_TITLE)
    public abstract String title();

    @JsonProperty(FLD_DESCRIPTION)
    @Nullable
    public abstract String description();

    /**
     * Unknown properties are skipped during deserialization instead of causing an error.
     */
    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {

        @Id
        @ObjectId
        @JsonProperty(FLD_MONGO_ID)
        public abstract Builder id(String id);

        @JsonProperty(FLD_TEMPLATE_ID)
        public abstract Builder templateId(String templateId);

        @JsonProperty(FLD_SUMMARY)
        public abstract Builder summary(String summary);

        @JsonProperty(FLD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FLD_DESCRIPTION)
        public abstract Builder description(String description);

        public abstract MessageSummaryTemplate build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_MessageSummaryTemplate.Builder();
        }
    }
}
