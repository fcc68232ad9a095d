/*
 * Holds an immutable set of Okta backend settings, exposed as JSON properties through accessor
 * overrides, with value-based equals and hashCode and a builder for creating and copying
 * instances. The nested Builder collects values through setters that reject null. Its build method
 * checks that every required field is set and otherwise names all missing ones in one exception.
 * toBuilder seeds a new Builder from an existing instance, so a caller can change one field and
 * rebuild while the others carry over. The external IdP id is the only optional field and defaults
 * to an empty Optional.
 */
package org.zennoren.plugins.security.authservice.backend;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.security.encryption.EncryptedValue;

final class AutoValue_OktaAuthServiceBackendConfig extends OktaAuthServiceBackendConfig {

  private final String type;

  private final String oktaBaseUrl;

  private final String callbackUrl;

  private final String clientId;

  private final EncryptedValue clientSecret;

  private final Duration tokenVerifierConnectTimeout;

  /**
   * Never null once built: the builder starts it as Optional.empty() and maps a null argument to
   * empty.
   */
  private final Optional<String> oktaExternalIdpId;

  /**
   * Private, so instances come only through Builder.build, which has already checked the six
   * required fields for null; the constructor itself checks nothing.
   */
  private AutoValue_OktaAuthServiceBackendConfig(
      String type,
      String oktaBaseUrl,
      String callbackUrl,
      String clientId,
      EncryptedValue clientSecret,
      Duration tokenVerifierConnectTimeout,
      Optional<String> oktaExternalIdpId) {
    this.type = type;
    this.oktaBaseUrl = oktaBaseUrl;
    this.callbackUrl = callbackUrl;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.tokenVerifierConnectTimeout = tokenVerifierConnectTimeout;
    this.oktaExternalIdpId = oktaExternalIdpId;
  }

