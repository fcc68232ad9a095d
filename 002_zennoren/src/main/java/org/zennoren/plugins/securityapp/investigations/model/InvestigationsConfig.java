/*
 * Immutable settings value that Jackson reads through its builder. create presets notifications to
 * false, so a stored config without that key is read with notifications off, and so is getDefault.
 * The two id fields stay null unless they are set.
 */
package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/**
 * Cluster-wide investigation settings: assignment e-mails on or off, default priority and status.
 */
@AutoValue
@JsonDeserialize(builder = InvestigationsConfig.Builder.class)
public abstract class InvestigationsConfig {
    @JsonProperty("enable_assignment_notifications")
    public abstract boolean enableAssignmentNotifications();

    /**
     * Nullable, so leaving the default priority unset is a valid state. The same holds for the
     * default status below.
     */
    @Nullable
    @JsonProperty("default_priority_id")
    public abstract String defaultPriorityId();

    @Nullable
    @JsonProperty("default_status_id")
    public abstract String defaultStatusId();

    /** Notifications off, no defaults. */
    public static InvestigationsConfig getDefault() {
        // Only the preset flag is set, and the nullable ids stay null, so build() succeeds.
        return Builder.create().build();
    }

    /**
     * Copies all three settings, so one setting can be changed while the others are kept.
     */
    public abstract Builder toBuilder();

    @AutoValue.Builder
    public abstract static class Builder {
        @JsonCreator
        public static Builder create() {
            return new AutoValue_InvestigationsConfig.Builder().enableAssignmentNotifications(false);
        }

        @JsonProperty("enable_assignment_notifications")
        public abstract Builder enableAssignmentNotifications(boolean enable);

        @JsonProperty("default_priority_id")
        public abstract Builder defaultPriorityId(String id);

        @JsonProperty("default_status_id")
        public abstract Builder defaultStatusId(String id);

        public abstract InvestigationsConfig build();
    }
}
