/*
 * Holds the two fields of a ForwarderResponse with value semantics. The constructor rejects null
 * for either field with a NullPointerException that names the field, so the accessors, toString,
 * equals and hashCode never meet null.
 */
package org.zennoren.plugins.forwarder.rest.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import org.zennoren.plugins.forwarder.db.model.ForwarderDto;

abstract class $AutoValue_ForwarderResponse extends ForwarderResponse {

  private final ForwarderDto forwarder;

  private final Map<String, Object> context;

  $AutoValue_ForwarderResponse(
      ForwarderDto forwarder,
      Map<String, Object> context) {
    if (forwarder == null) {
      throw new NullPointerException("Null forwarder");
    }
    this.forwarder = forwarder;
    if (context == null) {
      throw new NullPointerException("Null context");
    }
    // The map is stored by reference as passed, so later changes the caller makes to it show
    // through context().
    this.context = context;
  }

  @JsonProperty("forwarder")
  @Override
  public ForwarderDto forwarder() {
    return forwarder;
  }

  @JsonProperty("context")
  @Override
  public Map<String, Object> context() {
    return context;
  }

  @Override
  public String toString() {
    return "ForwarderResponse{"
         + "forwarder=" + forwarder + ", "
         + "context=" + context
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ForwarderResponse qualifies and is compared through its accessors, so an instance of
    // another subclass with equal fields is equal.
    if (o instanceof ForwarderResponse) {
      ForwarderResponse that = (ForwarderResponse) o;
      return this.forwarder.equals(that.forwarder())
          && this.context.equals(that.context());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the field hashes as ((1 * 1000003) ^ forwarder) * 1000003 ^ context, with int overflow
    // wrapping, so equal objects get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= forwarder.hashCode();
    h$ *= 1000003;
    h$ ^= context.hashCode();
    return h$;
  }

}
