/*
 * Bundles one forwarder with a free-form context map. It is the body of the single-forwarder
 * endpoints and is serialized under the keys forwarder and context.
 */
package org.zennoren.plugins.forwarder.rest.responses;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.Map;

import org.zennoren.plugins.forwarder.db.model.ForwarderDto;

@JsonAutoDetect
@AutoValue
public abstract class ForwarderResponse {

    @JsonProperty("forwarder")
    public abstract ForwarderDto forwarder();

    @JsonProperty("context")
    public abstract Map<String, Object> context();

    public static ForwarderResponse create(@JsonProperty("forwarder") ForwarderDto forwarder,
                                           @JsonProperty("context") Map<String, Object> context) {
        // Callers use this factory instead of naming the concrete class, and the JSON names on the
        // parameters match the accessors.
        return new AutoValue_ForwarderResponse(forwarder, context);
    }
}
