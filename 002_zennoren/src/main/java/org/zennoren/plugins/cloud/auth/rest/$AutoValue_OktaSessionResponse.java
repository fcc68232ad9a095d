/*
 * Holds the four values of an Okta session response (expiry date, session id, username and id
 * token) as immutable fields, and rejects a null for any of them when constructed. Jackson
 * serializes the accessors under snake_case keys. equals and hashCode cover all four fields, so
 * two responses with the same values are interchangeable. The class is abstract and
 * package-private, so code outside this package cannot subclass it, and only a subclass can create
 * instances.
 */
package org.zennoren.plugins.cloud.auth.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

 abstract class $AutoValue_OktaSessionResponse extends OktaSessionResponse {

  private final Date validUntil;
  private final String sessionId;
  private final String username;
  private final String idToken;

   $AutoValue_OktaSessionResponse(
      Date validUntil,
      String sessionId,
      String username,
      String idToken) {
    // The checks run in parameter order, so when several arguments are null only the first one is
    // named in the exception.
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
    if (idToken == null) {
      throw new NullPointerException("Null idToken");
    }
    this.idToken = idToken;
  }

  @Override
  @JsonProperty("valid_until")
  public Date validUntil() {
    return validUntil;
  }

  @Override
  @JsonProperty("session_id")
  public String sessionId() {
    return sessionId;
  }

  @Override
  @JsonProperty("username")
  public String username() {
    return username;
  }

  @Override
  @JsonProperty("id_token")
  public String idToken() {
    return idToken;
  }

  @Override
  public String toString() {
    return "OktaSessionResponse{"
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
    // The check is against the abstract supertype rather than this class, so any
    // OktaSessionResponse with equal values counts as equal.
    if (o instanceof OktaSessionResponse) {
      OktaSessionResponse that = (OktaSessionResponse) o;
      // The constructor ensures that no field is null, so the fields can be dereferenced without
      // null checks.
      return this.validUntil.equals(that.validUntil())
           && this.sessionId.equals(that.sessionId())
           && this.username.equals(that.username())
           && this.idToken.equals(that.idToken());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by the prime 1000003 and then XORs in one field's hash. Field order
    // therefore changes the result, and int overflow wraps silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= validUntil.hashCode();
    h$ *= 1000003;
    h$ ^= sessionId.hashCode();
    h$ *= 1000003;
    h$ ^= username.hashCode();
    h$ *= 1000003;
    h$ ^= idToken.hashCode();
    return h$;
  }

}
