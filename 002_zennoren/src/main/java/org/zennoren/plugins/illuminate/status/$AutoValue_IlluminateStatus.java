/*
 * Holds the two IlluminateStatus flags in final fields and gives them value semantics. Its nested
 * Builder collects the flags and hands them to the concrete subclass AutoValue_IlluminateStatus.
 * The Builder keeps a bit mask of which setters were called, and build() only succeeds once both
 * were.
 */
package org.zennoren.plugins.illuminate.status;

import com.fasterxml.jackson.annotation.JsonProperty;

abstract class $AutoValue_IlluminateStatus extends IlluminateStatus {

  private final boolean illuminateEnabled;

  private final boolean deprecatedIlluminateEnabled;

  $AutoValue_IlluminateStatus(
      boolean illuminateEnabled,
      boolean deprecatedIlluminateEnabled) {
    this.illuminateEnabled = illuminateEnabled;
    this.deprecatedIlluminateEnabled = deprecatedIlluminateEnabled;
  }

  @JsonProperty(ILLUMINATE_ENABLED)
  @Override
  public boolean illuminateEnabled() {
    return illuminateEnabled;
  }

  @JsonProperty(DEPRECATED_ILLUMINATE_ENABLED)
  @Override
  public boolean deprecatedIlluminateEnabled() {
    return deprecatedIlluminateEnabled;
  }

  @Override
  public String toString() {
    return "IlluminateStatus{"
        + "illuminateEnabled=" + illuminateEnabled + ", "
        + "deprecatedIlluminateEnabled=" + deprecatedIlluminateEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any IlluminateStatus is accepted, not only this class, and the other side is read through
    // its accessors, so two implementations with the same flags compare equal.
    if (o instanceof IlluminateStatus) {
      IlluminateStatus that = (IlluminateStatus) o;
      return this.illuminateEnabled == that.illuminateEnabled()
          && this.deprecatedIlluminateEnabled == that.deprecatedIlluminateEnabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Multiplying by
    // 1000003 before each XOR makes the order of the fields count.
    h$ ^= illuminateEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= deprecatedIlluminateEnabled ? 1231 : 1237;
    return h$;
  }

  static class Builder extends IlluminateStatus.Builder {
    private boolean illuminateEnabled;
    private boolean deprecatedIlluminateEnabled;
    /**
     * Bit 1 marks illuminateEnabled as set and bit 2 marks deprecatedIlluminateEnabled. The mask
     * is needed because an unset boolean field reads as false and cannot show that it is missing.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public IlluminateStatus.Builder illuminateEnabled(boolean illuminateEnabled) {
      this.illuminateEnabled = illuminateEnabled;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public IlluminateStatus.Builder deprecatedIlluminateEnabled(boolean deprecatedIlluminateEnabled) {
      this.deprecatedIlluminateEnabled = deprecatedIlluminateEnabled;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public IlluminateStatus build() {
      // For example, with only illuminateEnabled set the mask is 1, so the message is "Missing
      // required properties: deprecatedIlluminateEnabled".
      if (set$0 != 3) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" illuminateEnabled");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" deprecatedIlluminateEnabled");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IlluminateStatus(
          this.illuminateEnabled,
          this.deprecatedIlluminateEnabled);
    }
  }

}
