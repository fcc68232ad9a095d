package org.zennoren.plugins.securityapp.sigma.query;

/**
 * Thrown when a Sigma detection cannot be turned into a search query string.
 */
public class SigmaQueryCreationException extends Exception {
    public SigmaQueryCreationException(String message) {
        super(message);
    }
}
