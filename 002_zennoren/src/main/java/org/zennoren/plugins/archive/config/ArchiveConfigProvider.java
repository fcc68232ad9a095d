/*
 * Supplies the archive configuration to injection consumers by reading it from the cluster config
 * store. It looks for the newest stored DTO form first, then older DTO forms, then a legacy
 * ArchiveConfig entry. Any older form that is found is rewritten through the converter and its old
 * entry is removed, so a later call can find the rewritten entry directly. With nothing stored,
 * get() returns a default built from the node's data directory and the injected default retention,
 * and does not write it.
 */
package org.zennoren.plugins.archive.config;

import com.github.joschi.jadconfig.util.Duration;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.validation.constraints.NotNull;

import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTO;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV1;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV2;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV3;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV4;
import org.graylog2.Configuration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveConfigProvider implements Provider<ArchiveConfig> {

    private static final Logger LOG = LoggerFactory.getLogger(ArchiveConfigProvider.class);
    /**
     * Appended to the data directory's string form, so a data dir of data gives data/archives; no
     * separator is added, which is why the constant carries its own leading slash.
     */
    public static final String ARCHIVES_PATH = "/archives";

    private final Configuration configuration;
    private final ClusterConfigService clusterConfigService;
    /**
     * Created here rather than injected; reads use fromDto and migration uses toDto.
     */
    private final ArchiveConfig.Converter converter;
    /**
     * Both durations come from named bindings and are only used as whole days via Math.toIntExact,
     * so a day count beyond the int range throws ArithmeticException.
     */
    private final Duration defaultRetentionTime;
    private final Duration maxRetentionTime;

    @Inject
    public ArchiveConfigProvider(Configuration configuration,
                                 ClusterConfigService clusterConfigService,
                                 @Named("default_archive_retention_time") Duration defaultRetentionTime,
                                 @Named("max_archive_retention_time") Duration maxRetentionTime) {
        this.clusterConfigService = clusterConfigService;
        this.converter = new ArchiveConfig.Converter();
        this.configuration = configuration;
        this.defaultRetentionTime = defaultRetentionTime;
        this.maxRetentionTime = maxRetentionTime;
    }

    @Override
    public ArchiveConfig get() {
        // orElse evaluates its argument eagerly, so createDefaultConf runs on every call, even
        // when a stored config is returned.
        return getArchiveConfig().orElse(createDefaultConf());
    }

    private ArchiveConfig createDefaultConf() {
        return ArchiveConfig.builder()
                .archivePath(getDefaultArchivePath())
                .retentionTime(Math.toIntExact(defaultRetentionTime.toDays()))
                .build();
    }

    /**
     * Versions are checked newest first and the method returns at the first hit, so if several
     * versions are stored only the newest is read and the older entries stay as they are. After a
     * migration the caller gets the value read from the older form, not one read back from the
     * newly written DTO.
     */
    @NotNull
    public Optional<ArchiveConfig> getArchiveConfig() {
        // Current DTO version
        {
            final Optional<ArchiveConfig> configV4 = getVersion(ArchiveConfigDTOV4.class);
            if (configV4.isPresent()) {
                return configV4;
            }
        }

        // Migrate from V3 DTO if present
        {
            final Optional<ArchiveConfig> configV3 = getVersion(ArchiveConfigDTOV3.class);
            if (configV3.isPresent()) {
                migrateConfig(configV3.get(), ArchiveConfigDTOV3.class);
                return configV3;
            }
        }

        // Migrate from V2 DTO if present
        {
            final Optional<ArchiveConfig> configV2 = getVersion(ArchiveConfigDTOV2.class);
            if (configV2.isPresent()) {
                migrateConfig(configV2.get(), ArchiveConfigDTOV2.class);
                return configV2;
            }
        }

        // Migrate from V1 DTO if present
        {
            final Optional<ArchiveConfig> configV1 = getVersion(ArchiveConfigDTOV1.class);
            if (configV1.isPresent()) {
                migrateConfig(configV1.get(), ArchiveConfigDTOV1.class);
                return configV1;
            }
        }

        // Migrate from old configuration store if present
        {
            // The legacy entry is read by type as an ArchiveConfig itself, unlike the DTO
            // versions, which are looked up by a class-name string.
            final Optional<ArchiveConfig> oldConfig = getOldConfig();
            if (oldConfig.isPresent()) {
                migrateConfig(oldConfig.get(), ArchiveConfig.class);
                return oldConfig;
            }
        }

        // Empty only when none of the five forms is stored; get() then falls back to the default.
        return Optional.empty();
    }

    public String getDefaultArchivePath() {
        return configuration.getDataDir().toString() + ARCHIVES_PATH;
    }

    public int getMaxRetentionTimeInDays() {
        return Math.toIntExact(maxRetentionTime.toDays());
    }

    private Optional<ArchiveConfig> getVersion(final Class<? extends ArchiveConfigDTO> dtoClass) {
        // The key is the version class's canonical name, but the value is always read as the
        // common ArchiveConfigDTO type before conversion; a missing entry comes back as null and
        // is mapped to empty.
        final ArchiveConfigDTO dto = clusterConfigService.get(dtoClass.getCanonicalName(), ArchiveConfigDTO.class);
        return dto != null ? Optional.of(converter.fromDto(dto)) : Optional.empty();
    }

    private Optional<ArchiveConfig> getOldConfig() {
        final ArchiveConfig oldConfig = clusterConfigService.get(ArchiveConfig.class);
        return oldConfig != null ? Optional.of(oldConfig) : Optional.empty();
    }

    /**
     * The converted DTO is written before the old entry is removed, so a failure between the two
     * steps leaves both stored rather than neither.
     */
    private void migrateConfig(final ArchiveConfig oldConfig, final Class<?> configClass) {
        final ArchiveConfigDTO newDto = converter.toDto(oldConfig);

        LOG.info("Converting old \"{}\" database object to new ArchiveConfigDTO object. (old={} new={})",
                oldConfig.getClass().getSimpleName(), oldConfig, newDto);

        clusterConfigService.write(newDto);
        LOG.info("Removing old ArchiveConfig object from database");
        clusterConfigService.remove(configClass);
    }
}
