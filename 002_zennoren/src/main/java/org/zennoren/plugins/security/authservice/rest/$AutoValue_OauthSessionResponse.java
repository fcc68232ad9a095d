/*
 * An immutable value describing an OAuth login session: its expiry time, session id, username and
 * an optional id token. The accessors are serialised under snake_case JSON names such as
 * "valid_until" and "id_token". Equality and hashing cover all four fields.
 */
package org.zennoren.plugins.security.authservice.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import javax.annotation.Nullable;

abstract class $AutoValue_OauthSessionResponse extends OauthSessionResponse {

  private final Date validUntil;

  private final String sessionId;

  private final String username;

  @Nullable
  private final String idToken;

  /**
   * Rejects null for the three required fields, with a NullPointerException that names the field.
   * Only idToken may be null.
   */
  $AutoValue_OauthSessionResponse(
      Date validUntil,
      String sessionId,
      String username,
      @Nullable String idToken) {
    if (validUntil == null) {
      throw new NullPointerException("Null validUntil");
    }
    this.validUntil = validUntil;
    if (sessionId == null) {
      throw new NullPointerException("Null sessionId");
    }
    this.sessionId = sessionId;
    if (username == null) {
      throw new NullPointerException("Null username");
    }
    this.username = username;
    this.idToken = idToken;
  }

  @JsonProperty("valid_until")
  @Override
  public Date validUntil() {
    return validUntil;
  }

  @JsonProperty("session_id")
  @Override
  public String sessionId() {
    return sessionId;
  }

  @JsonProperty("username")
  @Override
  public String username() {
    return username;
  }

  @JsonProperty("id_token")
  @Nullable
  @Override
  public String idToken() {
    return idToken;
  }

  @Override
  public String toString() {
    return "OauthSessionResponse{"
        + "validUntil=" + validUntil + ", "
        + "sessionId=" + sessionId + ", "
        + "username=" + username + ", "
        + "idToken=" + idToken
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OauthSessionResponse) {
      OauthSessionResponse that = (OauthSessionResponse) o;
      // Compares against any OauthSessionResponse through its accessors, not only this class.
      // idToken is the one field compared in a null-safe way, because only it can be null.
      return this.validUntil.equals(that.validUntil())
          && this.sessionId.equals(that.sessionId())
          && this.username.equals(that.username())
          && (this.idToken == null ? that.idToken() == null : this.idToken.equals(that.idToken()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash. A null idToken
    // contributes 0, which keeps the result consistent with equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= validUntil.hashCode();
    h$ *= 1000003;
    h$ ^= sessionId.hashCode();
    h$ *= 1000003;
    h$ ^= username.hashCode();
    h$ *= 1000003;
    h$ ^= (idToken == null) ? 0 : idToken.hashCode();
    return h$;
  }

}
