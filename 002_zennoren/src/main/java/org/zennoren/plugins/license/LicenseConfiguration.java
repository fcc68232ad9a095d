package org.zennoren.plugins.license;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.converters.URLConverter;
import com.github.joschi.jadconfig.jodatime.converters.DurationConverter;
import com.github.joschi.jadconfig.jodatime.converters.PeriodConverter;

import java.net.MalformedURLException;
import java.net.URL;

import org.graylog2.plugin.PluginConfigBean;
import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Settings of the license report: where reports are posted, how long after the start the first
 * one goes out, and how often they follow. The default address is this machine's license report
 * server stand-in.
 */
public class LicenseConfiguration implements PluginConfigBean {
    @Parameter(value = "license_reporter_url", converter = URLConverter.class)
    private URL reporterUrl = url("http://127.0.0.1:9951/api/v1/report");

    @Parameter(value = "license_reporter_delay", converter = DurationConverter.class)
    private Duration reporterDelay = Duration.standardMinutes(5);

    @Parameter(value = "license_reporter_interval", converter = PeriodConverter.class)
    private Period reporterInterval = Period.hours(1);

    private static URL url(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
