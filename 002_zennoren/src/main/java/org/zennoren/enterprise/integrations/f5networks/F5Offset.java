/*
 * Records, under a type() key, one nullable timestamp per BIG-IP system log (the eleven logs gtm
 * through webui), each serialized under its own snake_case JSON name. Instances come only from
 * builder(), whose builder sets no defaults, so an unset log time stays null. A null time marks a
 * log with no stored position yet.
 */
package org.zennoren.enterprise.integrations.f5networks;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/** Per F5 log type, the time of the last log read: the input resumes each log type there. */
public abstract class F5Offset {
    /**
     * Serialized under the accessor's own name, "type".
     */
    @JsonProperty
    public abstract String type();

    @JsonProperty("gtm_time")
    @Nullable
    public abstract DateTime gtmTime();

    @JsonProperty("ltm_time")
    @Nullable
    public abstract DateTime ltmTime();

    @JsonProperty("daemon_time")
    @Nullable
    public abstract DateTime daemonTime();

    @JsonProperty("kernel_time")
    @Nullable
    public abstract DateTime kernelTime();

    @JsonProperty("mail_time")
    @Nullable
    public abstract DateTime mailTime();

    /**
     * Its JSON key is "message_time", singular, unlike the accessor and the MESSAGES log type;
     * JSON written under that key is read back only under that key.
     */
    @JsonProperty("message_time")
    @Nullable
    public abstract DateTime messagesTime();

    @JsonProperty("security_time")
    @Nullable
    public abstract DateTime securityTime();

    @JsonProperty("tmm_time")
    @Nullable
    public abstract DateTime tmmTime();

    @JsonProperty("user_time")
    @Nullable
    public abstract DateTime userTime();

    @JsonProperty("audit_time")
    @Nullable
    public abstract DateTime auditTime();

    @JsonProperty("webui_time")
    @Nullable
    public abstract DateTime webuiTime();

    /**
     * Returns an empty builder; no field is preset.
     */
    public static Builder builder() {
        return new AutoValue_F5Offset.Builder();
    }

    public abstract static class Builder {
        public abstract Builder type(String type);

        public abstract Builder gtmTime(@Nullable DateTime gtmTime);

        public abstract Builder ltmTime(@Nullable DateTime ltmTime);

        public abstract Builder daemonTime(@Nullable DateTime daemonTime);

        public abstract Builder kernelTime(@Nullable DateTime kernelTime);

        public abstract Builder mailTime(@Nullable DateTime mailTime);

        public abstract Builder messagesTime(@Nullable DateTime messagesTime);

        public abstract Builder securityTime(@Nullable DateTime securityTime);

        public abstract Builder tmmTime(@Nullable DateTime tmmTime);

        public abstract Builder userTime(@Nullable DateTime userTime);

        public abstract Builder auditTime(@Nullable DateTime auditTime);

        public abstract Builder webuiTime(@Nullable DateTime webuiTime);

        public abstract F5Offset build();
    }
}
