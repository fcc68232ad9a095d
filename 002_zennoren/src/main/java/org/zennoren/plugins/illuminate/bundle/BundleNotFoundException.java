package org.zennoren.plugins.illuminate.bundle;

/** No bundle with the requested version exists. */
public class BundleNotFoundException extends Exception {
    public BundleNotFoundException(String message) {
        super(message);
    }
}
