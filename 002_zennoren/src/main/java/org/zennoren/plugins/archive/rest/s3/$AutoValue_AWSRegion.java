/*
 * Holds an AWS region as an immutable pair of a region ID and a display label, and rejects a null
 * for either one at construction. Jackson writes regionId as "value" and displayValue as "label".
 * Equality and hashing use both strings, so two regions with the same ID but different labels are
 * unequal.
 */
package org.zennoren.plugins.archive.rest.s3;

import com.fasterxml.jackson.annotation.JsonProperty;

abstract class $AutoValue_AWSRegion extends AWSRegion {

  private final String regionId;

  private final String displayValue;

  $AutoValue_AWSRegion(
      String regionId,
      String displayValue) {
    if (regionId == null) {
      throw new NullPointerException("Null regionId");
    }
    this.regionId = regionId;
    if (displayValue == null) {
      throw new NullPointerException("Null displayValue");
    }
    this.displayValue = displayValue;
  }

  @JsonProperty("value")
  @Override
  public String regionId() {
    return regionId;
  }

  @JsonProperty("label")
  @Override
  public String displayValue() {
    return displayValue;
  }

  @Override
  public String toString() {
    return "AWSRegion{"
        + "regionId=" + regionId + ", "
        + "displayValue=" + displayValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AWSRegion and compares through its accessors rather than its fields.
    if (o instanceof AWSRegion) {
      AWSRegion that = (AWSRegion) o;
      return this.regionId.equals(that.regionId())
          && this.displayValue.equals(that.displayValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash, so the
    // order of the fields changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= regionId.hashCode();
    h$ *= 1000003;
    h$ ^= displayValue.hashCode();
    return h$;
  }

}
