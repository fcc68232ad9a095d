/*
 * Concrete immutable ConfigResponse, together with the Builder that creates it. The Builder
 * gathers three required values and an optional external IdP id. build() checks that the required
 * values are present and passes all four to the private constructor, so the Builder that
 * ConfigResponse.builder() returns is the only way to get an instance. Accessor JSON names match
 * the constants in ConfigResponse, and equals and hashCode compare all four fields.
 */
package org.zennoren.plugins.cloud.auth.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

 final class AutoValue_ConfigResponse extends ConfigResponse {

  private final URI oktaBaseUrl;
  private final URI oktaOrgUrl;
  private final String oauthClientId;
  private final Optional<String> oktaExternalIdpId;

  /**
   * The constructor does no null checks of its own; it relies on build() having already verified
   * the required fields.
   */
  private AutoValue_ConfigResponse(
      URI oktaBaseUrl,
      URI oktaOrgUrl,
      String oauthClientId,
      Optional<String> oktaExternalIdpId) {
    this.oktaBaseUrl = oktaBaseUrl;
    this.oktaOrgUrl = oktaOrgUrl;
    this.oauthClientId = oauthClientId;
    this.oktaExternalIdpId = oktaExternalIdpId;
  }

  @Override
  @JsonProperty("base_url")
  public URI oktaBaseUrl() {
    return oktaBaseUrl;
  }

  @Override
  @JsonProperty("okta_org_url")
  public URI oktaOrgUrl() {
    return oktaOrgUrl;
  }

  @Override
  @JsonProperty("oauth_client_id")
  public String oauthClientId() {
    return oauthClientId;
  }

  @Override
  @JsonProperty("okta_external_idp_id")
  public Optional<String> oktaExternalIdpId() {
    return oktaExternalIdpId;
  }

  @Override
  public String toString() {
    return "ConfigResponse{"
        + "oktaBaseUrl=" + oktaBaseUrl + ", "
        + "oktaOrgUrl=" + oktaOrgUrl + ", "
        + "oauthClientId=" + oauthClientId + ", "
        + "oktaExternalIdpId=" + oktaExternalIdpId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality is checked against any ConfigResponse, not only this class, and it includes the
    // Optional, so an empty IdP id never equals a present one.
    if (o instanceof ConfigResponse) {
      ConfigResponse that = (ConfigResponse) o;
      return this.oktaBaseUrl.equals(that.oktaBaseUrl())
           && this.oktaOrgUrl.equals(that.oktaOrgUrl())
           && this.oauthClientId.equals(that.oauthClientId())
           && this.oktaExternalIdpId.equals(that.oktaExternalIdpId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash multiplies by 1000003 and XORs in each field's hash in declaration order, and int
    // overflow wraps silently.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= oktaBaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= oktaOrgUrl.hashCode();
    h$ *= 1000003;
    h$ ^= oauthClientId.hashCode();
    h$ *= 1000003;
    h$ ^= oktaExternalIdpId.hashCode();
    return h$;
  }

  static final class Builder extends ConfigResponse.Builder {
    private URI oktaBaseUrl;
    private URI oktaOrgUrl;
    private String oauthClientId;
    /**
     * Starting as empty means a builder that never sets the external id still produces a non-null
     * Optional.
     */
    private Optional<String> oktaExternalIdpId = Optional.empty();
    Builder() {
    }
    @Override
    public ConfigResponse.Builder oktaBaseUrl(URI oktaBaseUrl) {
      // Setters reject null immediately, so a missing configuration value fails at the call that
      // passes it rather than later in build().
      if (oktaBaseUrl == null) {
        throw new NullPointerException("Null oktaBaseUrl");
      }
      this.oktaBaseUrl = oktaBaseUrl;
      return this;
    }
    @Override
    public ConfigResponse.Builder oktaOrgUrl(URI oktaOrgUrl) {
      if (oktaOrgUrl == null) {
        throw new NullPointerException("Null oktaOrgUrl");
      }
      this.oktaOrgUrl = oktaOrgUrl;
      return this;
    }
    @Override
    public ConfigResponse.Builder oauthClientId(String oauthClientId) {
      if (oauthClientId == null) {
        throw new NullPointerException("Null oauthClientId");
      }
      this.oauthClientId = oauthClientId;
      return this;
    }
    @Override
    public ConfigResponse.Builder oktaExternalIdpId(@Nullable String oktaExternalIdpId) {
      // A null argument gives Optional.empty. Calling the setter again overwrites any earlier
      // value.
      this.oktaExternalIdpId = Optional.ofNullable(oktaExternalIdpId);
      return this;
    }
    @Override
    public ConfigResponse build() {
      // All missing required properties are collected into one message. For example, with only
      // oktaBaseUrl set, the message reads "Missing required properties: oktaOrgUrl
      // oauthClientId".
      if (oktaBaseUrl == null
          || oktaOrgUrl == null
          || oauthClientId == null) {
        StringBuilder missing = new StringBuilder();
        if (oktaBaseUrl == null) {
          missing.append(" oktaBaseUrl");
        }
        if (oktaOrgUrl == null) {
          missing.append(" oktaOrgUrl");
        }
        if (oauthClientId == null) {
          missing.append(" oauthClientId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder is not reset, so calling build() twice gives two separate but equal instances.
      return new AutoValue_ConfigResponse(
          this.oktaBaseUrl,
          this.oktaOrgUrl,
          this.oauthClientId,
          this.oktaExternalIdpId);
    }
  }

}
