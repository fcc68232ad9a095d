// Stand-in for the host server's "too many jobs of this kind running" error.
package org.graylog2.system.jobs;

public class SystemJobConcurrencyException extends Exception {
    public SystemJobConcurrencyException(String message) {
        super(message);
    }
}
