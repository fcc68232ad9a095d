/*
 * Declares the plugin's settings, each read from a key built from the shared "illuminate_" prefix,
 * with the field initializer as the default when the key is absent. JadConfig applies the
 * per-field validators, which reject non-positive integers and durations, unreadable paths and
 * non-absolute URIs. The ValidatorMethod adds a rule that no single-field validator can express:
 * the hub version-check interval must be either exactly zero or at least the 12-hour minimum.
 * Other classes refer to the public key constants rather than spelling the strings out.
 */
package org.zennoren.plugins.illuminate;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.ValidationException;
import com.github.joschi.jadconfig.ValidatorMethod;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PathReadableValidator;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;
import com.github.joschi.jadconfig.validators.URIAbsoluteValidator;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.shared.utilities.StringUtils;

public class IlluminateConfiguration implements PluginConfigBean {

    /**
     * Lower bound for any non-zero version-check interval, used only by the validator method. The
     * field's own default equals this value, so the default always passes.
     */
    private static final Duration MIN_NEW_VERSION_CHECK_INTERVAL = Duration.hours(12);

    /**
     * Every key constant below is this prefix plus a suffix, so changing it renames every setting
     * the plugin reads.
     */
    private static final String PREFIX = "illuminate_";

    public static final String DEVELOPMENT_MODE_ENABLED = PREFIX + "development_mode_enabled";

    public static final String DEVELOPMENT_DIRECTORY_RELOAD_ENABLED = PREFIX + "development_directory_reload_enabled";

    public static final String DEVELOPMENT_DIRECTORY_CHECK_INTERVAL_MILLIS = PREFIX + "development_directory_check_interval_millis";

    public static final String PROCESSOR_ENABLED = PREFIX + "processor_enabled";

    public static final String ELASTICSEARCH_INSTALLATION_ENABLED = PREFIX + "elasticsearch_installation_enabled";

    public static final String CONFIG_DIRECTORY = PREFIX + "config_directory";

    public static final String INSTALL_OUTPUT_BUFFER_DRAINING_INTERVAL = PREFIX + "install_output_buffer_drain_interval";

    public static final String INSTALL_OUTPUT_BUFFER_DRAINING_MAX_RETRIES = PREFIX + "install_output_buffer_max_retries";

    public static final String STATUS_PUBLISH_INTERVAL = PREFIX + "status_publish_interval";

    public static final String ILLUMINATE_HUB_BASE_URI = PREFIX + "hub_base_uri";

    public static final String ILLUMINATE_HUB_HTTP_CONNECTION_TIMEOUT = PREFIX + "hub_http_connect_timeout";

    public static final String ILLUMINATE_HUB_NEW_VERSION_CHECK_INTERVAL = PREFIX + "hub_new_version_check_interval";

    @Parameter(DEVELOPMENT_MODE_ENABLED)
    private boolean developmentMode = false;

    @Parameter(DEVELOPMENT_DIRECTORY_RELOAD_ENABLED)
    private boolean developmentDirectoryReloadEnabled = true;

    /**
     * This value is in milliseconds, so the default of 1000 is one second.
     * PositiveIntegerValidator rejects 0 and negative values.
     */
    @Parameter(value = DEVELOPMENT_DIRECTORY_CHECK_INTERVAL_MILLIS,
            validators = PositiveIntegerValidator.class)
    private int developmentDirectoryMonitoringIntervalMillis = 1000;

    @Parameter(PROCESSOR_ENABLED)
    private boolean processorEnabled = true;

    @Parameter(ELASTICSEARCH_INSTALLATION_ENABLED)
    private boolean elasticSearchInstallationEnabled = true;

    /**
     * The default is a relative path, so it resolves against the process's working directory. The
     * validator requires the configured path to be readable.
     */
    @Parameter(value = CONFIG_DIRECTORY,
            validators = PathReadableValidator.class)
    private Path configPath = Paths.get("illuminate");

    @Parameter(value = INSTALL_OUTPUT_BUFFER_DRAINING_INTERVAL,
            validators = PositiveDurationValidator.class)
    private Duration installOutputBufferDrainingInterval = Duration.seconds(2);

    @Parameter(value = INSTALL_OUTPUT_BUFFER_DRAINING_MAX_RETRIES,
            validators = PositiveIntegerValidator.class)
    private int installOutputBufferDrainingMaxRetries = 30;

    @Parameter(value = STATUS_PUBLISH_INTERVAL,
            validators = PositiveDurationValidator.class)
    private Duration illuminateStatusPublishInterval = Duration.minutes(30);

    @Parameter(value = ILLUMINATE_HUB_BASE_URI,
            validators = URIAbsoluteValidator.class)
    private URI illuminateHubBaseUri = URI.create("https://contenthub.example/v1/bundles/");

    @Parameter(value = ILLUMINATE_HUB_HTTP_CONNECTION_TIMEOUT,
            validators = PositiveDurationValidator.class)
    private Duration illuminateHubHttpConnectTimeout = Duration.seconds(60);

    /**
     * Beyond the positivity validator, this value is also checked by
     * validateIlluminateHubVersionCheckInterval below.
     */
    @Parameter(value = ILLUMINATE_HUB_NEW_VERSION_CHECK_INTERVAL,
               validators = PositiveDurationValidator.class)
    private Duration illuminateHubNewVersionCheckInterval = Duration.hours(12);

    @ValidatorMethod
    public void validateIlluminateHubVersionCheckInterval() throws ValidationException {
        // The value fails only when it is non-zero and below 12 hours. For example, 0s passes, 6h
        // fails, 12h passes because the comparison is "< 0", and 24h passes.
        if (illuminateHubNewVersionCheckInterval.compareTo(Duration.seconds(0)) != 0 && illuminateHubNewVersionCheckInterval.compareTo(MIN_NEW_VERSION_CHECK_INTERVAL) < 0) {
            // The message names both the rejected value and the key, so an operator can find which
            // setting to change.
            throw new ValidationException(
                    StringUtils.f("[%s] is an invalid [%s] setting. This must be set equal to 0s (to disable Illuminate version checks), or greater or equal to than 12 hours.", illuminateHubNewVersionCheckInterval, ILLUMINATE_HUB_NEW_VERSION_CHECK_INTERVAL)
            );
        }
    }
}
