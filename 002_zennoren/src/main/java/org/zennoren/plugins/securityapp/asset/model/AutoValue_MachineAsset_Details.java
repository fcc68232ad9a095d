/*
 * Immutable value holding a machine asset's details: a required type string plus an optional owner
 * and optional lists of hostnames, IP addresses and MAC addresses. The constructor rejects only a
 * null type. Equals, hashCode and toString treat the other four fields as possibly null, and each
 * accessor carries its snake_case JSON name.
 */
package org.zennoren.plugins.securityapp.asset.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import javax.annotation.Nullable;

final class AutoValue_MachineAsset_Details extends MachineAsset.Details {

  private final String type;

  @Nullable
  private final String owner;

  @Nullable
  private final List<String> hostnames;

  @Nullable
  private final List<String> ipAddresses;

  @Nullable
  private final List<String> macAddresses;

  AutoValue_MachineAsset_Details(
      String type,
      @Nullable String owner,
      @Nullable List<String> hostnames,
      @Nullable List<String> ipAddresses,
      @Nullable List<String> macAddresses) {
    // Only the type is mandatory, and a null fails here before any field is assigned.
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.owner = owner;
    // The lists are stored as the references passed in, so later changes to a caller's list show
    // up in the accessors, equals and hashCode.
    this.hostnames = hostnames;
    this.ipAddresses = ipAddresses;
    this.macAddresses = macAddresses;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("owner")
  @Nullable
  @Override
  public String owner() {
    return owner;
  }

  @JsonProperty("hostnames")
  @Nullable
  @Override
  public List<String> hostnames() {
    return hostnames;
  }

  @JsonProperty("ip_addresses")
  @Nullable
  @Override
  public List<String> ipAddresses() {
    return ipAddresses;
  }

  @JsonProperty("mac_addresses")
  @Nullable
  @Override
  public List<String> macAddresses() {
    return macAddresses;
  }

  @Override
  public String toString() {
    return "Details{"
        + "type=" + type + ", "
        + "owner=" + owner + ", "
        + "hostnames=" + hostnames + ", "
        + "ipAddresses=" + ipAddresses + ", "
        + "macAddresses=" + macAddresses
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any MachineAsset.Details qualifies, not just this class, and is compared through its
    // accessors; two nulls count as equal, but a null list never equals an empty one.
    if (o instanceof MachineAsset.Details) {
      MachineAsset.Details that = (MachineAsset.Details) o;
      return this.type.equals(that.type())
          && (this.owner == null ? that.owner() == null : this.owner.equals(that.owner()))
          && (this.hostnames == null ? that.hostnames() == null : this.hostnames.equals(that.hostnames()))
          && (this.ipAddresses == null ? that.ipAddresses() == null : this.ipAddresses.equals(that.ipAddresses()))
          && (this.macAddresses == null ? that.macAddresses() == null : this.macAddresses.equals(that.macAddresses()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Fields are folded in the order type, owner, hostnames, ipAddresses, macAddresses: multiply
    // by 1000003, then XOR in the field hash, using 0 for null; an empty list hashes to 1, so it
    // differs from null here too.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (owner == null) ? 0 : owner.hashCode();
    h$ *= 1000003;
    h$ ^= (hostnames == null) ? 0 : hostnames.hashCode();
    h$ *= 1000003;
    h$ ^= (ipAddresses == null) ? 0 : ipAddresses.hashCode();
    h$ *= 1000003;
    h$ ^= (macAddresses == null) ? 0 : macAddresses.hashCode();
    return h$;
  }

}
