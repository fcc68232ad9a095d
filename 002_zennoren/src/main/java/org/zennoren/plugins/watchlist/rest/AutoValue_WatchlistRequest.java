/*
 * Immutable value behind WatchlistRequest, pairing a WatchlistType with its list of string values.
 * Both are required: the constructor throws NullPointerException for either, so a JSON body
 * missing type or values fails while WatchlistRequest.create runs, before WatchlistResource sees
 * it.
 */
package org.zennoren.plugins.watchlist.rest;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.zennoren.plugins.watchlist.WatchlistType;

final class AutoValue_WatchlistRequest extends WatchlistRequest {

  @NotNull
  private final WatchlistType type;

  @NotNull
  private final List<String> values;

  AutoValue_WatchlistRequest(
      @NotNull WatchlistType type,
      @NotNull List<String> values) {
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (values == null) {
      throw new NullPointerException("Null values");
    }
    // The list is stored as given with no size limit here; WatchlistResource enforces exactly one
    // value for add and remove.
    this.values = values;
  }

  @NotNull
  @JsonProperty
  @Override
  public WatchlistType type() {
    return type;
  }

  @NotNull
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  @JsonProperty
  @Override
  public List<String> values() {
    return values;
  }

  @Override
  public String toString() {
    return "WatchlistRequest{"
        + "type=" + type + ", "
        + "values=" + values
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WatchlistRequest) {
      WatchlistRequest that = (WatchlistRequest) o;
      return this.type.equals(that.type())
          && this.values.equals(that.values());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= values.hashCode();
    return h$;
  }

}
