/*
 * Immutable token response holding the token type, lifetime, access token and scope, each mapped
 * to its snake_case JSON name. The nested Builder enforces that all four values are set. It
 * null-checks the three strings as they arrive, and it tracks the primitive lifetime with a bit
 * flag because an int cannot show whether it was set.
 */
package org.zennoren.plugins.cloud.users.okta.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_TokenResponse extends TokenResponse {

  private final String tokenType;

  /**
   * A primitive, compared with == and hashed directly. A lifetime of 0 is a legitimate value, not
   * a sign that the value is missing.
   */
  private final int expiresIn;

  private final String accessToken;

  private final String scope;

  private AutoValue_TokenResponse(
      String tokenType,
      int expiresIn,
      String accessToken,
      String scope) {
    this.tokenType = tokenType;
    this.expiresIn = expiresIn;
    this.accessToken = accessToken;
    this.scope = scope;
  }

  /**
   * The snake_case names here differ from the Java accessor names, and they are what the JSON
   * uses.
   */
  @JsonProperty("token_type")
  @Override
  public String tokenType() {
    return tokenType;
  }

  @JsonProperty("expires_in")
  @Override
  public int expiresIn() {
    return expiresIn;
  }

  @JsonProperty("access_token")
  @Override
  public String accessToken() {
    return accessToken;
  }

  @JsonProperty("scope")
  @Override
  public String scope() {
    return scope;
  }

  @Override
  public String toString() {
    return "TokenResponse{"
        + "tokenType=" + tokenType + ", "
        + "expiresIn=" + expiresIn + ", "
        + "accessToken=" + accessToken + ", "
        + "scope=" + scope
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TokenResponse) {
      TokenResponse that = (TokenResponse) o;
      return this.tokenType.equals(that.tokenType())
          && this.expiresIn == that.expiresIn()
          && this.accessToken.equals(that.accessToken())
          && this.scope.equals(that.scope());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= tokenType.hashCode();
    h$ *= 1000003;
    // The int itself is XORed in, not boxed and hashed. For example, an expiresIn of 3600
    // contributes 3600 at this step.
    h$ ^= expiresIn;
    h$ *= 1000003;
    h$ ^= accessToken.hashCode();
    h$ *= 1000003;
    h$ ^= scope.hashCode();
    return h$;
  }

  static final class Builder extends TokenResponse.Builder {
    private String tokenType;
    private int expiresIn;
    private String accessToken;
    private String scope;
    /**
     * Bit 0 records whether expiresIn was called. Without it, an unset lifetime would be
     * indistinguishable from an explicit 0, because both leave the field at 0.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public TokenResponse.Builder tokenType(String tokenType) {
      if (tokenType == null) {
        throw new NullPointerException("Null tokenType");
      }
      this.tokenType = tokenType;
      return this;
    }
    @Override
    public TokenResponse.Builder expiresIn(int expiresIn) {
      this.expiresIn = expiresIn;
      // Sets the flag even for expiresIn(0), so build then accepts a zero lifetime.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public TokenResponse.Builder accessToken(String accessToken) {
      if (accessToken == null) {
        throw new NullPointerException("Null accessToken");
      }
      this.accessToken = accessToken;
      return this;
    }
    @Override
    public TokenResponse.Builder scope(String scope) {
      if (scope == null) {
        throw new NullPointerException("Null scope");
      }
      this.scope = scope;
      return this;
    }
    @Override
    public TokenResponse build() {
      // Only bit 0 is ever set, so "!= 1" means the lifetime was never supplied. All gaps are
      // reported together. For example, a builder given only tokenType fails with "Missing
      // required properties: expiresIn accessToken scope".
      if (set$0 != 1
          || tokenType == null
          || accessToken == null
          || scope == null) {
        StringBuilder missing = new StringBuilder();
        if (tokenType == null) {
          missing.append(" tokenType");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" expiresIn");
        }
        if (accessToken == null) {
          missing.append(" accessToken");
        }
        if (scope == null) {
          missing.append(" scope");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TokenResponse(
          this.tokenType,
          this.expiresIn,
          this.accessToken,
          this.scope);
    }
  }

}
