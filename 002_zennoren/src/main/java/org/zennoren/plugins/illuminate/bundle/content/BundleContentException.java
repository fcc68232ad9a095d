package org.zennoren.plugins.illuminate.bundle.content;

/** A bundle file is absent or unreadable. */
public class BundleContentException extends RuntimeException {
    public BundleContentException(String message) {
        super(message);
    }

    public BundleContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
