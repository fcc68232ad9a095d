/*
 * Value class holding the priority list of a prioritize request, with value-based equality and
 * hashing.
 */
package org.zennoren.plugins.securityapp.common.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import org.zennoren.plugins.securityapp.common.model.Priority;

final class AutoValue_PrioritizeRequest extends PrioritizeRequest {

  private final List<Priority> priorities;

  AutoValue_PrioritizeRequest(
      List<Priority> priorities) {
    // A null list fails at construction, so priorities() never returns null; an empty list is
    // accepted.
    if (priorities == null) {
      throw new NullPointerException("Null priorities");
    }
    // The list is kept as passed, without a copy, so later changes made through the caller's
    // reference show up here.
    this.priorities = priorities;
  }

  @JsonProperty("priorities")
  @Override
  public List<Priority> priorities() {
    return priorities;
  }

  @Override
  public String toString() {
    return "PrioritizeRequest{"
        + "priorities=" + priorities
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PrioritizeRequest) {
      PrioritizeRequest that = (PrioritizeRequest) o;
      // Equal when both lists hold equal Priority values in the same order.
      return this.priorities.equals(that.priorities());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // With one property the hash is 1000003 XOR the list's hash.
    h$ *= 1000003;
    h$ ^= priorities.hashCode();
    return h$;
  }

}
