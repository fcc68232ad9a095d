/*
 * JSON request body for watchlist add and remove, made of a required WatchlistType and a list of
 * string values. Jackson builds it via create, which passes both straight to a constructor that
 * rejects nulls.
 */
package org.zennoren.plugins.watchlist.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.zennoren.plugins.watchlist.WatchlistType;

@JsonAutoDetect
public abstract class WatchlistRequest {

  @JsonProperty
  @NotNull
  public abstract WatchlistType type();

  /**
   * A bare string such as "values": "x" is read as a one-element list; an empty array is kept and
   * later rejected by WatchlistResource.
   */
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  @JsonProperty
  @NotNull
  public abstract List<String> values();

  @JsonCreator
  public static WatchlistRequest create(
          @JsonProperty("type") WatchlistType type,
          @JsonProperty("values") List<String> values
  ) {
    return new AutoValue_WatchlistRequest(type, values);
  }

}
