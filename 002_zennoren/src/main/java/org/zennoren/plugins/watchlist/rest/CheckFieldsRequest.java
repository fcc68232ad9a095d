/*
 * JSON request body for checkFieldValues, with three optional properties ip, user and hash, each a
 * map from string keys to lists of strings. Jackson builds it through create, which wraps every
 * property in Optional so an omitted or null property becomes Optional.empty() rather than null.
 */
package org.zennoren.plugins.watchlist.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;

@JsonAutoDetect
public abstract class CheckFieldsRequest {

  @JsonProperty
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  public abstract Optional<Map<String, List<String>>> ip();

  @JsonProperty
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  public abstract Optional<Map<String, List<String>>> user();

  @JsonProperty
  @JsonFormat(with = JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
  public abstract Optional<Map<String, List<String>>> hash();

  @JsonCreator
  public static CheckFieldsRequest create(
          @JsonProperty("ip") Map<String, List<String>> ip,
          @JsonProperty("user") Map<String, List<String>> user,
          @JsonProperty("hash") Map<String, List<String>> hash
  ) {
    // No validation happens here: an empty map stays a present Optional holding an empty map,
    // which is distinct from an omitted property.
    return new AutoValue_CheckFieldsRequest(
            Optional.ofNullable(ip),
            Optional.ofNullable(user),
            Optional.ofNullable(hash)
    );
  }

}
