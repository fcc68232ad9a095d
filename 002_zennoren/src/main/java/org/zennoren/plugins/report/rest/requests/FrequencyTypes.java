package org.zennoren.plugins.report.rest.requests;

import com.cronutils.model.Cron;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.parser.CronParser;

import java.util.Locale;

/**
 * How often a report is delivered. Each turns its frequency configuration into a Quartz cron
 * expression: time "HH:mm" (default 00:00), day of week as a name ("monday"), day of month as a number.
 */
public enum FrequencyTypes {
    HOURLY, DAILY, WEEKLY, MONTHLY;

    private static final CronParser PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

    public Cron toCron(ReportFrequencyConfiguration configuration) {
        final String[] time = (configuration.time() == null ? "00:00" : configuration.time()).split(":");
        final int hour = Integer.parseInt(time[0].trim());
        final int minute = Integer.parseInt(time[1].trim());
        final String expression = switch (this) {
            case HOURLY -> "0 0 * ? * *";
            case DAILY -> String.format(Locale.ROOT, "0 %d %d ? * *", minute, hour);
            case WEEKLY -> String.format(Locale.ROOT, "0 %d %d ? * %s", minute, hour,
                    configuration.dayOfWeek().trim().substring(0, 3).toUpperCase(Locale.ROOT));
            case MONTHLY -> String.format(Locale.ROOT, "0 %d %d %s * ?", minute, hour, configuration.dayOfMonth().trim());
        };
        return PARSER.parse(expression);
    }
}
