/*
 * Thin subclass that passes the users set to its superclass and adds getUsers(), which @JsonIgnore
 * hides from Jackson.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

final class AutoValue_UsersResponse extends $AutoValue_UsersResponse {

  AutoValue_UsersResponse(
      Set<SimpleUserDto> users) {
    super(users);
  }

  @JsonIgnore
  public final Set<SimpleUserDto> getUsers() {
    return users();
  }
}
