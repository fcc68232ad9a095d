/*
 * Fills ${name} variables in an archive output path with the archive id and the parts of the
 * creation date, taken after converting it to UTC. A Guice assisted factory creates one instance
 * per archive, and the value map is fixed at construction. isValid and getInvalidVariables let a
 * caller check a template before format, which throws on the first unknown name.
 */
package org.zennoren.plugins.archive.backends;

import com.google.inject.assistedinject.Assisted;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * An archive output path template. Variables are written as ${name}: archive-id and the archive
 * creation date parts year, month, day, hour, minute and second (UTC, zero-padded). Example:
 * "/archives/${year}/${month}" gives "/archives/2024/03".
 */
public class OutputTemplate {
    /**
     * Captures everything between ${ and the next }, so ${} yields an empty name, which has no
     * value.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)}");

    public interface Factory {
        OutputTemplate create(@Assisted("archiveId") String archiveId, DateTime creationDate);
    }

    private final Map<String, String> values;

    @Inject
    public OutputTemplate(@Assisted("archiveId") String archiveId, @Assisted DateTime creationDate) {
        // For example, 23:30 at UTC+02 becomes 21:30 UTC, so hour is "21"; near midnight the UTC
        // day can differ from the local one.
        final DateTime date = creationDate.withZone(DateTimeZone.UTC);
        this.values = Map.of(
                "archive-id", archiveId,
                "year", String.format(Locale.ROOT, "%04d", date.getYear()),
                "month", String.format(Locale.ROOT, "%02d", date.getMonthOfYear()),
                "day", String.format(Locale.ROOT, "%02d", date.getDayOfMonth()),
                "hour", String.format(Locale.ROOT, "%02d", date.getHourOfDay()),
                "minute", String.format(Locale.ROOT, "%02d", date.getMinuteOfHour()),
                "second", String.format(Locale.ROOT, "%02d", date.getSecondOfMinute()));
    }

    public boolean isValid(String template) {
        return getInvalidVariables(template).isEmpty();
    }

    /** The variable names in the template that have no value. */
    public Set<String> getInvalidVariables(String template) {
        // The linked set keeps names in order of first appearance and drops repeats; for example
        // "${a}/${year}/${a}" gives [a].
        final Set<String> invalid = new LinkedHashSet<>();
        final Matcher matcher = VARIABLE.matcher(template);
        while (matcher.find()) {
            if (!values.containsKey(matcher.group(1))) {
                invalid.add(matcher.group(1));
            }
        }
        return invalid;
    }

    public String format(String template) {
        final Matcher matcher = VARIABLE.matcher(template);
        final StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            final String value = values.get(matcher.group(1));
            if (value == null) {
                throw new IllegalArgumentException("Invalid path variable: " + matcher.group(1));
            }
            // quoteReplacement stops a $ or \ inside a value, such as an archive id, from being
            // read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        // Appends the text after the last variable, so a template with no variables comes back
        // unchanged.
        matcher.appendTail(result);
        return result.toString();
    }
}
