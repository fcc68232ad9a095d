/*
 * Checked exception that carries only a message, with no cause attached.
 */
package org.zennoren.plugins.archive.job;

public class AlreadyLockedException extends Exception {
    public AlreadyLockedException(String message) {
        super(message);
    }
}
