package org.zennoren.plugins.securityapp.sigma;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Set;

/**
 * Represents a single entry in the Sigma rule's detection block:
 *
 * <pre><code>
 * detection:
 *   # [...]
 *   listContains:
 *     data_type: list
 *     # The search identifier configured in the 'condition' property references this property:
 *     searches:
 *       - field: AccessMask
 *         modifiers:
 *           - contains
 *         values:
 *           - "%%1537"
 *           - "%%4416"
 *       - field: AccessMask
 *         modifiers:
 *           - contains
 *         values:
 *           - WriteData (or AddFile)
 * </code></pre>
 */
@JsonDeserialize(builder = org.zennoren.plugins.securityapp.sigma.DetectionSearch.Builder.class)
@AutoValue
public abstract class DetectionSearch {
    /**
     * "data_type" selects one of the Type constants and tells whether the entry is a list or a
     * map.
     */
    public static final String TYPE = "data_type";
    public static final String SEARCHES = "searches";

    @JsonProperty(TYPE)
    public abstract Type type();

    /**
     * Held as a set, so two identifiers that are equal in field, modifiers and values count only
     * once.
     */
    @JsonProperty(SEARCHES)
    public abstract Set<org.zennoren.plugins.securityapp.sigma.SearchIdentifier> searches();

    public static DetectionSearch.Builder builder() {
        return DetectionSearch.Builder.create();
    }

    public abstract DetectionSearch.Builder toBuilder();

    /**
     * Jackson matches these constants by name when it reads "data_type".
     */
    public enum Type {
        LIST,
        MAP
    }

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonProperty(TYPE)
        public abstract DetectionSearch.Builder type(Type type);

        @JsonProperty(SEARCHES)
        public abstract DetectionSearch.Builder searches(Set<org.zennoren.plugins.securityapp.sigma.SearchIdentifier> searches);

        public abstract org.zennoren.plugins.securityapp.sigma.DetectionSearch build();

        /**
         * Entry point Jackson uses to build instances from JSON.
         */
        @JsonCreator
        public static DetectionSearch.Builder create() {
            return new AutoValue_DetectionSearch.Builder();
        }
    }
}
