/*
 * Final Okta session value type; hands validity, session id, username and id token to its parent
 * unchanged.
 */
package org.zennoren.plugins.cloud.auth.rest;

import java.util.Date;

final class AutoValue_OktaSessionResponse extends $AutoValue_OktaSessionResponse {
  AutoValue_OktaSessionResponse(Date validUntil, String sessionId, String username, String idToken) {
    super(validUntil, sessionId, username, idToken);
  }
}
