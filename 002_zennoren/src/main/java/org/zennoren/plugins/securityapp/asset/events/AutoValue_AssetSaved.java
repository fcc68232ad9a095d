/*
 * Immutable event value carrying the saved AssetDto objects, with Jackson writing them under
 * "assets". The constructor rejects a null set, and equals and hashCode use it without guards.
 */
package org.zennoren.plugins.securityapp.asset.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;
import org.zennoren.plugins.securityapp.asset.model.AssetDto;

final class AutoValue_AssetSaved extends AssetSaved {

  private final Set<AssetDto> assets;

  /**
   * No builder exists here, so this check is the only thing that keeps assets non-null.
   */
  AutoValue_AssetSaved(
      Set<AssetDto> assets) {
    if (assets == null) {
      throw new NullPointerException("Null assets");
    }
    // The caller's set is stored as given, so later changes to it show through assets().
    this.assets = assets;
  }

  @JsonProperty("assets")
  @Override
  public Set<AssetDto> assets() {
    return assets;
  }

  @Override
  public String toString() {
    return "AssetSaved{"
        + "assets=" + assets
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AssetSaved) {
      AssetSaved that = (AssetSaved) o;
      // Set equality relies on AssetDto.equals for each element, so two events match when they
      // hold equal asset values.
      return this.assets.equals(that.assets());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= assets.hashCode();
    return h$;
  }

}
