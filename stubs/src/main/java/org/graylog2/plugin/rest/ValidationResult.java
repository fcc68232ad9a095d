// Stand-in for the host server's validation result: only the members this project calls.
package org.graylog2.plugin.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Error messages per field; failed when any field has one. */
public class ValidationResult {
    private final Map<String, List<String>> errors = new LinkedHashMap<>();

    public ValidationResult addError(String fieldName, String error) {
        errors.computeIfAbsent(fieldName, k -> new ArrayList<>()).add(error);
        return this;
    }

    @JsonProperty("failed")
    public boolean failed() {
        return !errors.isEmpty();
    }

    @JsonProperty("errors")
    public Map<String, List<String>> getErrors() {
        return errors;
    }
}
