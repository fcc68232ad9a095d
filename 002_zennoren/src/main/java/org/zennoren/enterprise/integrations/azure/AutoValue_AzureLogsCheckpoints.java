/*
 * Concrete, immutable AzureLogsCheckpoints holding a required type string and an optional
 * checkpoint time. The Builder rejects a null type both in its setter and in build(), while
 * azureTime may stay null. Equality and hashing treat a null time as a value of its own, so two
 * checkpoints with the same type and no time are equal.
 */
package org.zennoren.enterprise.integrations.azure;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

final class AutoValue_AzureLogsCheckpoints extends AzureLogsCheckpoints {

  private final String type;

  private final @Nullable DateTime azureTime;

  private AutoValue_AzureLogsCheckpoints(
      String type,
      @Nullable DateTime azureTime) {
    this.type = type;
    this.azureTime = azureTime;
  }

  /**
   * The annotation has no explicit name, so Jackson takes "type" from the method name.
   */
  @JsonProperty
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("azure_checkpoint")
  @Override
  public @Nullable DateTime azureTime() {
    return azureTime;
  }

  @Override
  public String toString() {
    return "AzureLogsCheckpoints{"
        + "type=" + type + ", "
        + "azureTime=" + azureTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AzureLogsCheckpoints) {
      AzureLogsCheckpoints that = (AzureLogsCheckpoints) o;
      // The type is always non-null after build(), but azureTime is compared null-safely: it is
      // equal only when both times are null or both are equal.
      return this.type.equals(that.type())
          && (this.azureTime == null ? that.azureTime() == null : this.azureTime.equals(that.azureTime()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    // A null time contributes 0, so it still hashes the same way every time.
    h$ ^= (azureTime == null) ? 0 : azureTime.hashCode();
    return h$;
  }

  static final class Builder extends AzureLogsCheckpoints.Builder {
    private String type;
    private DateTime azureTime;
    @Override
    public AzureLogsCheckpoints.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public AzureLogsCheckpoints.Builder azureTime(@Nullable DateTime azureTime) {
      this.azureTime = azureTime;
      return this;
    }
    @Override
    public AzureLogsCheckpoints build() {
      // Builders from AzureLogsCheckpoints.builder() already have the type set, so this branch
      // only fires for a bare Builder whose type was never set.
      if (this.type == null) {
        String missing = " type";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AzureLogsCheckpoints(
          this.type,
          this.azureTime);
    }
  }

}
