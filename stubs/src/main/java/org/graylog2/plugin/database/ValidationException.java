// Stand-in for the host server's validation failure of a stored object.
package org.graylog2.plugin.database;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
