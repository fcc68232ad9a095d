/*
 * Holds one search entry of a detection as an immutable value: a required field name, an optional
 * list of modifiers and the values. The values stay a raw JsonNode rather than a typed list, so a
 * single scalar and an array of values both deserialize. Jackson builds instances through the
 * Builder's @JsonCreator factory and @JsonProperty setters.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/**
 * This is the identifier container object that has to be used in the detection block of Sigma Rules.
 */
@JsonDeserialize(builder = SearchIdentifier.Builder.class)
@AutoValue
public abstract class SearchIdentifier {
    public static final String FIELD = "field";
    public static final String MODIFIERS = "modifiers";
    public static final String VALUES = "values";

    @JsonProperty(FIELD)
    public abstract String field();

    /**
     * Nullable, so an entry with no modifiers key deserializes with null here rather than an empty
     * list.
     */
    @Nullable
    @JsonProperty(MODIFIERS)
    public abstract List<String> modifiers();

    /**
     * Keeps whatever JSON shape was given. For example, values "a" and "b" in a YAML list arrive
     * as an ArrayNode with two text nodes, while a lone value arrives as a single node, so readers
     * must check the node type.
     */
    @JsonProperty(VALUES)
    public abstract JsonNode values();

    /**
     * Convenience entry point for building in code; it returns the same fresh builder Jackson
     * uses.
     */
    public static SearchIdentifier.Builder builder() {
        return SearchIdentifier.Builder.create();
    }

    public abstract SearchIdentifier.Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {

        @JsonProperty(FIELD)
        public abstract SearchIdentifier.Builder field(String field);

        @JsonProperty(MODIFIERS)
        public abstract SearchIdentifier.Builder modifiers(List<String> modifiers);

        @JsonProperty(VALUES)
        public abstract SearchIdentifier.Builder values(JsonNode values);

        public abstract SearchIdentifier build();

        @JsonCreator
        public static SearchIdentifier.Builder create() {
            return new AutoValue_SearchIdentifier.Builder();
        }
    }
}
