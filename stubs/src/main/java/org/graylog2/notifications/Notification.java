// Stand-in for the host server's system notification: only the members this project calls.
package org.graylog2.notifications;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Notification {
    public enum Type { GENERIC, ARCHIVING_SUMMARY }

    public enum Severity { URGENT, NORMAL }

    private final Map<String, Object> details = new HashMap<>();
    private DateTime timestamp = DateTime.now(DateTimeZone.UTC);
    private String node;
    private Type type;
    private Severity severity;

    public Notification addTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Notification addNode(String node) {
        this.node = node;
        return this;
    }

    public Notification addType(Type type) {
        this.type = type;
        return this;
    }

    public Notification addSeverity(Severity severity) {
        this.severity = severity;
        return this;
    }

    public Notification addDetail(String key, Object value) {
        details.put(key, value);
        return this;
    }

    public String getNode() {
        return node;
    }

    public Type getType() {
        return type;
    }

    public Severity getSeverity() {
        return severity;
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }
}
