package org.zennoren.plugins.forwarder.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * One input type a forwarder can run: its type name, display name and the configuration fields it asks for.
 */
public record InputTypeInfo(@JsonProperty("type") String type,
                            @JsonProperty("name") String name,
                            @JsonProperty("is_exclusive") boolean isExclusive,
                            @JsonProperty("requested_configuration") Map<String, Map<String, Object>> requestedConfiguration,
                            @JsonProperty("link_to_docs") String linkToDocs) {
}
