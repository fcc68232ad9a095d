/*
 * Builds the processing content used at runtime from the active bundle by narrowing everything the
 * bundle ships to the enabled packs plus every core pack. startUp loads that content into an
 * atomic reference; get reads it and shutDown clears it. Filtering first keeps the lookup tables
 * named by the packs, then only the data adapters and caches those tables reference. Next it keeps
 * the pipeline groups the packs list, plus each pack's root group, and then the pipelines those
 * groups contain. Rules pass through unfiltered.
 */
package org.zennoren.plugins.illuminate.processing.state;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.content.BundleProcessingContent;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.graylog2.database.entities.ScopedEntity;
import org.graylog2.lookup.dto.CacheDto;
import org.graylog2.lookup.dto.DataAdapterDto;
import org.graylog2.lookup.dto.LookupTableDto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ProcessingContentProvider implements ProcessingConfigurationProvider<BundleProcessingContent> {
    private static final Logger LOG = LoggerFactory.getLogger(ProcessingContentProvider.class);

    /**
     * Injected by name; it switches where enabled pack ids come from, either the bundle metadata
     * or the bundle record.
     */
    private final boolean developmentModeEnabled;

    private final AtomicReference<BundleProcessingContent> latestState;

    @Inject
    public ProcessingContentProvider(@Named("illuminate_development_mode_enabled") boolean developmentModeEnabled) {
        this.developmentModeEnabled = developmentModeEnabled;

        this.latestState = new AtomicReference<>();
    }

    @Override
    public BundleProcessingContent get() {
        return getAndValidate(latestState);
    }

    @Override
    public void startUp(final BundleRecord activeBundle, final BundleContent activeBundleContent) {
        reload(activeBundle, activeBundleContent);
        LOG.debug("Started ProcessingContentProvider successfully.");
    }

    @Override
    public void shutDown() {
        latestState.set(null);
    }

    private void reload(final BundleRecord activeBundle, final BundleContent activeBundleContent) {
        // The content is replaced with one set, so a reader through get sees either the previous
        // content or the new content, never a half-built one.
        this.latestState.set(loadConfig(activeBundle, activeBundleContent));
    }

    /**
     * Reads the processing content from the bundle and filters the content based on the enabled packs. In development
     * mode, all packs from the bundle metadata are enabled.
     */
    private BundleProcessingContent loadConfig(final BundleRecord activeBundle, final BundleContent activeBundleContent) {
        // This read sits outside the try below, so an exception from it leaves loadConfig and
        // startUp instead of producing empty content.
        final BundleProcessingContent allProcessingContent = activeBundleContent.readProcessingContent();

        final Set<String> enabledPackIds;
        try {
            enabledPackIds = enabledPackIds(activeBundle, activeBundleContent.readMetadata());
        } catch (Exception e) {
            LOG.warn("An exception occurred while fetching enabled pack ids!", e);
            return BundleProcessingContent.builder().build();
        }

        // An empty set only warns here; filterProcessingContent then finds no matching pack and
        // returns empty content.
        if (enabledPackIds.isEmpty()) {
            LOG.warn("An Illuminate bundle is installed, but no packs are enabled.");
        }

        return filterProcessingContent(allProcessingContent, activeBundleContent.readMetadata(), enabledPackIds);
    }

    private Set<String> enabledPackIds(final BundleRecord activeBundle, final BundleMetadata activeBundleContentMetadata) {
        if (developmentModeEnabled) {
            // In development mode every pack listed in the metadata counts as enabled, whatever
            // the bundle record says.
            return activeBundleContentMetadata.packs().stream().map(BundleMetadata.Pack::id).collect(Collectors.toSet());
        } else {
            // Otherwise only records flagged enabled count. Ids that do not appear in the metadata
            // are dropped later during filtering.
            return activeBundle.packs()
                    .stream()
                    .filter(ProcessingPackRecord::enabled)
                    .map(ProcessingPackRecord::packId)
                    .collect(Collectors.toSet());
        }
    }

    /**
     * This method depends only on its arguments, so it can be run without a provider instance or
     * its stored state.
     */
    static BundleProcessingContent filterProcessingContent(final BundleProcessingContent processingContent,
                                                           final BundleMetadata bundleMetadata,
                                                           final Set<String> enablePackIds) {
        // filter the processing content based on the enabled packs

        final Set<BundleMetadata.Pack> enabledPacks = bundleMetadata.packs()
                .stream()
                .filter(p -> enablePackIds.contains(p.id()))
                .collect(Collectors.toSet());

        // This check runs before core packs are added, so core packs alone never produce content.
        // With enabled ids {"x"} and no metadata pack "x", the result is empty even if the bundle
        // has core packs.
        if (enabledPacks.isEmpty()) {
            LOG.debug("No Illuminate packs are enabled.");
            return BundleProcessingContent.builder().build();
        }

        // don't forget to include all core packs
        enabledPacks.addAll(bundleMetadata.packs().stream().filter(BundleMetadata.Pack::isCore).collect(Collectors.toSet()));

        final BundleProcessingContent.Builder contentBuilder = BundleProcessingContent.builder();

        // only add enabled lookup tables, then get the adapters and caches that go with them
        final Set<String> enabledPackLookupTableIds = enabledPacks.stream()
                .flatMap(p -> p.lookupTables().stream())
                .collect(Collectors.toSet());

        final Set<LookupTableDto> enabledLookupTables = processingContent.lookupTables()
                .stream()
                .filter(lt -> enabledPackLookupTableIds.contains(lt.id()))
                .collect(Collectors.toSet());

        contentBuilder.lookupTables(enabledLookupTables);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Enabled lookup table ids: [{}]", enabledLookupTables.stream()
                    .map(ScopedEntity::id)
                    .collect(Collectors.toSet()));
        }

        // An adapter is kept if any kept table names it as its data adapter. A table that names an
        // adapter missing from the bundle adds nothing.
        final Set<DataAdapterDto> adapters = processingContent.lookupDataAdapters()
                .stream()
                .filter(adapter -> enabledLookupTables.stream().anyMatch(lt -> lt.dataAdapterId().equals(adapter.id())))
                .collect(Collectors.toSet());

        contentBuilder.lookupDataAdapters(adapters);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Enabled adapters ids: [{}]", adapters.stream()
                    .map(ScopedEntity::id)
                    .collect(Collectors.toSet()));
        }

        // Caches follow the same rule as adapters, matched through each kept table's cache id.
        final Set<CacheDto> caches = processingContent.lookupCaches()
                .stream()
                .filter(cache -> enabledLookupTables.stream().anyMatch(lt -> lt.cacheId().equals(cache.id())))
                .collect(Collectors.toSet());

        contentBuilder.lookupCaches(caches);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Enabled cache ids: [{}]", caches.stream()
                    .map(ScopedEntity::id)
                    .collect(Collectors.toSet()));
        }

        // include the root pipeline group and all enabled child groups from all enabled packs
        final Set<String> enabledPipelineGroupIds = enabledPacks.stream()
                .filter(p -> Objects.nonNull(p.pipelineGroups()))
                .flatMap(p -> p.pipelineGroups().stream())
                .collect(Collectors.toSet());
        // This is logged before root groups are added, so the logged ids omit root groups that no
        // pack lists explicitly.
        LOG.debug("Enabled pipeline group ids: [{}]", enabledPipelineGroupIds);

        // Every enabled pack contributes its root group, core packs included, even when its own
        // group list is null.
        enabledPipelineGroupIds.addAll(enabledPacks.stream().map(BundleMetadata.Pack::rootPipelineGroup).collect(Collectors.toSet()));

        final Set<BundleProcessingContent.PipelineGroup> enabledPipelineGroups = processingContent.pipelineGroups()
                .stream()
                .filter(pg -> enabledPipelineGroupIds.contains(pg.id()))
                .collect(Collectors.toSet());

        contentBuilder.pipelineGroups(enabledPipelineGroups);

        // A pipeline is enabled only through a kept group; pipelines that no kept group lists are
        // dropped below.
        final Set<String> enabledPipelineIds = enabledPipelineGroups.stream()
                .flatMap(pg -> pg.pipelines().stream())
                .collect(Collectors.toSet());

        if (enabledPipelineIds.isEmpty()) {
            LOG.warn("At least one Illuminate pack is enabled, but it contains no pipelines.");
        }

        LOG.debug("Enabled pipeline ids [{}]", enabledPipelineIds);

        // rules are not filtered, all of them are included

        contentBuilder.pipelines(processingContent.pipelines()
                .stream()
                .filter(p -> enabledPipelineIds.contains(p.id()))
                .collect(Collectors.toSet()));
        // Rules are taken whole, so rules used only by dropped pipelines are still present in the
        // result.
        contentBuilder.rules(processingContent.rules());

        return contentBuilder.build();
    }


}
