/*
 * Holds the same four script settings as ScriptEventNotificationConfig, but each as a
 * ValueReference rather than a plain value, under the same JSON type id. Jackson creates it
 * through Builder.create(), which presets only the type. toBuilder() copies an existing instance
 * into a builder so single fields can be replaced without rebuilding the rest.
 */
package org.zennoren.enterprise.integrations.notifications.script;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

/** Content pack form of the script notification settings. */
@AutoValue
@JsonTypeName(ScriptEventNotificationConfig.TYPE_NAME)
@JsonDeserialize(builder = ScriptEventNotificationConfigEntity.Builder.class)
public abstract class ScriptEventNotificationConfigEntity {
    @JsonProperty("type")
    public abstract String type();

    @JsonProperty("script_path")
    public abstract ValueReference scriptPath();

    @JsonProperty("script_args")
    public abstract ValueReference scriptArgs();

    /**
     * Even the boolean stdin flag is held as a ValueReference, so it carries no false default
     * here.
     */
    @JsonProperty("script_send_stdin")
    public abstract ValueReference scriptSendStdin();

    @JsonProperty("script_timeout")
    public abstract ValueReference scriptTimeout();

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Returns a builder preloaded with all five values of this instance.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            // Unlike the plain config builder, no default is set for arguments or stdin; only the
            // type id is preset.
            return new AutoValue_ScriptEventNotificationConfigEntity.Builder().type(ScriptEventNotificationConfig.TYPE_NAME);
        }

        @JsonProperty("type")
        public abstract Builder type(String type);

        @JsonProperty("script_path")
        public abstract Builder scriptPath(ValueReference scriptPath);

        @JsonProperty("script_args")
        public abstract Builder scriptArgs(ValueReference scriptArgs);

        @JsonProperty("script_send_stdin")
        public abstract Builder scriptSendStdin(ValueReference scriptSendStdin);

        @JsonProperty("script_timeout")
        public abstract Builder scriptTimeout(ValueReference scriptTimeout);

        public abstract ScriptEventNotificationConfigEntity build();
    }
}
