package org.zennoren.plugins.illuminate.lookup;

/** A lookup entity of the bundle already exists under the same name. */
public class DuplicateEntityException extends Exception {
    public DuplicateEntityException(String message) {
        super(message);
    }
}
