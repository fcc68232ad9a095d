/*
 * Immutable record of the service ids a migration run completed. It holds a single list,
 * serialized to JSON as authservice_ids.
 */
package org.zennoren.plugins.security.authservice.migrations;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

final class AutoValue_V20210903085449_FixOktaBaseUrl_MigrationCompleted extends V20210903085449_FixOktaBaseUrl.MigrationCompleted {

  private final List<String> serviceIds;

  AutoValue_V20210903085449_FixOktaBaseUrl_MigrationCompleted(
      List<String> serviceIds) {
    // A null list is rejected. An empty list is accepted.
    if (serviceIds == null) {
      throw new NullPointerException("Null serviceIds");
    }
    this.serviceIds = serviceIds;
  }

  @JsonProperty("authservice_ids")
  @Override
  public List<String> serviceIds() {
    return serviceIds;
  }

  @Override
  public String toString() {
    return "MigrationCompleted{"
        + "serviceIds=" + serviceIds
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality uses List.equals, so two records with the same ids in a different order are not
    // equal.
    if (o instanceof V20210903085449_FixOktaBaseUrl.MigrationCompleted) {
      V20210903085449_FixOktaBaseUrl.MigrationCompleted that = (V20210903085449_FixOktaBaseUrl.MigrationCompleted) o;
      return this.serviceIds.equals(that.serviceIds());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash multiplies by 1000003 and then XORs in the list's hash, matching equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= serviceIds.hashCode();
    return h$;
  }

}
