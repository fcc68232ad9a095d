package org.zennoren.plugins.cloud.users.okta.api;

/** A failed call of the Okta users API. */
public class OktaException extends Exception {
    public OktaException(String message) {
        super(message);
    }

    public OktaException(String message, Throwable cause) {
        super(message, cause);
    }
}
