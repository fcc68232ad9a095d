// Stand-in for the host server's system activity entry: only the members this project calls.
package org.graylog2.shared.system.activities;

public record Activity(String message, Class<?> caller) {
}
