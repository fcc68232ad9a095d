// Stand-in for the host server's licence status entry of the telemetry payload.
package org.graylog2.telemetry.enterprise;

import java.time.ZonedDateTime;

public record TelemetryLicenseStatus(String subject, ZonedDateTime expirationDate, boolean expired, boolean valid,
                                     boolean violated, long trafficLimit) {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String subject;
        private ZonedDateTime expirationDate;
        private boolean expired;
        private boolean valid;
        private boolean violated;
        private long trafficLimit;

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder expirationDate(ZonedDateTime expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public Builder expired(boolean expired) {
            this.expired = expired;
            return this;
        }

        public Builder valid(boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder violated(boolean violated) {
            this.violated = violated;
            return this;
        }

        public Builder trafficLimit(long trafficLimit) {
            this.trafficLimit = trafficLimit;
            return this;
        }

        /**
         * Builds without any check, so an unset field stays null, false or 0, whereas the host's
         * builder rejects a required property that was never set.
         */
        public TelemetryLicenseStatus build() {
            return new TelemetryLicenseStatus(subject, expirationDate, expired, valid, violated, trafficLimit);
        }
    }
}
