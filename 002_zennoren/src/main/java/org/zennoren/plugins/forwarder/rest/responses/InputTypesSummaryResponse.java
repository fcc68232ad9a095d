/*
 * Wraps a map of strings to strings under the single JSON key types, and the annotated factory
 * also lets Jackson build it from JSON.
 */
package org.zennoren.plugins.forwarder.rest.responses;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Map;

@JsonAutoDetect
@AutoValue
public abstract class InputTypesSummaryResponse {

    /**
     * Shared by the accessor and the creator parameter, so reading and writing JSON use the same
     * key.
     */
    private static final String TYPES = "types";

    @JsonProperty(TYPES)
    public abstract Map<String, String> types();

    @JsonCreator
    public static InputTypesSummaryResponse create(@JsonProperty(TYPES) Map<String, String> types) {

        return new AutoValue_InputTypesSummaryResponse(types);
    }
}
