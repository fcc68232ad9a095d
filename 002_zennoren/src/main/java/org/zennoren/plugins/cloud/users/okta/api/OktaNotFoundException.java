package org.zennoren.plugins.cloud.users.okta.api;

/** The Okta users API does not know the user (HTTP 404). */
public class OktaNotFoundException extends OktaException {
    public OktaNotFoundException(String message) {
        super(message);
    }
}
