/*
 * Carries one request that a given input on a given forwarder move to a requested IOState.Type.
 * All three values are required. Each setter throws NullPointerException on null, and build throws
 * IllegalStateException naming any value never set. Both ids are Strings in Java but are annotated
 * so mongojack stores them as ObjectIds, and equals and hashCode combine all three fields.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.plugin.IOState;
import org.mongojack.ObjectId;

final class AutoValue_ForwarderInputStateChangeRequestDto extends ForwarderInputStateChangeRequestDto {

  private final String inputId;

  private final String forwarderId;

  private final IOState.Type requestedState;

  private AutoValue_ForwarderInputStateChangeRequestDto(
      String inputId,
      String forwarderId,
      IOState.Type requestedState) {
    this.inputId = inputId;
    this.forwarderId = forwarderId;
    this.requestedState = requestedState;
  }

  @Override
  @JsonProperty("input_id")
  @ObjectId
  public String inputId() {
    return inputId;
  }

  @Override
  @JsonProperty("forwarder_id")
  @ObjectId
  public String forwarderId() {
    return forwarderId;
  }

  @Override
  @JsonProperty("requested_state")
  public IOState.Type requestedState() {
    return requestedState;
  }

  @Override
  public String toString() {
    return "ForwarderInputStateChangeRequestDto{"
        + "inputId=" + inputId + ", "
        + "forwarderId=" + forwarderId + ", "
        + "requestedState=" + requestedState
        + "}";
  }

  /**
   * All three fields are non-null by construction, so each is compared with equals without null
   * guards. Any ForwarderInputStateChangeRequestDto with equal values matches, whatever its class.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForwarderInputStateChangeRequestDto) {
      ForwarderInputStateChangeRequestDto that = (ForwarderInputStateChangeRequestDto) o;
      return this.inputId.equals(that.inputId())
          && this.forwarderId.equals(that.forwarderId())
          && this.requestedState.equals(that.requestedState());
    }
    return false;
  }

  /**
   * Each step multiplies the running int by 1000003, with overflow wrapping, then xors in one
   * field's hash. Because position matters, swapping the inputId and forwarderId values yields a
   * different hash.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= inputId.hashCode();
    h$ *= 1000003;
    h$ ^= forwarderId.hashCode();
    h$ *= 1000003;
    h$ ^= requestedState.hashCode();
    return h$;
  }

  /**
   * There are no defaults, so each of the three setters must be called before build succeeds.
   */
  static final class Builder extends ForwarderInputStateChangeRequestDto.Builder {
    private String inputId;
    private String forwarderId;
    private IOState.Type requestedState;
    Builder() {
    }
    @Override
    public ForwarderInputStateChangeRequestDto.Builder inputId(String inputId) {
      if (inputId == null) {
        throw new NullPointerException("Null inputId");
      }
      this.inputId = inputId;
      return this;
    }
    @Override
    public ForwarderInputStateChangeRequestDto.Builder forwarderId(String forwarderId) {
      if (forwarderId == null) {
        throw new NullPointerException("Null forwarderId");
      }
      this.forwarderId = forwarderId;
      return this;
    }
    @Override
    public ForwarderInputStateChangeRequestDto.Builder requestedState(IOState.Type requestedState) {
      if (requestedState == null) {
        throw new NullPointerException("Null requestedState");
      }
      this.requestedState = requestedState;
      return this;
    }
    /**
     * Reports every unset field at once. For example, a builder given only inputId fails with
     * "Missing required properties: forwarderId requestedState".
     */
    @Override
    public ForwarderInputStateChangeRequestDto build() {
      if (this.inputId == null
          || this.forwarderId == null
          || this.requestedState == null) {
        StringBuilder missing = new StringBuilder();
        if (this.inputId == null) {
          missing.append(" inputId");
        }
        if (this.forwarderId == null) {
          missing.append(" forwarderId");
        }
        if (this.requestedState == null) {
          missing.append(" requestedState");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ForwarderInputStateChangeRequestDto(
          this.inputId,
          this.forwarderId,
          this.requestedState);
    }
  }

}
