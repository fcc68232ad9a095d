/*
 * Immutable configuration for an authentication backend: a type, base and callback URLs, a client
 * id, an encrypted client secret, a connect timeout for the token verifier and an optional claims
 * map. Jackson serializes each accessor under its snake_case @JsonProperty name. Instances come
 * from the nested Builder, either empty or seeded from an existing config by toBuilder(). build()
 * requires every field except claims.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.Map;

import javax.annotation.Nullable;

import org.graylog2.security.encryption.EncryptedValue;

final class AutoValue_OidcAuthServiceBackendConfig extends OidcAuthServiceBackendConfig {

  private final String type;

  private final String baseUrl;

  private final String callbackUrl;

  private final String clientId;

  private final EncryptedValue clientSecret;

  private final Duration tokenVerifierConnectTimeout;

  /**
   * claims is the only field allowed to be null, which is why equals and hashCode guard it while
   * touching the other fields directly.
   */
  @Nullable
  private final Map<String, Object> claims;

  private AutoValue_OidcAuthServiceBackendConfig(
      String type,
      String baseUrl,
      String callbackUrl,
      String clientId,
      EncryptedValue clientSecret,
      Duration tokenVerifierConnectTimeout,
      @Nullable Map<String, Object> claims) {
    this.type = type;
    this.baseUrl = baseUrl;
    this.callbackUrl = callbackUrl;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.tokenVerifierConnectTimeout = tokenVerifierConnectTimeout;
    this.claims = claims;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("base_url")
  @Override
  public String baseUrl() {
    return baseUrl;
  }

  @JsonProperty("callback_url")
  @Override
  public String callbackUrl() {
    return callbackUrl;
  }

  @JsonProperty("client_id")
  @Override
  public String clientId() {
    return clientId;
  }

  @JsonProperty("client_secret")
  @Override
  public EncryptedValue clientSecret() {
    return clientSecret;
  }

  @JsonProperty("token_verifier_connect_timeout")
  @Override
  public Duration tokenVerifierConnectTimeout() {
    return tokenVerifierConnectTimeout;
  }

  @JsonProperty("claims")
  @Override
  @Nullable
  public Map<String, Object> claims() {
    return claims;
  }

  @Override
  public String toString() {
    return "OidcAuthServiceBackendConfig{"
        + "type=" + type + ", "
        + "baseUrl=" + baseUrl + ", "
        + "callbackUrl=" + callbackUrl + ", "
        + "clientId=" + clientId + ", "
        + "clientSecret=" + clientSecret + ", "
        + "tokenVerifierConnectTimeout=" + tokenVerifierConnectTimeout + ", "
        + "claims=" + claims
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any OidcAuthServiceBackendConfig and compares through its accessors, so equality
    // does not depend on the concrete class.
    if (o instanceof OidcAuthServiceBackendConfig) {
      OidcAuthServiceBackendConfig that = (OidcAuthServiceBackendConfig) o;
      // clientSecret is compared with EncryptedValue's own equals.
      return this.type.equals(that.type())
          && this.baseUrl.equals(that.baseUrl())
          && this.callbackUrl.equals(that.callbackUrl())
          && this.clientId.equals(that.clientId())
          && this.clientSecret.equals(that.clientSecret())
          && this.tokenVerifierConnectTimeout.equals(that.tokenVerifierConnectTimeout())
          && (this.claims == null ? that.claims() == null : this.claims.equals(that.claims()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as the other fields of the pair: multiply by 1000003, then XOR in each field's
    // hash in declaration order, using the same fields as equals.
    int h = 1;
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.baseUrl.hashCode();
    h *= 1000003;
    h ^= this.callbackUrl.hashCode();
    h *= 1000003;
    h ^= this.clientId.hashCode();
    h *= 1000003;
    h ^= this.clientSecret.hashCode();
    h *= 1000003;
    h ^= this.tokenVerifierConnectTimeout.hashCode();
    h *= 1000003;
    // A null claims map contributes 0, so the final step leaves h at its value after the multiply.
    h ^= (claims == null) ? 0 : this.claims.hashCode();
    return h;
  }

  /**
   * The returned builder starts from this instance's values. Setting fields on it and calling
   * build() yields a new config and leaves this one unchanged.
   */
  @Override
  public OidcAuthServiceBackendConfig.Builder toBuilder() {
    return new AutoValue_OidcAuthServiceBackendConfig.Builder(this);
  }

  /**
   * Required fields stay null until set, and build() checks for them all at once.
   */
  static final class Builder extends OidcAuthServiceBackendConfig.Builder {
    private String type;
    private String baseUrl;
    private String callbackUrl;
    private String clientId;
    private EncryptedValue clientSecret;
    private Duration tokenVerifierConnectTimeout;
    private Map<String, Object> claims;
    Builder() {
    }
    /**
     * Reads the source through its accessors, so any implementation can seed a builder. The claims
     * reference is carried over as is.
     */
    private Builder(OidcAuthServiceBackendConfig source) {
      this.type = source.type();
      this.baseUrl = source.baseUrl();
      this.callbackUrl = source.callbackUrl();
      this.clientId = source.clientId();
      this.clientSecret = source.clientSecret();
      this.tokenVerifierConnectTimeout = source.tokenVerifierConnectTimeout();
      this.claims = source.claims();
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder baseUrl(String baseUrl) {
      if (baseUrl == null) {
        throw new NullPointerException("Null baseUrl");
      }
      this.baseUrl = baseUrl;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder callbackUrl(String callbackUrl) {
      if (callbackUrl == null) {
        throw new NullPointerException("Null callbackUrl");
      }
      this.callbackUrl = callbackUrl;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder clientId(String clientId) {
      if (clientId == null) {
        throw new NullPointerException("Null clientId");
      }
      this.clientId = clientId;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder clientSecret(EncryptedValue clientSecret) {
      // Each required setter rejects null immediately, so a required field can only be null at
      // build() if it was never set.
      if (clientSecret == null) {
        throw new NullPointerException("Null clientSecret");
      }
      this.clientSecret = clientSecret;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder tokenVerifierConnectTimeout(Duration tokenVerifierConnectTimeout) {
      if (tokenVerifierConnectTimeout == null) {
        throw new NullPointerException("Null tokenVerifierConnectTimeout");
      }
      this.tokenVerifierConnectTimeout = tokenVerifierConnectTimeout;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig.Builder claims(Map<String, Object> claims) {
      // Unlike the other setters this one has no null check, matching the nullable claims field.
      this.claims = claims;
      return this;
    }
    @Override
    public OidcAuthServiceBackendConfig build() {
      // Reports every absent required field in one message. If only clientId and clientSecret were
      // never set, it reads "Missing required properties: clientId clientSecret".
      if (this.type == null
          || this.baseUrl == null
          || this.callbackUrl == null
          || this.clientId == null
          || this.clientSecret == null
          || this.tokenVerifierConnectTimeout == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.baseUrl == null) {
          missing.append(" baseUrl");
        }
        if (this.callbackUrl == null) {
          missing.append(" callbackUrl");
        }
        if (this.clientId == null) {
          missing.append(" clientId");
        }
        if (this.clientSecret == null) {
          missing.append(" clientSecret");
        }
        if (this.tokenVerifierConnectTimeout == null) {
          missing.append(" tokenVerifierConnectTimeout");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_OidcAuthServiceBackendConfig(
          this.type,
          this.baseUrl,
          this.callbackUrl,
          this.clientId,
          this.clientSecret,
          this.tokenVerifierConnectTimeout,
          this.claims);
    }
  }

}
