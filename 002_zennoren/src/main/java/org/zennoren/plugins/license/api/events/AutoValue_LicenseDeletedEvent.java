/*
 * Holds the single License carried by a LicenseDeletedEvent. It is built through
 * LicenseDeletedEvent.create(), which Jackson also uses when reading the event from JSON. A null
 * license throws NullPointerException.
 */
package org.zennoren.plugins.license.api.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.zennoren.plugins.license.api.License;

final class AutoValue_LicenseDeletedEvent extends LicenseDeletedEvent {

  private final License license;

  AutoValue_LicenseDeletedEvent(
      License license) {
    if (license == null) {
      throw new NullPointerException("Null license");
    }
    this.license = license;
  }

  @JsonProperty("license")
  @Override
  public License license() {
    return license;
  }

  @Override
  public String toString() {
    return "LicenseDeletedEvent{"
        + "license=" + license
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality and the hash depend only on the license, so two deleted events for equal licenses
    // are equal.
    if (o instanceof LicenseDeletedEvent) {
      LicenseDeletedEvent that = (LicenseDeletedEvent) o;
      return this.license.equals(that.license());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= license.hashCode();
    return h$;
  }

}
