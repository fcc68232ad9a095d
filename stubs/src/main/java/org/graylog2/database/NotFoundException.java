// Stand-in for the host server's "entity not found" exception: only the members this project calls.
package org.graylog2.database;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}
