/*
 * Holds the single License carried by a LicenseCreatedEvent. It is built through
 * LicenseCreatedEvent.create(), which Jackson also uses when reading the event from JSON. A null
 * license throws NullPointerException.
 */
package org.zennoren.plugins.license.api.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.zennoren.plugins.license.api.License;

final class AutoValue_LicenseCreatedEvent extends LicenseCreatedEvent {

  private final License license;

  AutoValue_LicenseCreatedEvent(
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
    return "LicenseCreatedEvent{"
        + "license=" + license
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality and the hash depend only on the license, so two created events for equal licenses
    // are equal.
    if (o instanceof LicenseCreatedEvent) {
      LicenseCreatedEvent that = (LicenseCreatedEvent) o;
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
