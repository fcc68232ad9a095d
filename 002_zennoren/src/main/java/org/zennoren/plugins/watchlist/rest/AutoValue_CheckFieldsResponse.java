/*
 * Immutable value behind CheckFieldsResponse, carrying one optional set of strings each for ip,
 * user and hash. The constructor rejects a null Optional, so callers of CheckFieldsResponse.create
 * must pass Optional.empty() for a field with nothing to report. Because the base class uses
 * NON_ABSENT inclusion, such empty fields are left out of the JSON.
 */
package org.zennoren.plugins.watchlist.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.Set;

final class AutoValue_CheckFieldsResponse extends CheckFieldsResponse {

  private final Optional<Set<String>> ip;

  private final Optional<Set<String>> user;

  private final Optional<Set<String>> hash;

  AutoValue_CheckFieldsResponse(
      Optional<Set<String>> ip,
      Optional<Set<String>> user,
      Optional<Set<String>> hash) {
    if (ip == null) {
      throw new NullPointerException("Null ip");
    }
    this.ip = ip;
    if (user == null) {
      throw new NullPointerException("Null user");
    }
    this.user = user;
    if (hash == null) {
      throw new NullPointerException("Null hash");
    }
    this.hash = hash;
  }

  @JsonProperty
  @Override
  public Optional<Set<String>> ip() {
    return ip;
  }

  @JsonProperty
  @Override
  public Optional<Set<String>> user() {
    return user;
  }

  @JsonProperty
  @Override
  public Optional<Set<String>> hash() {
    return hash;
  }

  @Override
  public String toString() {
    return "CheckFieldsResponse{"
        + "ip=" + ip + ", "
        + "user=" + user + ", "
        + "hash=" + hash
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CheckFieldsResponse) {
      CheckFieldsResponse that = (CheckFieldsResponse) o;
      // Value equality over the three Optionals: two responses with equal sets in the same fields
      // are equal.
      return this.ip.equals(that.ip())
          && this.user.equals(that.user())
          && this.hash.equals(that.hash());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hash is folded field by field with the multiplier 1000003, consistent with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= ip.hashCode();
    h$ *= 1000003;
    h$ ^= user.hashCode();
    h$ *= 1000003;
    h$ ^= hash.hashCode();
    return h$;
  }

}
