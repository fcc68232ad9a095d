/*
 * The concrete class returned by OauthSessionResponse.create. It only passes the four values up to
 * its parent, and idToken may be null.
 */
package org.zennoren.plugins.security.authservice.rest;

import java.util.Date;

import javax.annotation.Nullable;

final class AutoValue_OauthSessionResponse extends $AutoValue_OauthSessionResponse {
  AutoValue_OauthSessionResponse(Date validUntil, String sessionId, String username, @Nullable String idToken) {
    super(validUntil, sessionId, username, idToken);
  }
}
