// Stand-in for the host scheduler's cron schedule (Quartz cron syntax, optional timezone).
package org.zennoren.scheduler.schedule;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Optional;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.zennoren.scheduler.JobSchedule;

@JsonTypeName(CronJobSchedule.TYPE_NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public record CronJobSchedule(@JsonProperty("cron_expression") String cronExpression,
                              @JsonProperty("timezone") @Nullable String timezoneId) implements JobSchedule {
    public static final String TYPE_NAME = "cron";
    private static final CronParser PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

    @JsonCreator
    public CronJobSchedule {
        PARSER.parse(cronExpression).validate();
    }

    @Override
    @JsonProperty("type")
    public String type() {
        return TYPE_NAME;
    }

    public Optional<String> timezone() {
        return Optional.ofNullable(timezoneId);
    }

    @Override
    public Optional<DateTime> calculateNextTime(DateTime previousExecutionTime, DateTime lastNextTime) {
        final ZoneId zone = ZoneId.of(timezoneId == null ? "UTC" : timezoneId);
        return ExecutionTime.forCron(PARSER.parse(cronExpression))
                .nextExecution(Instant.ofEpochMilli(lastNextTime.getMillis()).atZone(zone))
                .map(next -> new DateTime(next.toInstant().toEpochMilli(), DateTimeZone.UTC));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String cronExpression;
        private String timezone;

        public Builder cronExpression(String cronExpression) {
            this.cronExpression = cronExpression;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public CronJobSchedule build() {
            return new CronJobSchedule(cronExpression, timezone);
        }
    }
}
