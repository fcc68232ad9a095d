// Stand-in for the host server's static helpers: only the members this project calls.
package org.graylog2.plugin;

import java.util.UUID;

public final class Tools {
    public static final org.joda.time.format.DateTimeFormatter ES_DATE_FORMAT_FORMATTER =
            org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS").withZoneUTC();
    private Tools() {
    }

    public static org.joda.time.DateTime nowUTC() {
        return org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC);
    }

    public static String generateServerId() {
        return UUID.randomUUID().toString();
    }
}
