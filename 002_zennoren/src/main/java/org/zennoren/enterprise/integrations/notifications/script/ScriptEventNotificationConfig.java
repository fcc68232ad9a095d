/*
 * Jackson builds instances through Builder.create(), the @JsonCreator, which presets the type
 * name, empty arguments and no standard input, so JSON that lacks those keys still gets those
 * values. TYPE_NAME ties the JSON "type" id to this class and to its content pack form,
 * ScriptEventNotificationConfigEntity. ScriptInvoker reads all four settings when it runs the
 * script.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.zennoren.events.notifications.EventNotificationConfig;

/**
 * Settings of a script notification: the script, its arguments (split on whitespace), whether the
 * event and its backlog are written to its standard input, and its timeout in milliseconds.
 */
@JsonTypeName(ScriptEventNotificationConfig.TYPE_NAME)
@JsonDeserialize(builder = ScriptEventNotificationConfig.Builder.class)
public abstract class ScriptEventNotificationConfig implements EventNotificationConfig {
    /**
     * Used as the JSON type id by both this class and ScriptEventNotificationConfigEntity, so the
     * two forms share one id.
     */
    public static final String TYPE_NAME = "script-notification-v1";

    @JsonProperty("script_path")
    public abstract String scriptPath();

    @JsonProperty("script_args")
    public abstract String scriptArgs();

    @JsonProperty("script_send_stdin")
    public abstract boolean scriptSendStdin();

    /**
     * Kept as text: ScriptInvoker trims and parses it as a long number of milliseconds when the
     * script runs, so a value like "5s" is accepted here and rejected only then, with a
     * ConfigurationException.
     */
    @JsonProperty("script_timeout")
    public abstract String scriptTimeout();

    public static Builder builder() {
        return Builder.create();
    }

    public abstract static class Builder implements EventNotificationConfig.Builder<Builder> {
        @JsonCreator
        public static Builder create() {
            // Only type, arguments and stdin get defaults; the script path and timeout come from
            // JSON or the caller, and the builder itself presets nothing for them.
            return new AutoValue_ScriptEventNotificationConfig.Builder().type(TYPE_NAME).scriptArgs("").scriptSendStdin(false);
        }

        @JsonProperty("script_path")
        public abstract Builder scriptPath(String scriptPath);

        @JsonProperty("script_args")
        public abstract Builder scriptArgs(String scriptArgs);

        @JsonProperty("script_send_stdin")
        public abstract Builder scriptSendStdin(boolean scriptSendStdin);

        @JsonProperty("script_timeout")
        public abstract Builder scriptTimeout(String scriptTimeout);

        public abstract ScriptEventNotificationConfig build();
    }
}
