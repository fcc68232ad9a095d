package org.zennoren.plugins.archive;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.converters.DurationConverter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;

import org.graylog2.plugin.PluginConfigBean;

/**
 * Server settings of the archive plugin. A retention time of 0 days means "keep archives forever"
 * (default) and, as maximum, "no upper limit".
 */
public class ArchiveSystemConfiguration implements PluginConfigBean {
    @Parameter(value = "archive_scroll_batch_size", validators = PositiveIntegerValidator.class)
    private int scrollBatchSize = 500;

    @Parameter(value = "default_archive_retention_time", converter = DurationConverter.class)
    private Duration defaultArchiveRetentionTime = Duration.days(0);

    @Parameter(value = "max_archive_retention_time", converter = DurationConverter.class)
    private Duration maxArchiveRetentionTime = Duration.days(0);
}
