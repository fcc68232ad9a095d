/*
 * Immutable pair of an access token and an ID token. Both must be non-null, and equals and
 * hashCode compare both strings.
 */
package org.zennoren.plugins.security.authservice.backend;


final class AutoValue_OauthTokens extends OauthTokens {

  private final String accessToken;

  private final String idToken;

  AutoValue_OauthTokens(
      String accessToken,
      String idToken) {
    // Null values are rejected here, so the accessors, equals and hashCode never meet a null
    // field. Empty strings are accepted.
    if (accessToken == null) {
      throw new NullPointerException("Null accessToken");
    }
    this.accessToken = accessToken;
    if (idToken == null) {
      throw new NullPointerException("Null idToken");
    }
    this.idToken = idToken;
  }

  @Override
  public String accessToken() {
    return accessToken;
  }

  @Override
  public String idToken() {
    return idToken;
  }

  @Override
  public String toString() {
    return "OauthTokens{"
        + "accessToken=" + accessToken + ", "
        + "idToken=" + idToken
        + "}";
  }

  /**
   * Any OauthTokens with equal strings counts as equal, whatever its class, because the other
   * object is read through its accessors.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OauthTokens) {
      OauthTokens that = (OauthTokens) o;
      return this.accessToken.equals(that.accessToken())
          && this.idToken.equals(that.idToken());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash multiplies the running value by 1000003 and then XORs in the next field's hash,
    // once per field in declaration order.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= accessToken.hashCode();
    h$ *= 1000003;
    h$ ^= idToken.hashCode();
    return h$;
  }

}
