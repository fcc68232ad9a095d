/*
 * Immutable JSON model holding one input's id and title; create is the only factory, and the
 * AutoValue-generated subclass requires both values to be non-null.
 */
package org.zennoren.forwarder.rest.models.inputs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class InputModel {

    @JsonProperty("id")
    abstract String id();

    @JsonProperty("title")
    abstract String title();

    public static InputModel create(@JsonProperty("id") final String id, @JsonProperty("title") final String title) {

        return new AutoValue_InputModel(id, title);
    }
}
