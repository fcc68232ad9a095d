/*
 * Immutable value holding a group asset's details, which consist of the type string alone;
 * equality and hashing depend only on that string, and Jackson writes it under "type".
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_GroupAsset_Details extends GroupAsset.Details {

  private final String type;

  AutoValue_GroupAsset_Details(
      String type) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "Details{"
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GroupAsset.Details) {
      GroupAsset.Details that = (GroupAsset.Details) o;
      return this.type.equals(that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, multiplies by 1000003 and XORs in the type's hash; the int product may overflow
    // and wrap, which only scatters the bits.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    return h$;
  }

}
