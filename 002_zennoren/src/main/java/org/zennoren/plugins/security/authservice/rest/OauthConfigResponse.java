/*
 * Abstract shape of the OAuth configuration sent to clients: type, title, client id and four URLs,
 * of which only the logout URL is optional. Each accessor and builder setter is bound to the same
 * snake_case JSON name through the constants below. Instances come only from builder() or
 * create(), both of which go through the implementation's Builder and its null checks.
 */
package org.zennoren.plugins.security.authservice.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Optional;

import javax.annotation.Nullable;

public abstract class OauthConfigResponse {

  public static final String OAUTH_TYPE = "oauth_type";
  public static final String OAUTH_TITLE = "oauth_title";
  public static final String OAUTH_BASE_URL = "oauth_base_url";
  public static final String OAUTH_AUTH_URL = "oauth_auth_url";
  /**
   * These two names are private because only this class uses them. The other names are public so
   * that other code can refer to the same JSON keys.
   */
  private static final String OAUTH_CALLBACK_URL = "oauth_callback_url";
  private static final String OAUTH_LOGOUT_URL = "oauth_logout_url";
  public static final String OAUTH_CLIENT_ID = "oauth_client_id";

  @JsonProperty(OAUTH_TYPE)
  public abstract String oauthType();

  @JsonProperty(OAUTH_TITLE)
  public abstract String oauthTitle();

  @JsonProperty(OAUTH_BASE_URL)
  public abstract URI oauthBaseUrl();

  @JsonProperty(OAUTH_CALLBACK_URL)
  public abstract URI oauthCallbackUrl();

  @JsonProperty(OAUTH_AUTH_URL)
  public abstract URI oauthAuthUrl();

  @JsonProperty(OAUTH_LOGOUT_URL)
  public abstract Optional<URI> oauthLogoutUrl();

  @JsonProperty(OAUTH_CLIENT_ID)
  public abstract String oauthClientId();

  /**
   * Never sets a logout URL, so the result always has oauthLogoutUrl() empty. Passing null for any
   * argument throws NullPointerException from the matching setter.
   */
  public static OauthConfigResponse create(String oauthType, String oauthTitle, URI oauthBaseUrl, URI oauthCallbackUrl, URI oauthAuthUrl, String oauthClientId) {
    return builder()
            .oauthType(oauthType)
            .oauthTitle(oauthTitle)
            .oauthBaseUrl(oauthBaseUrl)
            .oauthCallbackUrl(oauthCallbackUrl)
            .oauthAuthUrl(oauthAuthUrl)
            .oauthClientId(oauthClientId)
            .build();
  }

  /**
   * Every call returns a new, empty builder. Builders are not shared.
   */
  public static Builder builder() { return new AutoValue_OauthConfigResponse.Builder(); }

  public static abstract class Builder {

    /**
     * These annotations use the same keys as the accessors, so a property is named the same way
     * when read or written.
     */
    @JsonProperty(OAUTH_TYPE)
    public abstract Builder oauthType(String oauthType);

    @JsonProperty(OAUTH_TITLE)
    public abstract Builder oauthTitle(String oauthTitle);

    @JsonProperty(OAUTH_BASE_URL)
    public abstract Builder oauthBaseUrl(URI oauthBaseUrl);

    @JsonProperty(OAUTH_CALLBACK_URL)
    public abstract Builder oauthCallbackUrl(URI oauthCallbackUrl);

    @JsonProperty(OAUTH_AUTH_URL)
    public abstract Builder oauthAuthUrl(URI oauthAuthUrl);

    @JsonProperty(OAUTH_LOGOUT_URL)
    public abstract Builder oauthLogoutUrl(@Nullable URI oauthLogoutUrl);

    @JsonProperty(OAUTH_CLIENT_ID)
    public abstract Builder oauthClientId(String oauthClientId);

    public abstract OauthConfigResponse build();
  }

}
