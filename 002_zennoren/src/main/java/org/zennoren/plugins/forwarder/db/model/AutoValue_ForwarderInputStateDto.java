/*
 * Records the current state of one input on one forwarder, together with its metrics and an
 * optional requested state. Builder collects the values, and toBuilder can seed one from an
 * existing record. build requires inputId, forwarderId, state and metrics, while requestedState
 * defaults to Optional.empty(). Both ids are Strings that mongojack handles as ObjectIds. equals
 * and hashCode cover all five fields, so whether requestedState is empty or present affects
 * equality.
 */
package org.zennoren.plugins.forwarder.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.Set;

import org.zennoren.plugins.forwarder.db.model.metrics.MetricDto;
import org.graylog2.plugin.IOState;
import org.mongojack.ObjectId;

final class AutoValue_ForwarderInputStateDto extends ForwarderInputStateDto {

  private final String inputId;

  private final String forwarderId;

  private final IOState.Type state;

  /**
   * Stored as passed to the builder, without a copy.
   */
  private final Set<MetricDto> metrics;

  /**
   * Never null: it starts empty in the builder and is filled only through Optional.of.
   */
  private final Optional<IOState.Type> requestedState;

  private AutoValue_ForwarderInputStateDto(
      String inputId,
      String forwarderId,
      IOState.Type state,
      Set<MetricDto> metrics,
      Optional<IOState.Type> requestedState) {
    this.inputId = inputId;
    this.forwarderId = forwarderId;
    this.state = state;
    this.metrics = metrics;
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
  @JsonProperty("state")
  public IOState.Type state() {
    return state;
  }

  @Override
  @JsonProperty("metrics")
  public Set<MetricDto> metrics() {
    return metrics;
  }

  @Override
  @JsonProperty("requested_state")
  public Optional<IOState.Type> requestedState() {
    return requestedState;
  }

  @Override
  public String toString() {
    return "ForwarderInputStateDto{"
        + "inputId=" + inputId + ", "
        + "forwarderId=" + forwarderId + ", "
        + "state=" + state + ", "
        + "metrics=" + metrics + ", "
        + "requestedState=" + requestedState
        + "}";
  }

  /**
   * Fields are compared with equals directly, since build guarantees none is null. An empty
   * requestedState equals only another empty one.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ForwarderInputStateDto) {
      ForwarderInputStateDto that = (ForwarderInputStateDto) o;
      return this.inputId.equals(that.inputId())
          && this.forwarderId.equals(that.forwarderId())
          && this.state.equals(that.state())
          && this.metrics.equals(that.metrics())
          && this.requestedState.equals(that.requestedState());
    }
    return false;
  }

  /**
   * requestedState contributes through Optional.hashCode, which is 0 when empty and the value's
   * own hash when present.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= inputId.hashCode();
    h$ *= 1000003;
    h$ ^= forwarderId.hashCode();
    h$ *= 1000003;
    h$ ^= state.hashCode();
    h$ *= 1000003;
    h$ ^= metrics.hashCode();
    h$ *= 1000003;
    h$ ^= requestedState.hashCode();
    return h$;
  }

  /**
   * requestedState is carried across as is, so the copy keeps any requested state until the caller
   * sets another.
   */
  @Override
  public ForwarderInputStateDto.Builder toBuilder() {
    return new AutoValue_ForwarderInputStateDto.Builder(this);
  }

  static final class Builder extends ForwarderInputStateDto.Builder {
    private String inputId;
    private String forwarderId;
    private IOState.Type state;
    private Set<MetricDto> metrics;
    private Optional<IOState.Type> requestedState = Optional.empty();
    Builder() {
    }
    private Builder(ForwarderInputStateDto source) {
      this.inputId = source.inputId();
      this.forwarderId = source.forwarderId();
      this.state = source.state();
      this.metrics = source.metrics();
      this.requestedState = source.requestedState();
    }
    @Override
    public ForwarderInputStateDto.Builder inputId(String inputId) {
      if (inputId == null) {
        throw new NullPointerException("Null inputId");
      }
      this.inputId = inputId;
      return this;
    }
    @Override
    public ForwarderInputStateDto.Builder forwarderId(String forwarderId) {
      if (forwarderId == null) {
        throw new NullPointerException("Null forwarderId");
      }
      this.forwarderId = forwarderId;
      return this;
    }
    @Override
    public ForwarderInputStateDto.Builder state(IOState.Type state) {
      if (state == null) {
        throw new NullPointerException("Null state");
      }
      this.state = state;
      return this;
    }
    @Override
    public ForwarderInputStateDto.Builder metrics(Set<MetricDto> metrics) {
      if (metrics == null) {
        throw new NullPointerException("Null metrics");
      }
      this.metrics = metrics;
      return this;
    }
    /**
     * Wraps the value with Optional.of, so null throws NullPointerException from Optional instead
     * of a message naming the property, unlike the other setters.
     */
    @Override
    public ForwarderInputStateDto.Builder requestedState(IOState.Type requestedState) {
      this.requestedState = Optional.of(requestedState);
      return this;
    }
    /**
     * requestedState is not checked because it is never null. Example: a builder with inputId,
     * forwarderId and state but no metrics fails with "Missing required properties: metrics".
     */
    @Override
    public ForwarderInputStateDto build() {
      if (this.inputId == null
          || this.forwarderId == null
          || this.state == null
          || this.metrics == null) {
        StringBuilder missing = new StringBuilder();
        if (this.inputId == null) {
          missing.append(" inputId");
        }
        if (this.forwarderId == null) {
          missing.append(" forwarderId");
        }
        if (this.state == null) {
          missing.append(" state");
        }
        if (this.metrics == null) {
          missing.append(" metrics");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ForwarderInputStateDto(
          this.inputId,
          this.forwarderId,
          this.state,
          this.metrics,
          this.requestedState);
    }
  }

}
