/*
 * Migration that reads the bundled content pack JSON files, stores each one and installs it under
 * the root user. The ids already installed are read from cluster config at the start of upgrade.
 * After each successful install the full set is written back, so a rerun skips those packs. The
 * packs are handled in list order, and a read or parse failure stops the whole run.
 */
package org.zennoren.plugins.contentui.migrations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.bson.Document;
import org.graylog2.Configuration;
import org.graylog2.contentpacks.ContentPackPersistenceService;
import org.graylog2.contentpacks.ContentPackService;
import org.graylog2.contentpacks.model.ContentPack;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores and installs the content packs with the message summary templates and the external actions,
 * read from the class-path resources CONTENT_PACKS beside this class. A pack is installed once; the
 * ids of the installed packs are kept in cluster config.
 */
public class V202211221200_InstallMessageSummaryExternalActionsContentPacks extends Migration {
    private static final Logger LOG = LoggerFactory.getLogger(V202211221200_InstallMessageSummaryExternalActionsContentPacks.class);

    /**
     * Resource names are relative, so getResource resolves them in this class's package directory;
     * the order here is the install order.
     */
    static final List<String> CONTENT_PACKS = List.of(
            "message-summary-templates-content-pack.json",
            "external-actions-content-pack.json");

    private final ContentPackPersistenceService contentPackPersistenceService;
    private final ContentPackService contentPackService;
    private final ClusterConfigService clusterConfigService;
    private final ObjectMapper objectMapper;
    /**
     * Root username from the server configuration, recorded as the installer of every pack.
     */
    private final String user;

    @Inject
    public V202211221200_InstallMessageSummaryExternalActionsContentPacks(ContentPackPersistenceService contentPackPersistenceService,
                                                                          ContentPackService contentPackService,
                                                                          ClusterConfigService clusterConfigService,
                                                                          ObjectMapper objectMapper,
                                                                          Configuration configuration) {
        this.contentPackPersistenceService = contentPackPersistenceService;
        this.contentPackService = contentPackService;
        this.clusterConfigService = clusterConfigService;
        this.objectMapper = objectMapper;
        this.user = configuration.getRootUsername();
    }

    /**
     * Parses a fixed string rather than taking the current time, so every call returns the same
     * instant.
     */
    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-11-22T12:00:00Z");
    }

    @Override
    public void upgrade() {
        // Cluster config returns null when nothing has been written yet; that case becomes an
        // empty set. The set is mutable because installed ids are added to it during the loop.
        final MigrationCompleted completed = clusterConfigService.get(MigrationCompleted.class);
        final Set<String> installed = new HashSet<>(completed == null ? Set.of() : completed.contentPackIds());
        for (String resourceName : CONTENT_PACKS) {
            // A missing resource only logs a warning, and the loop goes on to the next pack.
            final URL resource = getClass().getResource(resourceName);
            if (resource == null) {
                LOG.warn("Content pack {} is not on the class path, not installing it.", resourceName);
                continue;
            }
            try {
                final String json = Resources.toString(resource, StandardCharsets.UTF_8);
                final ContentPack contentPack = objectMapper.readValue(json, ContentPack.class);
                // Skips by the id inside the pack, not by file name. For example, if config holds
                // the summary pack's id, only the external actions pack is stored and installed.
                if (installed.contains(contentPack.id())) {
                    continue;
                }
                // The raw JSON is stored before installing, and both steps happen only when the id
                // is new.
                contentPackPersistenceService.insert(Document.parse(json));
                contentPackService.installContentPack(contentPack, "Installed by migration", user);
                installed.add(contentPack.id());
                // Writes the whole set after each install rather than once at the end, so ids of
                // packs that finished are kept even if a later pack fails. Set.copyOf gives the
                // record an unmodifiable snapshot.
                clusterConfigService.write(new MigrationCompleted(Set.copyOf(installed)));
            } catch (IOException e) {
                // Wrapping the error ends upgrade, so packs later in the list are not tried during
                // this run.
                throw new UncheckedIOException("Couldn't read content pack " + resourceName, e);
            }
        }
    }

    /**
     * Cluster config entry holding the installed pack ids, serialized under content_pack_ids.
     */
    public record MigrationCompleted(@JsonProperty("content_pack_ids") Set<String> contentPackIds) {
    }
}
