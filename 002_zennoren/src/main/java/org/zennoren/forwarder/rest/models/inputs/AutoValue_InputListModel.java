/*
 * Immutable value holding the list of input models. A null list is rejected at construction, and
 * equals, hashCode and toString depend on the list alone. The list reference is stored as given.
 */
package org.zennoren.forwarder.rest.models.inputs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

final class AutoValue_InputListModel extends InputListModel {

  private final List<InputModel> inputs;

  AutoValue_InputListModel(
      List<InputModel> inputs) {
    if (inputs == null) {
      throw new NullPointerException("Null inputs");
    }
    this.inputs = inputs;
  }

  @JsonProperty("inputs")
  @Override
  List<InputModel> inputs() {
    return inputs;
  }

  @Override
  public String toString() {
    return "InputListModel{"
        + "inputs=" + inputs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InputListModel) {
      InputListModel that = (InputListModel) o;
      return this.inputs.equals(that.inputs());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash is (1 * 1000003) XOR inputs.hashCode(), which is consistent with equals comparing
    // only the list.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= inputs.hashCode();
    return h$;
  }

}
