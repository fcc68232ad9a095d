/*
 * Immutable filesystem backend settings made of a type and an output path, built through a
 * Builder. The Builder rejects null in its setters and, in autoBuild, names every missing
 * property. The private constructor does no null checks, and its only caller is autoBuild, which
 * has already checked both fields. toBuilder copies the current values, so one field can be
 * changed to build a new instance.
 */
package org.zennoren.plugins.archive.backends.fs;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_FSBackendSettingsDTOV1 extends FSBackendSettingsDTOV1 {

  private final String type;

  private final String outputPath;

  private AutoValue_FSBackendSettingsDTOV1(
      String type,
      String outputPath) {
    this.type = type;
    this.outputPath = outputPath;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  /**
   * Serialized as the JSON field output_path.
   */
  @JsonProperty("output_path")
  @Override
  public String outputPath() {
    return outputPath;
  }

  @Override
  public String toString() {
    return "FSBackendSettingsDTOV1{"
        + "type=" + type + ", "
        + "outputPath=" + outputPath
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any FSBackendSettingsDTOV1, not only this class, and compares through its accessors.
    if (o instanceof FSBackendSettingsDTOV1) {
      FSBackendSettingsDTOV1 that = (FSBackendSettingsDTOV1) o;
      return this.type.equals(that.type())
          && this.outputPath.equals(that.outputPath());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field folds in as h = (h * 1000003) ^ field.hashCode(), type first.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= outputPath.hashCode();
    return h$;
  }

  @Override
  public FSBackendSettingsDTOV1.Builder toBuilder() {
    return new AutoValue_FSBackendSettingsDTOV1.Builder(this);
  }

  static final class Builder extends FSBackendSettingsDTOV1.Builder {
    private String type;
    private String outputPath;
    /**
     * A new builder starts with both fields null, so autoBuild fails until both are set.
     */
    Builder() {
    }
    private Builder(FSBackendSettingsDTOV1 source) {
      this.type = source.type();
      this.outputPath = source.outputPath();
    }
    @Override
    public FSBackendSettingsDTOV1.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public FSBackendSettingsDTOV1.Builder outputPath(String outputPath) {
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public FSBackendSettingsDTOV1 autoBuild() {
      if (this.type == null
          || this.outputPath == null) {
        // Example: with only type set, the message is "Missing required properties: outputPath",
        // because each missing name is appended after a space.
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.outputPath == null) {
          missing.append(" outputPath");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FSBackendSettingsDTOV1(
          this.type,
          this.outputPath);
    }
  }

}
