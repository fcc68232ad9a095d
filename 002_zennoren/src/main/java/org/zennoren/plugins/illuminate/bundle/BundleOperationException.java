package org.zennoren.plugins.illuminate.bundle;

/** A bundle operation was refused or failed. */
public class BundleOperationException extends RuntimeException {
    public BundleOperationException(String message) {
        super(message);
    }

    public BundleOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
