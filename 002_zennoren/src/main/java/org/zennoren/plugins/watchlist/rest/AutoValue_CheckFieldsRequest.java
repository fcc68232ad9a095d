/*
 * Immutable value behind CheckFieldsRequest, holding one optional map each for ip, user and hash.
 * CheckFieldsRequest.create wraps each possibly-null JSON property in Optional, and the
 * constructor throws NullPointerException for a null Optional, so none of the fields is null here.
 * Equality, hashing and toString all use the three Optionals, so an omitted property and one given
 * as explicit JSON null compare equal.
 */
package org.zennoren.plugins.watchlist.rest;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

final class AutoValue_CheckFieldsRequest extends CheckFieldsRequest {

  private final Optional<Map<String, List<String>>> ip;

  private final Optional<Map<String, List<String>>> user;

  private final Optional<Map<String, List<String>>> hash;

  AutoValue_CheckFieldsRequest(
      Optional<Map<String, List<String>>> ip,
      Optional<Map<String, List<String>>> user,
      Optional<Map<String, List<String>>> hash) {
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

  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  @JsonProperty
  @Override
  public Optional<Map<String, List<String>>> ip() {
    return ip;
  }

  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  @JsonProperty
  @Override
  public Optional<Map<String, List<String>>> user() {
    return user;
  }

  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  @JsonProperty
  @Override
  public Optional<Map<String, List<String>>> hash() {
    return hash;
  }

  @Override
  public String toString() {
    return "CheckFieldsRequest{"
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
    if (o instanceof CheckFieldsRequest) {
      CheckFieldsRequest that = (CheckFieldsRequest) o;
      // Optional.equals compares contents, so two requests with equal maps in the same fields are
      // equal even if the other object is a different CheckFieldsRequest subclass.
      return this.ip.equals(that.ip())
          && this.user.equals(that.user())
          && this.hash.equals(that.hash());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003-then-XOR folding as the other value classes; an empty Optional
    // hashes to 0.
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
