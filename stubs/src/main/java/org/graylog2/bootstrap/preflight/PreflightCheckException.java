// Stand-in for the host server's failed start-up check.
package org.graylog2.bootstrap.preflight;

public class PreflightCheckException extends RuntimeException {
    public PreflightCheckException(String message) {
        super(message);
    }

    public PreflightCheckException(String message, Throwable cause) {
        super(message, cause);
    }
}
