/*
 * Immutable search settings for a machine import: a type tag, a required search base DN and an
 * optional search filter. The constructor rejects a null type or search base with a
 * NullPointerException that names the field. equals matches any
 * LDAPMachineAssetImportBackend.Config with the same three values. hashCode folds them by
 * multiplying by 1000003 and XORing in each hash.
 */
package org.zennoren.plugins.securityapp.asset.sources.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_LDAPMachineAssetImportBackend_Config extends LDAPMachineAssetImportBackend.Config {

  private final String type;

  private final String searchBaseDn;

  /**
   * Nullable, unlike the other two fields. equals treats two null filters as equal, and hashCode
   * adds 0 for a null filter.
   */
  @Nullable
  private final String searchFilter;

  AutoValue_LDAPMachineAssetImportBackend_Config(
      String type,
      String searchBaseDn,
      @Nullable String searchFilter) {
    // type is checked before searchBaseDn, so when both are null the message reads "Null type".
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (searchBaseDn == null) {
      throw new NullPointerException("Null searchBaseDn");
    }
    this.searchBaseDn = searchBaseDn;
    this.searchFilter = searchFilter;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("search_base_dn")
  @Override
  public String searchBaseDn() {
    return searchBaseDn;
  }

  @JsonProperty("search_filter")
  @Nullable
  @Override
  public String searchFilter() {
    return searchFilter;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type + ", "
        + "searchBaseDn=" + searchBaseDn + ", "
        + "searchFilter=" + searchFilter
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LDAPMachineAssetImportBackend.Config) {
      LDAPMachineAssetImportBackend.Config that = (LDAPMachineAssetImportBackend.Config) o;
      return this.type.equals(that.type())
          && this.searchBaseDn.equals(that.searchBaseDn())
          && (this.searchFilter == null ? that.searchFilter() == null : this.searchFilter.equals(that.searchFilter()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= searchBaseDn.hashCode();
    h$ *= 1000003;
    h$ ^= (searchFilter == null) ? 0 : searchFilter.hashCode();
    return h$;
  }

}
