/*
 * Immutable summary of a view with its id, title and ViewDTO.Type, filled by Jackson through the
 * AutoValue builder. All three properties are required, so build fails when any of them is missing
 * or null.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import org.zennoren.plugins.views.search.views.ViewDTO;

@AutoValue
@JsonDeserialize(builder = ViewDetails.Builder.class)
public abstract class ViewDetails {

    @JsonProperty("id")
    public abstract String id();

    @JsonProperty("title")
    public abstract String title();

    /**
     * Typed as ViewDTO.Type from the views package, so Jackson converts the JSON value using that
     * type's own mapping.
     */
    @JsonProperty("type")
    public abstract ViewDTO.Type type();

    public static ViewDetails.Builder builder() {
        return ViewDetails.Builder.create();
    }

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty("id")
        public abstract ViewDetails.Builder id(String id);

        @JsonProperty("title")
        public abstract ViewDetails.Builder title(String title);

        @JsonProperty("type")
        public abstract ViewDetails.Builder type(ViewDTO.Type type);

        /**
         * Jackson starts here, calls the id, title and type setters for the keys it finds, then
         * calls build.
         */
        @JsonCreator
        public static ViewDetails.Builder create() {
            return new AutoValue_ViewDetails.Builder();
        }

        public abstract ViewDetails build();
    }
}