  /**
   * Each accessor carries the JSON property name used when the instance is serialized; for example
   * oktaBaseUrl appears as okta_base_url.
   */
  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("okta_base_url")
  @Override
  public String oktaBaseUrl() {
    return oktaBaseUrl;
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

  @JsonProperty("okta_external_idp_id")
  @Override
  public Optional<String> oktaExternalIdpId() {
    return oktaExternalIdpId;
  }

  @Override
  public String toString() {
    return "OktaAuthServiceBackendConfig{"
        + "type=" + type + ", "
        + "oktaBaseUrl=" + oktaBaseUrl + ", "
        + "callbackUrl=" + callbackUrl + ", "
        + "clientId=" + clientId + ", "
        + "clientSecret=" + clientSecret + ", "
        + "tokenVerifierConnectTimeout=" + tokenVerifierConnectTimeout + ", "
        + "oktaExternalIdpId=" + oktaExternalIdpId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any OktaAuthServiceBackendConfig, not only this class, and compares through the
    // other side's accessors, so two instances with equal field values are equal whatever their
    // concrete type. Dereferencing the fields without null checks relies on build having rejected
    // nulls.
    if (o instanceof OktaAuthServiceBackendConfig) {
      OktaAuthServiceBackendConfig that = (OktaAuthServiceBackendConfig) o;
      return this.type.equals(that.type())
          && this.oktaBaseUrl.equals(that.oktaBaseUrl())
          && this.callbackUrl.equals(that.callbackUrl())
          && this.clientId.equals(that.clientId())
          && this.clientSecret.equals(that.clientSecret())
          && this.tokenVerifierConnectTimeout.equals(that.tokenVerifierConnectTimeout())
          && this.oktaExternalIdpId.equals(that.oktaExternalIdpId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each field in declaration order: multiply the running value by 1000003, then XOR in
    // the field's hash. After the first field h$ is 1000003 ^ type.hashCode(), and integer
    // overflow simply wraps. Reordering the steps changes every hash but stays consistent with
    // equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= oktaBaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= callbackUrl.hashCode();
    h$ *= 1000003;
    h$ ^= clientId.hashCode();
    h$ *= 1000003;
    h$ ^= clientSecret.hashCode();
    h$ *= 1000003;
    h$ ^= tokenVerifierConnectTimeout.hashCode();
    h$ *= 1000003;
    h$ ^= oktaExternalIdpId.hashCode();
    return h$;
  }

  @Override
  public OktaAuthServiceBackendConfig.Builder toBuilder() {
    return new AutoValue_OktaAuthServiceBackendConfig.Builder(this);
  }

  static final class Builder extends OktaAuthServiceBackendConfig.Builder {
    private String type;
    private String oktaBaseUrl;
    private String callbackUrl;
    private String clientId;
    private EncryptedValue clientSecret;
    private Duration tokenVerifierConnectTimeout;
    /**
     * Starts empty so a builder that never sets the external IdP id still builds; the other fields
     * start null and are required.
     */
    private Optional<String> oktaExternalIdpId = Optional.empty();
    Builder() {
    }
    /**
     * Copies every field through the source's accessors; toBuilder uses this so a rebuilt copy
     * starts with all values already set.
     */
    private Builder(OktaAuthServiceBackendConfig source) {
      this.type = source.type();
      this.oktaBaseUrl = source.oktaBaseUrl();
      this.callbackUrl = source.callbackUrl();
      this.clientId = source.clientId();
      this.clientSecret = source.clientSecret();
      this.tokenVerifierConnectTimeout = source.tokenVerifierConnectTimeout();
      this.oktaExternalIdpId = source.oktaExternalIdpId();
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder type(String type) {
      // Rejecting null here makes the failure point at the caller that passed it, rather than
      // surfacing later as a missing property in build.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder oktaBaseUrl(String oktaBaseUrl) {
      if (oktaBaseUrl == null) {
        throw new NullPointerException("Null oktaBaseUrl");
      }
      this.oktaBaseUrl = oktaBaseUrl;
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder callbackUrl(String callbackUrl) {
      if (callbackUrl == null) {
        throw new NullPointerException("Null callbackUrl");
      }
      this.callbackUrl = callbackUrl;
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder clientId(String clientId) {
      if (clientId == null) {
        throw new NullPointerException("Null clientId");
      }
      this.clientId = clientId;
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder clientSecret(EncryptedValue clientSecret) {
      if (clientSecret == null) {
        throw new NullPointerException("Null clientSecret");
      }
      this.clientSecret = clientSecret;
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder tokenVerifierConnectTimeout(Duration tokenVerifierConnectTimeout) {
      if (tokenVerifierConnectTimeout == null) {
        throw new NullPointerException("Null tokenVerifierConnectTimeout");
      }
      this.tokenVerifierConnectTimeout = tokenVerifierConnectTimeout;
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig.Builder oktaExternalIdpId(@Nullable String oktaExternalIdpId) {
      // Unlike the required setters, null is accepted and stored as Optional.empty().
      this.oktaExternalIdpId = Optional.ofNullable(oktaExternalIdpId);
      return this;
    }
    @Override
    public OktaAuthServiceBackendConfig build() {
      // All six required fields must be non-null; the optional id is not checked because it can't
      // be null here.
      if (this.type != null
          && this.oktaBaseUrl != null
          && this.callbackUrl != null
          && this.clientId != null
          && this.clientSecret != null
          && this.tokenVerifierConnectTimeout != null) {
        return new AutoValue_OktaAuthServiceBackendConfig(
            this.type,
            this.oktaBaseUrl,
            this.callbackUrl,
            this.clientId,
            this.clientSecret,
            this.tokenVerifierConnectTimeout,
            this.oktaExternalIdpId);
      }
      // Builds one message listing every missing field, each preceded by a space; for example a
      // builder missing clientId and clientSecret throws "Missing required properties: clientId
      // clientSecret".
      StringBuilder missing = new StringBuilder();
      if (this.type == null) {
        missing.append(" type");
      }
      if (this.oktaBaseUrl == null) {
        missing.append(" oktaBaseUrl");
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
  }

}
