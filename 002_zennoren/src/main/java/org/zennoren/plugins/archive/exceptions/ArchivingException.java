/*
 * Checked exception for a failed archive job, carrying a message, a cause, or both.
 */
package org.zennoren.plugins.archive.exceptions;

/**
 * Creating, restoring or reading an archive failed.
 */
public class ArchivingException extends Exception {
    public ArchivingException(String message) {
        super(message);
    }

    public ArchivingException(Throwable cause) {
        super(cause);
    }

    public ArchivingException(String message, Throwable cause) {
        super(message, cause);
    }
}
