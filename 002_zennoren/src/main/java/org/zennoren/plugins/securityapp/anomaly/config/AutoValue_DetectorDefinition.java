/*
 * Immutable holder for one detector's settings: name, title, description, time field, index list,
 * feature fields, category fields, three integer settings, an optional event definition id and an
 * event-definition flag. Values reach it only through the nested Builder, which rejects null for
 * the object fields as soon as they are set and uses a bitmask to know which primitives were set.
 * build() then either constructs the instance or throws an exception that names every missing
 * property. The accessors carry the snake_case JSON keys, and equals and hashCode work against any
 * DetectorDefinition through its accessors.
 */
package org.zennoren.plugins.securityapp.anomaly.config;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The constructor is private, so Builder.build() is the only way to create an instance, and it
 * passes every value through unchecked.
 */
final class AutoValue_DetectorDefinition extends DetectorDefinition {

  private final String name;

  private final String title;

  private final String description;

  private final String timeField;

  /**
   * The builder's list reference is stored as is, without a copy, so changes the caller later
   * makes to that list show through this object and its hash code.
   */
  private final List<String> indices;

  private final List<FeatureField> featureFields;

  private final List<String> categoryField;

  private final int detectorIntervalMinutes;

  private final int windowDelayMinutes;

  private final int shingleSize;

  /**
   * This is the only field build() lets stay null, which is why equals and hashCode test it for
   * null before use.
   */
  @Nullable
  private final String eventDefinitionId;

  private final boolean eventDefinitionEnabled;

