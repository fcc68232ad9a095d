// Stand-in for the host server's REST error body: only the members this project calls.
package org.graylog2.plugin.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface GenericError {
    @JsonProperty("message")
    String message();
}
