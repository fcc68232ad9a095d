/*
 * Binds the plugin's sigma_-prefixed configuration keys to fields through jadconfig @Parameter
 * annotations. Each field's initializer is its default when the key is absent. Validators reject
 * empty strings and non-positive numbers or durations when a value is given.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.github.joschi.jadconfig.Parameter;
import com.github.joschi.jadconfig.util.Duration;
import com.github.joschi.jadconfig.validators.PositiveDurationValidator;
import com.github.joschi.jadconfig.validators.PositiveIntegerValidator;
import com.github.joschi.jadconfig.validators.StringNotEmptyValidator;

import org.graylog2.configuration.PathConfiguration;
import org.graylog2.plugin.PluginConfigBean;

public class SigmaConfiguration extends PathConfiguration implements PluginConfigBean {

    /**
     * Also used as the initial value of maxRuleLength below.
     */
    public static final int DEFAULT_MAX_RULE_SIZE = 60000;

    /**
     * Each key name is built from this prefix, so MAX_RULE_LENGTH resolves to
     * "sigma_max_rule_length".
     */
    public static final String PREFIX = "sigma_";

    public static final String MAX_RULE_LENGTH                = PREFIX + "max_rule_length";
    public static final String STATUS_SYNC_INTERVAL           = PREFIX + "status_sync_interval";
    public static final String MAX_SEARCH_INTERVAL            = PREFIX + "max_search_interval";
    public static final String MIN_EXECUTION_INTERVAL         = PREFIX + "min_execution_interval";
    public static final String GITHUB_IMPORT_USERNAME         = PREFIX + "github_import_username";
    public static final String GITHUB_IMPORT_REPO             = PREFIX + "github_import_repo";
    public static final String GITHUB_IMPORT_USER_AGENT       = PREFIX + "github_import_user_agent";
    public static final String GITHUB_IMPORT_SEARCH_INTERVAL  = PREFIX + "github_import_search_interval";
    public static final String GITHUB_IMPORT_EXECUTION_INTERVAL = PREFIX + "github_import_execution_interval";
    public static final String GIT_REPOSITORY_DIR = PREFIX + "git_repository_dir";


    /**
     * PositiveIntegerValidator rejects 0 and negative values; the default is
     * DEFAULT_MAX_RULE_SIZE, 60000.
     */
    @Parameter(value = MAX_RULE_LENGTH, validators = PositiveIntegerValidator.class)
    private Integer maxRuleLength = DEFAULT_MAX_RULE_SIZE;

    /**
     * StringNotEmptyValidator rejects an empty value for this key, and the same applies to repo
     * and userAgent.
     */
    @Parameter(value = GITHUB_IMPORT_USERNAME, validators = StringNotEmptyValidator.class)
    private String username = "SigmaHQ";

    /**
     * Defaults to 15 minutes; PositiveDurationValidator rejects a zero or negative duration.
     */
    @Parameter(value = STATUS_SYNC_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration statusSyncInterval = Duration.minutes(15);

    /**
     * Defaults to 7 days, much longer than the 5-minute default of minExecutionInterval below.
     */
    @Parameter(value = MAX_SEARCH_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration maxSearchInterval = Duration.days(7);

    @Parameter(value = MIN_EXECUTION_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration minExecutionInterval = Duration.minutes(5);

    @Parameter(value = GITHUB_IMPORT_REPO, validators = StringNotEmptyValidator.class)
    private String repo = "sigma";

    @Parameter(value = GITHUB_IMPORT_USER_AGENT, validators = StringNotEmptyValidator.class)
    private String userAgent = "graylog-enterprise; sigma-rule-import";

    /**
     * The repository import settings have two separate durations, 5 minutes here and 15 for
     * importExecutionInterval, each with its own key.
     */
    @Parameter(value = GITHUB_IMPORT_SEARCH_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration searchInterval = Duration.minutes(5);

    @Parameter(value = GITHUB_IMPORT_EXECUTION_INTERVAL, validators = PositiveDurationValidator.class)
    private Duration importExecutionInterval = Duration.minutes(15);

    /**
     * Has no default and no validator, so it stays null when the key is not configured.
     */
    @Parameter(value = GIT_REPOSITORY_DIR)
    private String gitRepositoryDir;

}
