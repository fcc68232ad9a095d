package org.zennoren.plugins.illuminate.bundle;

/** The bundle is enabled and cannot be removed. */
public class BundleEnabledException extends Exception {
    public BundleEnabledException(String message) {
        super(message);
    }
}
