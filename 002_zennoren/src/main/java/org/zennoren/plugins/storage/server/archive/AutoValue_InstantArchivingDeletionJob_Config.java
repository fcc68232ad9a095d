/*
 * Concrete immutable value behind InstantArchivingDeletionJob.Config whose only property is the
 * type string. The constructor is private, so instances come only from the nested Builder. equals
 * and hashCode cover type alone, and equals accepts any Config implementation with an equal type.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_InstantArchivingDeletionJob_Config extends InstantArchivingDeletionJob.Config {

  private final String type;

  private AutoValue_InstantArchivingDeletionJob_Config(
      String type) {
    this.type = type;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InstantArchivingDeletionJob.Config) {
      InstantArchivingDeletionJob.Config that = (InstantArchivingDeletionJob.Config) o;
      return type.equals(that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Multiply-then-xor over the single field: the result is 1000003 xor type.hashCode().
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

  static final class Builder extends InstantArchivingDeletionJob.Config.Builder {
    private String type;
    Builder() {
    }
    @Override
    public InstantArchivingDeletionJob.Config.Builder type(String type) {
      // Null is rejected at set time, so build can fail only when type was never set.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    InstantArchivingDeletionJob.Config autoBuild() {
      // Reached only when type(...) was never called, because the setter already refuses null.
      if (this.type == null) {
        String missing = " type";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InstantArchivingDeletionJob_Config(
          this.type);
    }
  }

}
