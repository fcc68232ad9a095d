/*
 * Response body for checkFieldValues holding an optional set of strings per field kind. NON_ABSENT
 * makes Jackson omit any property whose Optional is empty, so only fields with a present set
 * appear in the JSON.
 */
package org.zennoren.plugins.watchlist.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.Set;

@JsonAutoDetect
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public abstract class CheckFieldsResponse {

  @JsonProperty
  public abstract Optional<Set<String>> ip();

  @JsonProperty
  public abstract Optional<Set<String>> user();

  @JsonProperty
  public abstract Optional<Set<String>> hash();

  public static CheckFieldsResponse create(
          Optional<Set<String>> ip,
          Optional<Set<String>> user,
          Optional<Set<String>> hash
  ) {
    return new AutoValue_CheckFieldsResponse(ip, user, hash);
  }

}
