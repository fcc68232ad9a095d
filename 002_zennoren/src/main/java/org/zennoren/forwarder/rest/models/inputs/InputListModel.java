/*
 * Immutable JSON model that wraps a list of input models under the "inputs" key; AutoValue
 * generates the accessors and equality.
 */
package org.zennoren.forwarder.rest.models.inputs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class InputListModel {

    @JsonProperty("inputs")
    abstract List<InputModel> inputs();

    public static InputListModel create(@JsonProperty("inputs") final List<InputModel> inputs) {

        return new AutoValue_InputListModel(inputs);
    }
}
