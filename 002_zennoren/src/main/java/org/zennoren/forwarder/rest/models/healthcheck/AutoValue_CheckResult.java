/*
 * Immutable CheckResult implementation holding a required healthy flag plus an optional message
 * and details map, created only through its nested Builder. The builder records in a bit field
 * whether healthy was set, and autoBuild refuses to create a result without it. equals accepts any
 * CheckResult and compares through its accessors, and hashCode is consistent with it, treating
 * null fields as 0.
 */
package org.zennoren.forwarder.rest.models.healthcheck;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

final class AutoValue_CheckResult extends CheckResult {

  private final boolean healthy;

  private final @Nullable String message;

  /**
   * Null when no details were given; CheckResult's NON_NULL setting then leaves it out of the
   * JSON.
   */
  private final @Nullable ImmutableMap<String, Object> details;

  private AutoValue_CheckResult(
      boolean healthy,
      @Nullable String message,
      @Nullable ImmutableMap<String, Object> details) {
    this.healthy = healthy;
    this.message = message;
    this.details = details;
  }

  @JsonProperty("healthy")
  @Override
  boolean healthy() {
    return healthy;
  }

  @JsonProperty("message")
  @Nullable
  @Override
  String message() {
    return message;
  }

  /**
   * Each details entry is written as its own top-level JSON field beside healthy and message
   * rather than nested.
   */
  @JsonAnyGetter
  @Nullable
  @Override
  ImmutableMap<String, Object> details() {
    return details;
  }

  @Override
  public String toString() {
    return "CheckResult{"
        + "healthy=" + healthy
        + ", message=" + message
        + ", details=" + details
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any CheckResult through its accessors, not only this class, with null
    // message or details matching only null.
    if (o instanceof CheckResult) {
      CheckResult that = (CheckResult) o;
      return this.healthy == that.healthy()
          && (this.message == null ? that.message() == null : this.message.equals(that.message()))
          && (this.details == null ? that.details() == null : this.details.equals(that.details()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and for each field multiplies by 1000003 and XORs in the field's hash; healthy
    // adds 1231 or 1237, the same values Boolean.hashCode uses, and null fields add 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= healthy ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (message == null) ? 0 : message.hashCode();
    h$ *= 1000003;
    h$ ^= (details == null) ? 0 : details.hashCode();
    return h$;
  }

  static final class Builder extends CheckResult.Builder {
    private boolean healthy;
    private String message;
    private ImmutableMap<String, Object> details;
    /**
     * Bit 0x1 records that healthy was set, since the primitive's default false cannot show
     * whether it was set.
     */
    private byte set$0;

    @Override
    public CheckResult.Builder healthy(boolean healthy) {
      this.healthy = healthy;
      set$0 |= (byte) 0x1;
      return this;
    }

    @Override
    public CheckResult.Builder message(String message) {
      this.message = message;
      return this;
    }

    @Override
    public CheckResult.Builder details(Map<String, Object> details) {
      // Copies into an ImmutableMap so later changes to the caller's map have no effect; null
      // stays null, while null keys or values make copyOf throw NullPointerException.
      this.details = details == null ? null : ImmutableMap.copyOf(details);
      return this;
    }

    @Override
    CheckResult autoBuild() {
      // For example, builder().message("ok").autoBuild() without healthy throws "Missing required
      // properties: healthy".
      if (set$0 != 0x1) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 0x1) == 0) {
          missing.append(" healthy");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CheckResult(
          this.healthy,
          this.message,
          this.details);
    }

  }

}