  private AutoValue_DetectorDefinition(
      String name,
      String title,
      String description,
      String timeField,
      List<String> indices,
      List<FeatureField> featureFields,
      List<String> categoryField,
      int detectorIntervalMinutes,
      int windowDelayMinutes,
      int shingleSize,
      @Nullable String eventDefinitionId,
      boolean eventDefinitionEnabled) {
    this.name = name;
    this.title = title;
    this.description = description;
    this.timeField = timeField;
    this.indices = indices;
    this.featureFields = featureFields;
    this.categoryField = categoryField;
    this.detectorIntervalMinutes = detectorIntervalMinutes;
    this.windowDelayMinutes = windowDelayMinutes;
    this.shingleSize = shingleSize;
    this.eventDefinitionId = eventDefinitionId;
    this.eventDefinitionEnabled = eventDefinitionEnabled;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("title")
  @Override
  public String title() {
    return title;
  }

  @JsonProperty("description")
  @Override
  public String description() {
    return description;
  }

  @JsonProperty("time_field")
  @Override
  public String timeField() {
    return timeField;
  }

  @JsonProperty("indices")
  @Override
  public List<String> indices() {
    return indices;
  }

  @JsonProperty("feature_fields")
  @Override
  public List<FeatureField> featureFields() {
    return featureFields;
  }

  @JsonProperty("category_field")
  @Override
  public List<String> categoryField() {
    return categoryField;
  }

  @JsonProperty("detector_interval_minutes")
  @Override
  public int detectorIntervalMinutes() {
    return detectorIntervalMinutes;
  }

  @JsonProperty("window_delay_minutes")
  @Override
  public int windowDelayMinutes() {
    return windowDelayMinutes;
  }

  @JsonProperty("shingle_size")
  @Override
  public int shingleSize() {
    return shingleSize;
  }

  @JsonProperty("event_definition_id")
  @Nullable
  @Override
  public String eventDefinitionId() {
    return eventDefinitionId;
  }

  @JsonProperty("event_definition_enabled")
  @Override
  public boolean eventDefinitionEnabled() {
    return eventDefinitionEnabled;
  }

  @Override
  public String toString() {
    // Fields are printed in declaration order, and a null eventDefinitionId prints as the text
    // null.
    return "DetectorDefinition{"
        + "name=" + name + ", "
        + "title=" + title + ", "
        + "description=" + description + ", "
        + "timeField=" + timeField + ", "
        + "indices=" + indices + ", "
        + "featureFields=" + featureFields + ", "
        + "categoryField=" + categoryField + ", "
        + "detectorIntervalMinutes=" + detectorIntervalMinutes + ", "
        + "windowDelayMinutes=" + windowDelayMinutes + ", "
        + "shingleSize=" + shingleSize + ", "
        + "eventDefinitionId=" + eventDefinitionId + ", "
        + "eventDefinitionEnabled=" + eventDefinitionEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The test is against the abstract DetectorDefinition type and reads the other side only
    // through accessors, so another subclass with the same values also compares equal.
    if (o instanceof DetectorDefinition) {
      DetectorDefinition that = (DetectorDefinition) o;
      // Calling equals directly on these fields relies on build() having refused null for each of
      // them, and the order of checks matches hashCode.
      return this.name.equals(that.name())
          && this.title.equals(that.title())
          && this.description.equals(that.description())
          && this.timeField.equals(that.timeField())
          && this.indices.equals(that.indices())
          && this.featureFields.equals(that.featureFields())
          && this.categoryField.equals(that.categoryField())
          && this.detectorIntervalMinutes == that.detectorIntervalMinutes()
          && this.windowDelayMinutes == that.windowDelayMinutes()
          && this.shingleSize == that.shingleSize()
          && (this.eventDefinitionId == null ? that.eventDefinitionId() == null : this.eventDefinitionId.equals(that.eventDefinitionId()))
          && this.eventDefinitionEnabled == that.eventDefinitionEnabled();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field is mixed in by multiplying by 1000003 and then XORing its hash,
    // with int overflow wrapping silently; the first step gives 1 * 1000003 = 1000003, which is
    // then XORed with name.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.description.hashCode();
    h *= 1000003;
    h ^= this.timeField.hashCode();
    h *= 1000003;
    h ^= this.indices.hashCode();
    h *= 1000003;
    h ^= this.featureFields.hashCode();
    h *= 1000003;
    h ^= this.categoryField.hashCode();
    h *= 1000003;
    // Integer fields are XORed in as their raw value, so an interval of 5 contributes 5.
    h ^= this.detectorIntervalMinutes;
    h *= 1000003;
    h ^= this.windowDelayMinutes;
    h *= 1000003;
    h ^= this.shingleSize;
    h *= 1000003;
    // A null id contributes 0, which keeps this consistent with equals treating two null ids as
    // equal.
    h ^= (eventDefinitionId == null) ? 0 : this.eventDefinitionId.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h ^= eventDefinitionEnabled ? 1231 : 1237;
    return h;
  }

  /**
   * The setters return this for chaining, and calling one twice keeps only the last value.
   */
  static final class Builder extends DetectorDefinition.Builder {
    private String name;
    private String title;
    private String description;
    private String timeField;
    private List<String> indices;
    private List<FeatureField> featureFields;
    private List<String> categoryField;
    private int detectorIntervalMinutes;
    private int windowDelayMinutes;
    private int shingleSize;
    private String eventDefinitionId;
    private boolean eventDefinitionEnabled;
    /**
     * Bit 0 marks detectorIntervalMinutes, bit 1 windowDelayMinutes, bit 2 shingleSize and bit 3
     * eventDefinitionEnabled. The flags are needed because an unset int or boolean field still
     * reads 0 or false, which could not otherwise be told apart from a real value.
     */
    private byte setBits;

    @Override
    public DetectorDefinition.Builder name(String name) {
      // Null is rejected here at call time, so the null checks in build() only catch setters that
      // were never called.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    @Override
    public DetectorDefinition.Builder title(String title) {
      if (title == null) {
        throw new NullPointerException("Null title");
      }
      this.title = title;
      return this;
    }

    @Override
    public DetectorDefinition.Builder description(String description) {
      if (description == null) {
        throw new NullPointerException("Null description");
      }
      this.description = description;
      return this;
    }

    @Override
    public DetectorDefinition.Builder timeField(String timeField) {
      if (timeField == null) {
        throw new NullPointerException("Null timeField");
      }
      this.timeField = timeField;
      return this;
    }

    @Override
    public DetectorDefinition.Builder indices(List<String> indices) {
      if (indices == null) {
        throw new NullPointerException("Null indices");
      }
      this.indices = indices;
      return this;
    }

    @Override
    public DetectorDefinition.Builder featureFields(List<FeatureField> featureFields) {
      if (featureFields == null) {
        throw new NullPointerException("Null featureFields");
      }
      this.featureFields = featureFields;
      return this;
    }

    @Override
    public DetectorDefinition.Builder categoryField(List<String> categoryField) {
      if (categoryField == null) {
        throw new NullPointerException("Null categoryField");
      }
      this.categoryField = categoryField;
      return this;
    }

    @Override
    public DetectorDefinition.Builder detectorIntervalMinutes(int detectorIntervalMinutes) {
      this.detectorIntervalMinutes = detectorIntervalMinutes;
      // Setting the bit with OR is idempotent, so repeated calls leave it set.
      this.setBits |= 1 << 0;
      return this;
    }

    @Override
    public DetectorDefinition.Builder windowDelayMinutes(int windowDelayMinutes) {
      this.windowDelayMinutes = windowDelayMinutes;
      this.setBits |= 1 << 1;
      return this;
    }

    @Override
    public DetectorDefinition.Builder shingleSize(int shingleSize) {
      this.shingleSize = shingleSize;
      this.setBits |= 1 << 2;
      return this;
    }

    /**
     * Null is accepted here and no bit is recorded, which makes this the one optional property; if
     * the setter is never called, the id stays null.
     */
    @Override
    public DetectorDefinition.Builder eventDefinitionId(String eventDefinitionId) {
      this.eventDefinitionId = eventDefinitionId;
      return this;
    }

    @Override
    public DetectorDefinition.Builder eventDefinitionEnabled(boolean eventDefinitionEnabled) {
      this.eventDefinitionEnabled = eventDefinitionEnabled;
      this.setBits |= 1 << 3;
      return this;
    }

    @Override
    public DetectorDefinition build() {
      // All four flag bits give 0b1111 = 0xf. For example, if shingleSize was never called,
      // setBits is 0b1011 = 0xb, the test fails and control falls through to the error report.
      if (this.setBits == 0xf
          && this.name != null
          && this.title != null
          && this.description != null
          && this.timeField != null
          && this.indices != null
          && this.featureFields != null
          && this.categoryField != null) {
        return new AutoValue_DetectorDefinition(
            this.name,
            this.title,
            this.description,
            this.timeField,
            this.indices,
            this.featureFields,
            this.categoryField,
            this.detectorIntervalMinutes,
            this.windowDelayMinutes,
            this.shingleSize,
            this.eventDefinitionId,
            this.eventDefinitionEnabled);
      }
      // Every missing property is gathered before throwing, each with a leading space, so the
      // message reads like "Missing required properties: title shingleSize".
      StringBuilder missing = new StringBuilder();
      if (this.name == null) {
        missing.append(" name");
      }
      if (this.title == null) {
        missing.append(" title");
      }
      if (this.description == null) {
        missing.append(" description");
      }
      if (this.timeField == null) {
        missing.append(" timeField");
      }
      if (this.indices == null) {
        missing.append(" indices");
      }
      if (this.featureFields == null) {
        missing.append(" featureFields");
      }
      if (this.categoryField == null) {
        missing.append(" categoryField");
      }
      // Primitive properties are reported missing from their flag bits, not from their values, so
      // a legitimately set 0 or false is not reported.
      if ((setBits & (1 << 0)) == 0) {
        missing.append(" detectorIntervalMinutes");
      }
      if ((setBits & (1 << 1)) == 0) {
        missing.append(" windowDelayMinutes");
      }
      if ((setBits & (1 << 2)) == 0) {
        missing.append(" shingleSize");
      }
      if ((setBits & (1 << 3)) == 0) {
        missing.append(" eventDefinitionEnabled");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
  }

}
