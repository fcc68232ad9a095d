/*
 * Immutable implementation of OauthConfigResponse that is filled only through its nested Builder.
 * The private constructor does no checks; the Builder guarantees that every required field is
 * non-null before it calls it. As a result, equals, hashCode and toString can use the fields
 * directly without null handling. The logout URL is the one optional value and is held as an
 * Optional, never as null.
 */
package org.zennoren.plugins.security.authservice.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

final class AutoValue_OauthConfigResponse extends OauthConfigResponse {

  private final String oauthType;

  private final String oauthTitle;

  private final URI oauthBaseUrl;

  private final URI oauthCallbackUrl;

  private final URI oauthAuthUrl;

  /**
   * Never null: the Builder starts it as Optional.empty() and wraps every value it is given with
   * Optional.ofNullable.
   */
  private final Optional<URI> oauthLogoutUrl;

  private final String oauthClientId;

  /**
   * Reached only from Builder.build(), which has already rejected nulls in the six required
   * fields.
   */
  private AutoValue_OauthConfigResponse(
      String oauthType,
      String oauthTitle,
      URI oauthBaseUrl,
      URI oauthCallbackUrl,
      URI oauthAuthUrl,
      Optional<URI> oauthLogoutUrl,
      String oauthClientId) {
    this.oauthType = oauthType;
    this.oauthTitle = oauthTitle;
    this.oauthBaseUrl = oauthBaseUrl;
    this.oauthCallbackUrl = oauthCallbackUrl;
    this.oauthAuthUrl = oauthAuthUrl;
    this.oauthLogoutUrl = oauthLogoutUrl;
    this.oauthClientId = oauthClientId;
  }

  @JsonProperty("oauth_type")
  @Override
  public String oauthType() {
    return oauthType;
  }

  @JsonProperty("oauth_title")
  @Override
  public String oauthTitle() {
    return oauthTitle;
  }

  @JsonProperty("oauth_base_url")
  @Override
  public URI oauthBaseUrl() {
    return oauthBaseUrl;
  }

  @JsonProperty("oauth_callback_url")
  @Override
  public URI oauthCallbackUrl() {
    return oauthCallbackUrl;
  }

  @JsonProperty("oauth_auth_url")
  @Override
  public URI oauthAuthUrl() {
    return oauthAuthUrl;
  }

  @JsonProperty("oauth_logout_url")
  @Override
  public Optional<URI> oauthLogoutUrl() {
    return oauthLogoutUrl;
  }

  @JsonProperty("oauth_client_id")
  @Override
  public String oauthClientId() {
    return oauthClientId;
  }

