package org.zennoren.plugins.auditlog.formatter;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the audit-log formatter how to describe events about one kind of object: the attributes to
 * read from an event (JSON paths such as "$.request_entity.title") and, per action, a message
 * template that refers to them as ${name}.
 */
public class FormatDescriptor {
    private final String urn;
    private final Map<String, List<String>> attributes;
    private final Map<String, String> actions;

    private FormatDescriptor(String urn, Map<String, List<String>> attributes, Map<String, String> actions) {
        this.urn = urn;
        this.attributes = ImmutableMap.copyOf(attributes);
        this.actions = ImmutableMap.copyOf(actions);
    }

    public static Builder buildObject(String urn) {
        return new Builder(urn);
    }

    public String urn() {
        return urn;
    }

    /** Attribute name to its JSON paths; the first path present in an event gives the value. */
    public Map<String, List<String>> attributes() {
        return attributes;
    }

    /** Action (e.g. "create") to message template. */
    public Map<String, String> actions() {
        return actions;
    }

    public static class Builder {
        private final String urn;
        private final Map<String, List<String>> attributes = new LinkedHashMap<>();
        private final Map<String, String> actions = new LinkedHashMap<>();

        private Builder(String urn) {
            this.urn = urn;
        }

        public Builder addAttribute(String name, String... jsonPaths) {
            attributes.put(name, List.of(jsonPaths));
            return this;
        }

        public Builder addAction(String action, String template) {
            actions.put(action, template);
            return this;
        }

        public FormatDescriptor build() {
            return new FormatDescriptor(urn, attributes, actions);
        }
    }
}
