/*
 * Immutable event value carrying the ids of deleted assets, with Jackson writing them under "ids".
 * The constructor rejects a null set, so equals and hashCode use it without guards.
 */
package org.zennoren.plugins.securityapp.asset.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;

final class AutoValue_AssetDeleted extends AssetDeleted {

  private final Set<String> ids;

  /**
   * Package-private and builder-less, so this null check is the only guard on the set.
   */
  AutoValue_AssetDeleted(
      Set<String> ids) {
    if (ids == null) {
      throw new NullPointerException("Null ids");
    }
    // The caller's set is stored as given, so later changes to it show through ids().
    this.ids = ids;
  }

  @JsonProperty("ids")
  @Override
  public Set<String> ids() {
    return ids;
  }

  @Override
  public String toString() {
    return "AssetDeleted{"
        + "ids=" + ids
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AssetDeleted) {
      AssetDeleted that = (AssetDeleted) o;
      // Set equality ignores order, so two events with the same ids are equal however they were
      // filled.
      return this.ids.equals(that.ids());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ids.hashCode();
    return h$;
  }

}