  @Override
  public String toString() {
    return "OauthConfigResponse{"
        + "oauthType=" + oauthType
        + ", oauthTitle=" + oauthTitle
        + ", oauthBaseUrl=" + oauthBaseUrl
        + ", oauthCallbackUrl=" + oauthCallbackUrl
        + ", oauthAuthUrl=" + oauthAuthUrl
        + ", oauthLogoutUrl=" + oauthLogoutUrl
        + ", oauthClientId=" + oauthClientId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OauthConfigResponse) {
      OauthConfigResponse that = (OauthConfigResponse) o;
      // Every field is known to be non-null, so plain equals calls are enough. oauthLogoutUrl is
      // compared as an Optional, so two empty logout URLs count as equal.
      return this.oauthType.equals(that.oauthType())
          && this.oauthTitle.equals(that.oauthTitle())
          && this.oauthBaseUrl.equals(that.oauthBaseUrl())
          && this.oauthCallbackUrl.equals(that.oauthCallbackUrl())
          && this.oauthAuthUrl.equals(that.oauthAuthUrl())
          && this.oauthLogoutUrl.equals(that.oauthLogoutUrl())
          && this.oauthClientId.equals(that.oauthClientId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= oauthType.hashCode();
    h$ *= 1000003;
    h$ ^= oauthTitle.hashCode();
    h$ *= 1000003;
    h$ ^= oauthBaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= oauthCallbackUrl.hashCode();
    h$ *= 1000003;
    h$ ^= oauthAuthUrl.hashCode();
    h$ *= 1000003;
    // Optional.hashCode is 0 when empty, so a missing logout URL still gives a stable hash.
    h$ ^= oauthLogoutUrl.hashCode();
    h$ *= 1000003;
    h$ ^= oauthClientId.hashCode();
    return h$;
  }

  /**
   * A mutable accumulator for the fields. Each setter returns the same builder, so calls can be
   * chained in any order before build().
   */
  static final class Builder extends OauthConfigResponse.Builder {
    private String oauthType;
    private String oauthTitle;
    private URI oauthBaseUrl;
    private URI oauthCallbackUrl;
    private URI oauthAuthUrl;
    private Optional<URI> oauthLogoutUrl = Optional.empty();
    private String oauthClientId;
    @Override
    public OauthConfigResponse.Builder oauthType(String oauthType) {
      // Setters fail at once on null, so a bad value is reported where it is passed, not later in
      // build().
      if (oauthType == null) {
        throw new NullPointerException("Null oauthType");
      }
      this.oauthType = oauthType;
      return this;
    }
    @Override
    public OauthConfigResponse.Builder oauthTitle(String oauthTitle) {
      if (oauthTitle == null) {
        throw new NullPointerException("Null oauthTitle");
      }
      this.oauthTitle = oauthTitle;
      return this;
    }
    @Override
    public OauthConfigResponse.Builder oauthBaseUrl(URI oauthBaseUrl) {
      if (oauthBaseUrl == null) {
        throw new NullPointerException("Null oauthBaseUrl");
      }
      this.oauthBaseUrl = oauthBaseUrl;
      return this;
    }
    @Override
    public OauthConfigResponse.Builder oauthCallbackUrl(URI oauthCallbackUrl) {
      if (oauthCallbackUrl == null) {
        throw new NullPointerException("Null oauthCallbackUrl");
      }
      this.oauthCallbackUrl = oauthCallbackUrl;
      return this;
    }
    @Override
    public OauthConfigResponse.Builder oauthAuthUrl(URI oauthAuthUrl) {
      if (oauthAuthUrl == null) {
        throw new NullPointerException("Null oauthAuthUrl");
      }
      this.oauthAuthUrl = oauthAuthUrl;
      return this;
    }
    @Override
    public OauthConfigResponse.Builder oauthLogoutUrl(@Nullable URI oauthLogoutUrl) {
      // Passing null resets the logout URL to empty, even if one was set earlier. Calling this
      // setter is therefore never required.
      this.oauthLogoutUrl = Optional.ofNullable(oauthLogoutUrl);
      return this;
    }
    @Override
    public OauthConfigResponse.Builder oauthClientId(String oauthClientId) {
      if (oauthClientId == null) {
        throw new NullPointerException("Null oauthClientId");
      }
      this.oauthClientId = oauthClientId;
      return this;
    }
    @Override
    public OauthConfigResponse build() {
      // A required field is still null only if its setter was never called, because the setters
      // themselves reject null.
      if (this.oauthType == null
          || this.oauthTitle == null
          || this.oauthBaseUrl == null
          || this.oauthCallbackUrl == null
          || this.oauthAuthUrl == null
          || this.oauthClientId == null) {
        // Names every missing field, not just the first. For example, if only oauthType and
        // oauthClientId were set, the message is "Missing required properties: oauthTitle
        // oauthBaseUrl oauthCallbackUrl oauthAuthUrl".
        StringBuilder missing = new StringBuilder();
        if (this.oauthType == null) {
          missing.append(" oauthType");
        }
        if (this.oauthTitle == null) {
          missing.append(" oauthTitle");
        }
        if (this.oauthBaseUrl == null) {
          missing.append(" oauthBaseUrl");
        }
        if (this.oauthCallbackUrl == null) {
          missing.append(" oauthCallbackUrl");
        }
        if (this.oauthAuthUrl == null) {
          missing.append(" oauthAuthUrl");
        }
        if (this.oauthClientId == null) {
          missing.append(" oauthClientId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder is not cleared afterwards. Calling build() again returns another object equal
      // to this one.
      return new AutoValue_OauthConfigResponse(
          this.oauthType,
          this.oauthTitle,
          this.oauthBaseUrl,
          this.oauthCallbackUrl,
          this.oauthAuthUrl,
          this.oauthLogoutUrl,
          this.oauthClientId);
    }
  }

}
