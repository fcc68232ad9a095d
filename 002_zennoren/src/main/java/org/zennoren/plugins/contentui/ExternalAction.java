/*
 * Defines an external action: its own action id, a type, a title, a list of field names and an
 * options object holding a link template. The nested Options type is built and deserialized the
 * same way as the outer one. Jackson creates both through their AutoValue builders, and the outer
 * static builder() hands out the same builder that Jackson uses.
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

@AutoValue
@JsonDeserialize(builder = ExternalAction.Builder.class)
public abstract class ExternalAction {

    public static final String FLD_MONGO_ID = "id";
    public static final String FLD_ACTION_ID = "action_id";
    public static final String FLD_TYPE = "type";
    public static final String FLD_TITLE = "title";
    /**
     * Unlike the other names here, these three are camelCase in JSON, and FLD_LINK_TEMPLATE names
     * the property inside the nested options object rather than a top-level one.
     */
    public static final String FLD_FIELD_NAMES = "fieldNames";
    public static final String FLD_OPTIONS = "options";
    public static final String FLD_LINK_TEMPLATE = "linkTemplate";

    @Id
    @ObjectId
    @JsonProperty(FLD_MONGO_ID)
    @Nullable
    public abstract String id();

    @JsonProperty(FLD_ACTION_ID)
    public abstract String actionId();

    @JsonProperty(FLD_TYPE)
    public abstract String type();

    @JsonProperty(FLD_TITLE)
    public abstract String title();

    @JsonProperty(FLD_FIELD_NAMES)
    public abstract List<String> fieldNames();

    @JsonProperty(FLD_OPTIONS)
    public abstract Options options();

    public static Builder builder() {
        return Builder.builder();
    }

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Builder {

        @Id
        @ObjectId
        @JsonProperty(FLD_MONGO_ID)
        public abstract Builder id(String id);

        @JsonProperty(FLD_ACTION_ID)
        public abstract Builder actionId(String actionId);

        @JsonProperty(FLD_TYPE)
        public abstract Builder type(String type);

        @JsonProperty(FLD_TITLE)
        public abstract Builder title(String title);

        @JsonProperty(FLD_FIELD_NAMES)
        public abstract Builder fieldNames(List<String> fieldNames);

        @JsonProperty(FLD_OPTIONS)
        public abstract Builder options(Options options);

        public abstract ExternalAction build();

        @JsonCreator
        public static Builder builder() {
            return new AutoValue_ExternalAction.Builder();
        }
    }

    @AutoValue
    @JsonDeserialize(builder = ExternalAction.Options.Builder.class)
    public abstract static class Options {

        @JsonProperty(FLD_LINK_TEMPLATE)
        public abstract String linkTemplate();

        /**
         * This builder has no ignoreUnknown setting, unlike the outer one, so how an extra
         * property in the options object is handled depends on the mapper's own configuration.
         */
        @AutoValue.Builder
        public static abstract class Builder {

            @JsonProperty(FLD_LINK_TEMPLATE)
            public abstract Builder linkTemplate(String linkTemplate);

            public abstract ExternalAction.Options build();

            @JsonCreator
            public static Builder builder() {
                return new AutoValue_ExternalAction_Options.Builder();
            }
        }
    }

}
