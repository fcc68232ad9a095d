/*
 * Immutable delivery settings of a report, read from JSON through its builder. Jackson starts from
 * Builder.create, which presets an inactive delivery and three empty lists. It then calls the
 * setters named by the JSON keys present, so omitted keys keep those defaults and unknown keys are
 * skipped. Subject and body stay null when absent.
 */
package org.zennoren.plugins.report.rest.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * When and to whom a report is sent.
 */
@AutoValue
@JsonDeserialize(builder = ReportDelivery.Builder.class)
public abstract class ReportDelivery {
    /**
     * The scheduler migrations split reports on this flag: set gets scheduler entries
     * synchronized, unset gets them removed.
     */
    @JsonProperty(value = "active")
    public abstract boolean active();

    /**
     * The JSON key is "scheduling", not the accessor's name.
     */
    @JsonProperty(value = "scheduling")
    public abstract List<DeliveryConfiguration> deliveryConfiguration();

    @JsonProperty(value = "email_subject")
    @Nullable
    public abstract String emailSubject();

    @JsonProperty(value = "email_body")
    @Nullable
    public abstract String emailBody();

    /**
     * user_receivers and email_receivers are what an immediate send passes to the render job.
     */
    @JsonProperty(value = "user_receivers")
    public abstract List<String> userReceivers();

    @JsonProperty(value = "email_receivers")
    public abstract List<String> emailReceivers();

    /** Inactive, with no schedules and no receivers. */
    public static Builder builder() {
        return Builder.create();
    }

    public abstract Builder toBuilder();

    @AutoValue.Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {
        /**
         * Also the Jackson creator, so the defaults apply to deserialised instances as well as
         * code-built ones.
         */
        @JsonCreator
        public static Builder create() {
            return new AutoValue_ReportDelivery.Builder()
                    .active(false)
                    .deliveryConfiguration(Collections.emptyList())
                    .userReceivers(Collections.emptyList())
                    .emailReceivers(Collections.emptyList());
        }

        @JsonProperty("active")
        public abstract Builder active(boolean active);

        @JsonProperty("scheduling")
        public abstract Builder deliveryConfiguration(List<DeliveryConfiguration> deliveryConfiguration);

        @JsonProperty("email_subject")
        public abstract Builder emailSubject(@Nullable String emailSubject);

        @JsonProperty("email_body")
        public abstract Builder emailBody(@Nullable String emailBody);

        /**
         * A JSON null here makes AutoValue's non-null setter throw, while leaving the key out
         * keeps the empty list.
         */
        @JsonProperty("user_receivers")
        public abstract Builder userReceivers(List<String> userReceivers);

        @JsonProperty("email_receivers")
        public abstract Builder emailReceivers(List<String> emailReceivers);

        public abstract ReportDelivery build();
    }
}
