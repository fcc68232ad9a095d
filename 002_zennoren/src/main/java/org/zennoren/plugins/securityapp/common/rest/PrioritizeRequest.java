/*
 * Request body that Jackson builds through create from the "priorities" field. The generated
 * subclass holds the list and rejects null.
 */
package org.zennoren.plugins.securityapp.common.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import org.zennoren.plugins.securityapp.common.model.Priority;

/**
 * The complete list of priorities with their new values, shaped like {"priorities": [...]}.
 */
@AutoValue
public abstract class PrioritizeRequest {
    @JsonProperty("priorities")
    public abstract List<Priority> priorities();

    /**
     * A body without "priorities" passes null here and construction fails.
     */
    @JsonCreator
    public static PrioritizeRequest create(@JsonProperty("priorities") List<Priority> priorities) {
        return new AutoValue_PrioritizeRequest(priorities);
    }
}
