/*
 * Installs selected packs from a stored bundle version into the running server. It applies index
 * mapping updates, finds or creates the index sets and streams that chosen processing packs need,
 * installs spotlight content packs, rotates pre-existing index sets and then installs lookup
 * entities. installBundle drives that path under a non-blocking lock, so only one installation
 * runs at a time, reading the bundle record from BundleDao and the files from
 * BundleContentResolver. The record is written back as steps complete: executed index update files
 * are marked, content pack IDs are stored, and packs whose installation fails are disabled. Other
 * public methods handle spotlight content packs for the active bundle and migrate lookup entities
 * between two bundle versions.
 */
package org.zennoren.plugins.illuminate.installation;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.types.ObjectId;
import org.zennoren.plugins.illuminate.bundle.BundleOperationException;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentResolver;
import org.zennoren.plugins.illuminate.bundle.content.BundleFile;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.bundle.dao.SpotlightPackRecord;
import org.zennoren.plugins.illuminate.lookup.DuplicateEntityException;
import org.zennoren.plugins.illuminate.lookup.LookupEntityService;
import org.graylog2.contentpacks.model.ContentPackInstallation;
import org.graylog2.indexer.ElasticsearchException;
import org.graylog2.indexer.IndexNotFoundException;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.IndexSetValidator;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetConfigFactory;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.IndicesAdapter;
import org.graylog2.notifications.Notification;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.streams.Stream;
import org.graylog2.shared.utilities.StringUtils;
import org.graylog2.storage.SearchVersion;
import org.graylog2.storage.providers.ElasticsearchVersionProvider;
import org.graylog2.streams.StreamImpl;
import org.graylog2.streams.StreamService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.mongojack.DBQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for installing Illuminate bundles.
 * <p>
 * - Index update files are applied
 * - Required index sets and streams from processing packs will be created if missing
 * - Spotlight content packs are installed
 * - Lookup entities of processing packs are installed
 */
public class BundleInstaller {

    /**
     * Template type given to every index set created here; getIndexSetConfig also uses it,
     * together with a missing type, to recognize existing Illuminate index sets.
     */
    private static final String ILLUMINATE_INDEX_TEMPLATE = "illuminate_content";

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final BundleDao bundleDao;
    private final BundleContentResolver bundleContentResolver;
    /**
     * Guards installBundle only; tryToLock never waits, so a second concurrent request fails at
     * once instead of queuing.
     */
    private final ReentrantLock activationLock = new ReentrantLock();
    private final IndicesAdapter indicesAdapter;
    private final ClusterConfigService clusterConfigService;
    private final IndexSetService indexSetService;
    private final MongoIndexSet.Factory mongoIndexSetFactory;
    private final IndexSetValidator indexSetValidator;
    private final StreamService streamService;
    private final BundleElasticsearchFileContentReader bundleElasticsearchFileContentReader;
    private final ElasticsearchVersionProvider elasticsearchVersionProvider;
    private final NotificationService notificationService;
    private final IlluminateContentPackInstaller contentPackInstaller;

    private final LookupEntityService lookupEntityService;
    private final IndexSetConfigFactory indexSetConfigFactory;

    @Inject
    public BundleInstaller(BundleDao bundleDao,
                           BundleContentResolver bundleContentResolver,
                           IndicesAdapter indicesAdapter,
                           ClusterConfigService clusterConfigService,
                           IndexSetService indexSetService,
                           MongoIndexSet.Factory mongoIndexSetFactory,
                           IndexSetValidator indexSetValidator,
                           StreamService streamService,
                           BundleElasticsearchFileContentReader bundleElasticsearchFileContentReader,
                           ElasticsearchVersionProvider elasticsearchVersionProvider,
                           NotificationService notificationService,
                           IlluminateContentPackInstaller contentPackInstaller,
                           LookupEntityService lookupEntityService,
                           IndexSetConfigFactory indexSetConfigFactory) {
        this.bundleDao = bundleDao;
        this.bundleContentResolver = bundleContentResolver;
        this.indicesAdapter = indicesAdapter;
        this.clusterConfigService = clusterConfigService;
        this.indexSetService = indexSetService;
        this.mongoIndexSetFactory = mongoIndexSetFactory;
        this.indexSetValidator = indexSetValidator;
        this.streamService = streamService;
        this.bundleElasticsearchFileContentReader = bundleElasticsearchFileContentReader;
        this.elasticsearchVersionProvider = elasticsearchVersionProvider;
        this.notificationService = notificationService;
        this.contentPackInstaller = contentPackInstaller;
        this.lookupEntityService = lookupEntityService;
        this.indexSetConfigFactory = indexSetConfigFactory;
    }

    /**
     * It will install the following parts of the requested bundle
     * <p>
     * - index update files
     * - required indices from processing packs
     * - spotlight content packs
     * - lookup entities of processing packs
     *
     * @param request Request containing all items to install
     */
    public void installBundle(InstallationRequest request)  {
        // The check sits before the try block, so a request that did not get the lock never
        // reaches the finally clause and never unlocks a lock held by the running installation.
        if (!tryToLock()) {
            logger.warn("There is an already running installation, it has to finish first! Request: {}", request);
            throw BundleInstallationException.alreadyRunning();
        }
        try {
            logger.debug("Received installation request: {}", request.toString());

            final String bundleVersionToInstall = request.getBundleVersion();
            // we fetch the installation record from the database. It will tell us what was installed previously
            logger.debug("Querying a bundle record from the database");
            // An unknown version ends the installation here, before anything is changed.
            final BundleRecord targetBundle = bundleDao.readOneByVersion(bundleVersionToInstall).orElseThrow(
                    () -> BundleInstallationException.bundleNotFound(request.getBundleVersion()));
            logger.debug("The bundle record has been found in the database: {}", targetBundle);
            // we read the bundle content based on the bundle version in the given bundleRecord
            logger.debug("Reading the bundle content...");
            // Content is resolved from the version stored in the record, so the files read belong
            // to that record.
            final BundleContent bundleContent = bundleContentResolver.getBundleContent(targetBundle.version());
            logger.debug("The bundle content has been found and read.");

            // take all indices the processing packs require, get their IDs
            logger.info("Installing required indices in Elasticsearch...");
            // Only packs named in the request contribute. For example, p1 requiring {a,b} and p2
            // requiring {b}, with request {p1,p2}, give {a,b}, because the set collapses the
            // shared b.
            Set<String> requiredIndexIds = targetBundle.packs().stream()
                    .filter(p -> request.getProcessingPackIds().contains(p.packId()))
                    .flatMap(p -> p.requiredIndices().stream())
                    .collect(Collectors.toSet());

            // Each required index is installed in turn: mapping update, then index set, then
            // stream. A failure in any entry aborts the whole installation, and index sets created
            // by earlier entries stay in place.
            List<IndexSetWithMetadata> installedIndexSets = bundleContent.readMetadata().findIndices(requiredIndexIds).stream()
                    .map(idx -> installRequiredIndex(idx, bundleContent, targetBundle, request.getUser()))
                    .collect(Collectors.toList());

            logger.info("Successfully finished installing required indices in Elasticsearch.");

            // determine the set of already existing index sets to rotate (all - newly created + already existing)
            // we don't want to rotate the newly created indices - hence this trick and extra filtering.
            Set<String> newIndexSetConfigIds = installedIndexSets.stream()
                    .filter(IndexSetWithMetadata::isNewlyCreated)
                    .map(is -> is.getIndexSet().getConfig().id())
                    .collect(Collectors.toSet());

            // Two metadata indices can share a prefix, so one config ID may appear twice: first as
            // newly created, then as found existing by the second lookup. Excluding IDs in
            // newIndexSetConfigIds keeps such a set out of rotation. For example, entries (X,new),
            // (X,existing), (Y,existing) leave only Y.
            Set<IndexSet> indexSetsRequiringRotation = installedIndexSets.stream()
                    .filter(ism -> ism.isNotNewlyCreated() && !newIndexSetConfigIds.contains(ism.getIndexSet().getConfig().id()))
                    .map(IndexSetWithMetadata::getIndexSet)
                    .collect(Collectors.toSet());

            // Spotlight packs install before rotation, so a failed content pack throws and leaves
            // every index set unrotated and no lookup entities installed.
            if (!request.getSpotlightPackIds().isEmpty()) {
                installSpotlightPacks(request.getSpotlightPackIds(), targetBundle, bundleContent, request.getUser());
            }

            logger.info("Rotating indices for all {} non-new index sets...", indexSetsRequiringRotation.size());
            // Each pre-existing set is cycled once; an exception from any cycle stops the
            // remaining ones and skips lookup entity installation.
            indexSetsRequiringRotation.forEach(IndexSet::cycle);
            logger.info("All the required index sets have been successfully rotated.");

            // Lookup entities use the processing pack IDs from the request directly, so packs that
            // require no indices are still included.
            if (!request.getProcessingPackIds().isEmpty()) {
                lookupEntityService.installLookupEntities(bundleContent.readMetadata(), bundleContent.readProcessingContent(), request.getProcessingPackIds());
            }

        } catch (DuplicateEntityException dupe) {
            // the requested processing packs are set to disabled rather than deleted
            bundleDao.markPacksAsDisabled(request.getBundleVersion(), request.getProcessingPackIds(), new HashSet<>());

            // The requested processing packs were disabled just above, while the empty set leaves
            // spotlight packs as they are, even ones installed earlier in this run. The
            // duplicate's message is reused for the installation error.
            throw BundleInstallationException.withMessage(dupe.getMessage());
        } catch (Exception e) {
            // Any other failure from the steps above is wrapped as an unhandled installation
            // error.
            throw BundleInstallationException.unhandled(e);
        } finally {
            // Runs on success and on both failure paths, releasing the lock that tryToLock
            // acquired.
            activationLock.unlock();
        }
    }

    /**
     * Removes lookup entities of the given processing packs using the metadata and processing
     * content of the stored bundle version. It does not take the activation lock and does not
     * itself update the bundle record.
     */
    public void uninstallLookupTableDbEntities(String bundleVersion, Set<String> processingPackIds) {
        final BundleRecord targetBundle = bundleDao.readOneByVersion(bundleVersion).orElseThrow(
                () -> BundleInstallationException.bundleNotFound(bundleVersion));

        final BundleContent bundleContent = bundleContentResolver.getBundleContent(targetBundle.version());
        lookupEntityService.uninstallLookupEntities(bundleContent.readMetadata(), bundleContent.readProcessingContent(), processingPackIds);
    }

    /**
     * Migrates lookup entities when moving from oldBundle to newBundle. Example: old packs are A
     * enabled, B disabled, C core and D enabled; new packs are A, C and E core. Then removed is
     * {D}, shared is {A, C}, new core is {E}, and B is ignored because it was neither enabled nor
     * core.
     */
    public void handleNewBundleLookupEntities(BundleRecord oldBundle, BundleRecord newBundle, Set<String> unsupportedPackIds) {
        logger.info("Handling processing pack migration from bundle version {} to {}", oldBundle.version(), newBundle.version());

        // these are populated by collecting IDs for both the old and new bundle, and then intersecting, subtracting.
        final Set<String> newBundlePackIds = newBundle.packs().stream().map(ProcessingPackRecord::packId).collect(Collectors.toSet());
        final List<ProcessingPackRecord> oldBundlePacks = oldBundle.packs();
        final Set<String> oldCorePackIds = oldBundlePacks.stream().filter(ProcessingPackRecord::isCore).map(ProcessingPackRecord::packId).collect(Collectors.toSet());

        // A pack counts as installed when it is enabled or core. Installed packs missing from the
        // new bundle are removed, and installed packs still present are shared.
        final Set<String> removedPackIds = oldBundlePacks.stream().filter(pack -> (pack.enabled() || pack.isCore()) && !newBundlePackIds.contains(pack.packId())).map(ProcessingPackRecord::packId).collect(Collectors.toSet());
        final Set<String> sharedPackIds = oldBundlePacks.stream().filter(pack -> (pack.enabled() || pack.isCore()) && newBundlePackIds.contains(pack.packId())).map(ProcessingPackRecord::packId).collect(Collectors.toSet());
        // Core packs new to this bundle are installed even though nobody enabled them; a pack
        // already core in the old bundle falls into the shared or removed set instead.
        final Set<String> newCorePackIds = newBundle.packs().stream().filter(newPack -> newPack.isCore() && !oldCorePackIds.contains(newPack.packId())).map(ProcessingPackRecord::packId).collect(Collectors.toSet());

        // Both contents are read before any change. Removals use the old content, where those
        // packs are still described, while remapping and new installs use the new one.
        final BundleContent oldBundleContent = bundleContentResolver.getBundleContent(oldBundle.version());
        final BundleContent newBundleContent = bundleContentResolver.getBundleContent(newBundle.version());

        // Unsupported packs are uninstalled even if they still exist in the new bundle.
        removedPackIds.addAll(unsupportedPackIds);

        if (!removedPackIds.isEmpty()) {
            logger.info("Removing {} processing packs that no longer exist or are no longer supported in bundle version {}", removedPackIds.size(), newBundle.version());
            lookupEntityService.uninstallLookupEntities(oldBundleContent.readMetadata(), oldBundleContent.readProcessingContent(), removedPackIds);
        }

        // Runs before remapping and only for the shared packs; it receives both full bundle
        // contents rather than metadata alone.
        lookupEntityService.handleRenamedAndRemovedTables(oldBundleContent, newBundleContent, sharedPackIds);

        // packs that were shared between old and new bundle get remapped here
        logger.info("Remapping {} processing packs that were enabled and shared between the old and new bundle",
                sharedPackIds.size());
        // Remapping uses only the new bundle content, so it must follow the uninstall above, which
        // still needed the old content.
        lookupEntityService.remapLookupEntities(newBundleContent, sharedPackIds);

        if (!newCorePackIds.isEmpty()) {
            logger.info("Installing new core processing packs");
            try {
                lookupEntityService.installLookupEntities(newBundleContent.readMetadata(), newBundleContent.readProcessingContent(), newCorePackIds);
            } catch (DuplicateEntityException e) {
                // A duplicate while installing new core packs is rethrown as
                // BundleOperationException; removals and remapping done above are not undone.
                throw new BundleOperationException("Failed to enable new bundle", e);
            }
        }
    }

    /**
     * Installs content pack corresponding to provided Illuminate spotlightPackIds
     *
     * @param spotlightPackIds illuminate spotlight pack IDs
     * @param user the username of the acting user
     */
    public void installContentPacksForSpotlightIds(Set<String> spotlightPackIds, String user) {
        // Uses the currently active bundle rather than a requested version, and does not take the
        // activation lock.
        final BundleRecord bundle = bundleDao.getActiveBundle().orElseThrow(BundleInstallationException::noActiveBundleFound);
        BundleContent bundleContent = bundleContentResolver.getBundleContent(bundle.version());
        installSpotlightPacks(spotlightPackIds, bundle, bundleContent, user);
    }

    /**
     * Uninstalls content pack corresponding to provided Illuminate spotlightPackIds
     *
     * @param spotlightPackIds illuminate spotlight pack IDs
     */
    public void uninstallContentPacksForSpotlightIds(Set<String> spotlightPackIds) {
        final BundleRecord bundle = bundleDao.getActiveBundle().orElseThrow(BundleInstallationException::noActiveBundleFound);
        // Only enabled records whose ID was requested are uninstalled; unknown or disabled IDs are
        // ignored without a message.
        Set<SpotlightPackRecord> spotlightPackRecords = bundle.spotlightPacks().stream()
                .filter(p -> p.enabled() && spotlightPackIds.contains(p.packId()))
                .collect(Collectors.toSet());
        uninstallContentPacksForSpotlights(spotlightPackRecords);
    }

    /**
     * Uninstalls every revision of each record's content pack. Records without a stored content
     * pack ID are logged and skipped, so the loop continues with the next one.
     */
    public void uninstallContentPacksForSpotlights(Set<SpotlightPackRecord> spotlightPackRecords) {
        for (SpotlightPackRecord spotlightPackRecord : spotlightPackRecords) {
            if (spotlightPackRecord.contentPackId() == null) {
                logger.warn(
                        "Spotlight pack [{}] is missing a content pack id. Skipping content pack uninstallation.",
                        spotlightPackRecord.title()
                );
                continue;
            }
            contentPackInstaller.uninstallAllRevisions(spotlightPackRecord.contentPackId());
        }
    }

    private void installSpotlightPacks(Set<String> spotlightPackIds, BundleRecord targetBundle, BundleContent bundleContent, String user) {
        logger.info("Installing enabled spotlight content packs");
        // Keyed by packPath so that files returned by readContentPackFiles can be matched back by
        // file name. Collectors.toMap throws IllegalStateException if two selected packs share a
        // path.
        final Map<String, SpotlightPackRecord> spotlightPackRecords = targetBundle.spotlightPacks().stream()
                .filter(p -> spotlightPackIds.contains(p.packId()))
                .collect(Collectors.toMap(SpotlightPackRecord::packPath, Function.identity()));

        // Only files for the selected pack paths are read, so a spotlight pack ID absent from the
        // target bundle produces no file and is skipped.
        final Set<BundleFile> contentPackFiles = bundleContent.readContentPackFiles(spotlightPackRecords.keySet());
        for (BundleFile file : contentPackFiles) {
            final SpotlightPackRecord updatedPack = spotlightPackRecords.get(file.fileName());
            try {
                logger.info("Installing content pack file {}", file.fileName());
                // Files are installed one by one. The content pack ID is stored on the spotlight
                // pack right after each success, which is what uninstallContentPacksForSpotlights
                // later relies on.
                final ContentPackInstallation installationResult = contentPackInstaller.install(
                        new ByteArrayInputStream(file.data()),
                        "Illuminate spotlight pack enabled",
                        user
                );

                bundleDao.setContentPackIdForSpotlightPack(targetBundle.version(), updatedPack.packId(), installationResult.contentPackId().id());
                logger.info(
                        "Successfully installed spotlight content pack {} revision {}",
                        installationResult.contentPackId(),
                        installationResult.contentPackRevision()
                );
            } catch (Exception e) {
                // The first failing file stops the loop: an urgent notification is raised, only
                // this spotlight pack is disabled, files after it are not attempted, and files
                // before it stay installed.
                logger.error("Failed to install content pack for spotlight pack {}", updatedPack.packId());
                final Notification notification = notificationService.buildNow()
                        .addType(Notification.Type.GENERIC)
                        .addSeverity(Notification.Severity.URGENT)
                        .addDetail("title", "Failed content pack installation")
                        .addDetail(
                                "description",
                                StringUtils.f(
                                        "Failed to install content pack for Illuminate spotlight pack %s",
                                        updatedPack.title()
                                )
                        );
                notificationService.publishIfFirst(notification);
                bundleDao.markPacksAsDisabled(targetBundle.version(), Collections.emptySet(), Collections.singleton(updatedPack.packId()));
                throw BundleInstallationException.installationFailed(e);
            }
        }
    }

    @VisibleForTesting
    boolean tryToLock() {
        // Returns false at once when another thread holds the lock. Being a ReentrantLock, it lets
        // the holding thread acquire it again.
        return activationLock.tryLock();
    }

    /**
     * Installs one required index in a fixed order: the mapping update, then the index set lookup
     * or creation, then a stream bound to that set. The stream step needs the index set's config
     * ID, so it comes last.
     */
    @VisibleForTesting
    IndexSetWithMetadata installRequiredIndex(BundleMetadata.Index index,
                                              BundleContent bundleContent,
                                              BundleRecord bundleRecord,
                                              String user) {
        logger.info("Installing index '{}'", index);

        installIndexUpdate(index, bundleContent, bundleRecord);
        final IndexSetWithMetadata indexSetWithMetadata = getExistingOrCreateNewIndexSet(index);
        installStream(index, indexSetWithMetadata.getIndexSet(), user);

        logger.info("The index with id '{}' has been successfully installed", index.id());
        return indexSetWithMetadata;
    }

    /**
     * The filter appends a wildcard to the prefix, so for example illuminate_fw becomes
     * illuminate_fw* and the mapping change targets every index of that set.
     */
    private void installIndexUpdate(BundleMetadata.Index index, BundleContent bundleContent, BundleRecord bundleRecord) {
        String updateFileName = index.indexUpdateFile();
        String updateFilter = index.indexSetPrefix() + "*";
        SearchVersion esVersion = elasticsearchVersionProvider.get();

        if (updateFileName == null) {
            logger.warn("Skipping index update execution for an index with id '{}'. No file specified.", index.id());
            return;
        }

        // The bundle record remembers executed files, so each update file runs at most once per
        // bundle version.
        if (bundleRecord.indexUpdateAlreadyExecuted(updateFileName)) {
            logger.info("Skipping index update execution for an index with id '{}'. Already executed.", index.id());
            return;
        }

        try {
            logger.info("Executing index updates from file '{}', update filter: '{}'. ES version: {}", updateFileName, updateFilter, esVersion);
            BundleFile updateFile = bundleContent.readIndexUpdate(esVersion, updateFileName);
            Map<String, Object> updateFileContent = bundleElasticsearchFileContentReader.read(updateFile.data());
            indicesAdapter.updateIndexMapping(updateFilter, "message", updateFileContent);
            // The file is marked only after the mapping update succeeds, so a failed update is
            // tried again on the next installation.
            bundleDao.markIndexUpdateAsExecuted(bundleRecord.version(), updateFileName);
            logger.info("Execution of the index updates have been successful");
        } catch (ElasticsearchException e) {

            // A missing index is expected for a new installation; the update is then marked as executed
            // and has to be covered by the index template instead.
            if (e instanceof IndexNotFoundException || e.getMessage().contains("index_not_found_exception")) {
                // The type check and the message text check together catch a missing index whether
                // or not the client raised the specific subclass.
                logger.warn("Skipping update for index [{}/{}], because index set does not exist yet. " +
                        "This is normal for a new Illuminate installation, but if you are upgrading, make sure that " +
                        "the requested updates are reflected in the index template file, so that they are picked up during " +
                        "the following index creation. Error message: {}",
                        index.indexSetTitle(), index.indexSetPrefix(), e.getMessage());


                bundleDao.markIndexUpdateAsExecuted(bundleRecord.version(), updateFileName);
            } else {
                // Other search engine errors propagate without marking the file as executed.
                throw e;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private IndexSetWithMetadata getExistingOrCreateNewIndexSet(BundleMetadata.Index index) {

        // Lower-cased with Locale.ROOT so the result does not depend on the server locale. For
        // example, Illuminate_FW becomes illuminate_fw, which is also the prefix given to a new
        // set.
        final String indexPrefix = index.indexSetPrefix().toLowerCase(Locale.ROOT);
        logger.info("Setting up an index set. Prefix: {}, title: {}, description: {}", indexPrefix, index.indexSetTitle(), index.indexSetDescription());

        // A stored config yields a set flagged as existing. A set is created and flagged as new
        // only when no config is found, and that flag decides later whether the set is rotated.
        return getIndexSetConfig(indexPrefix)
                .map(mongoIndexSetFactory::create).map(IndexSet.class::cast)
                .map(is -> new IndexSetWithMetadata(is, false))
                .orElseGet(() -> new IndexSetWithMetadata(createNewIndexSet(index, indexPrefix), true));
    }

    private IndexSet createNewIndexSet(BundleMetadata.Index index, String indexPrefix) {

        logger.info("Creating a new index set. Request: {}", index);
        // Starts from the factory defaults and overrides title, description, prefix and template.
        // The template name follows the prefix, for example illuminate_fw-template.
        final IndexSetConfig indexSetConfig = indexSetConfigFactory.createDefault()
                .title(index.indexSetTitle())
                .description(index.indexSetDescription())
                .indexPrefix(indexPrefix)
                .indexTemplateType(ILLUMINATE_INDEX_TEMPLATE)
                .indexTemplateName(indexPrefix + "-template")
                .build();

        try {
            // A validation violation is thrown inside the try, so it reaches the catch below and
            // is rewrapped with the same message.
            indexSetValidator.validate(indexSetConfig).ifPresent(violation -> {
                throw new RuntimeException("Invalid index set config! Cause: " + violation.message());
            });
            // Saving comes first, and the index set is built from the config that save returns;
            // setUp then runs on that set before it is handed back.
            IndexSetConfig savedIndexSet = indexSetService.save(indexSetConfig);
            final IndexSet newIndexSet = mongoIndexSetFactory.create(savedIndexSet);
            newIndexSet.setUp();
            logger.info("Successfully created the index set: {}", newIndexSet);

            return newIndexSet;
        } catch (Exception e) {
            String message = StringUtils.f("Couldn't create an index-set - <%s/%s>", index.indexSetTitle(), index.indexSetPrefix());
            logger.error(message, e);
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    private void installStream(BundleMetadata.Index index, IndexSet indexSet, String user) {

        // A stream is created only when no stream uses this index set yet, so a re-install or any
        // existing stream on the set prevents another one.
        if (streamService.loadAllWithIndexSet(indexSet.getConfig().id()).isEmpty()) {
            createStream(index, indexSet, user);
        }

    }

    private void createStream(BundleMetadata.Index index, IndexSet indexSet, String user) {

        logger.info("Creating a new stream. Request: {}, index set config id: {}", index, indexSet.getConfig().id());

        try {

            // Guava's ImmutableMap rejects null values, so a null stream title, description or
            // user fails here and is reported as a stream creation error.
            final Map<String, Object> fields = ImmutableMap.<String, Object>builder()
                    .put("title", index.streamTitle())
                    .put("description", index.streamDescription())
                    .put("disabled", false)
                    .put("created_at", DateTime.now(DateTimeZone.UTC))
                    .put("creator_user_id", user)
                    .put("matching_type", Stream.MatchingType.DEFAULT.name())
                    .put("remove_matches_from_default_stream", true)
                    .put("index_set_id", Objects.requireNonNull(indexSet.getConfig().id(), "index set ID cannot be null"))
                    .put("is_default_stream", false)
                    .build();

            // A fresh ObjectId is generated for each stream, and its rules and outputs start
            // empty.
            final Stream stream = new StreamImpl(new ObjectId(), fields, Collections.emptyList(), Collections.emptySet(), indexSet);

            streamService.save(stream);
            logger.info("Successfully created the stream: <{}/{}>", stream.getId(), stream.getTitle());

        } catch (Exception e) {
            String message = StringUtils.f("Couldn't create a stream <%s/%s>!", index.streamTitle(), index.streamDescription());
            logger.error(message, e);
            throw new RuntimeException(message, e);
        }

    }

    private Optional<IndexSetConfig> getIndexSetConfig(String indexPrefix) {
        // Matches configs with this exact prefix whose template type is Illuminate or an empty
        // Optional, and whose regular flag is true or an empty Optional, so configs lacking either
        // field are also found.
        final DBQuery.Query query = DBQuery.and(
                DBQuery.or(DBQuery.is("index_template_type", Optional.of(ILLUMINATE_INDEX_TEMPLATE)),
                        DBQuery.is("index_template_type", Optional.empty())),
                DBQuery.is("index_prefix", indexPrefix),
                DBQuery.or(DBQuery.is("regular", Optional.of(true)),
                        DBQuery.is("regular", Optional.empty()))
        );

        final Optional<IndexSetConfig> indexSetConfig = indexSetService.findOne(query);
        if (indexSetConfig.isPresent()) {
            // A match without a template type is upgraded: it gets the Illuminate type and regular
            // set to true, is saved, and the saved config is returned instead of the one read.
            final boolean templateTypeNotSet = !indexSetConfig.get().indexTemplateType().isPresent();
            if (templateTypeNotSet) {
                logger.info("Previous Illuminate index template found [{}/{}]. Setting new [{}] type.",
                        indexSetConfig.get().title(), indexSetConfig.get().indexPrefix(), ILLUMINATE_INDEX_TEMPLATE);
                final IndexSetConfig updatedIndexSetConfig = indexSetConfig.get().toBuilder()
                        .indexTemplateType(ILLUMINATE_INDEX_TEMPLATE)
                        .isRegular(true)
                        .build();
                return Optional.of(indexSetService.save(updatedIndexSetConfig));
            }
        }
        return indexSetConfig;

    }

    /**
     * Holds the inputs of one installBundle call. The sets are stored as given, not copied, and
     * toString feeds the log messages.
     */
    public static class InstallationRequest {
        private final String bundleVersion;
        private final Set<String> processingPackIds;
        private final Set<String> spotlightPackIds;
        private final String user;

        public InstallationRequest(String bundleVersion, Set<String> processingPackIds, Set<String> spotlightPackIds, String user) {
            this.bundleVersion = bundleVersion;
            this.processingPackIds = processingPackIds;
            this.spotlightPackIds = spotlightPackIds;
            this.user = user;
        }

        public String getBundleVersion() {
            return bundleVersion;
        }

        public Set<String> getProcessingPackIds() {
            return processingPackIds;
        }

        public Set<String> getSpotlightPackIds() {
            return spotlightPackIds;
        }

        public String getUser() {
            return user;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("bundleVersion", bundleVersion)
                    .add("processingPackIds", processingPackIds)
                    .add("spotlightPackIds", spotlightPackIds)
                    .add("user", user)
                    .toString();
        }
    }

    /**
     * Pairs an index set with whether this installation created it; installBundle uses the flag to
     * keep new sets out of rotation.
     */
    private static class IndexSetWithMetadata {

        private final IndexSet indexSet;
        private final boolean isNewlyCreated;

        public IndexSetWithMetadata(IndexSet indexSet, boolean isNewlyCreated) {
            this.indexSet = indexSet;
            this.isNewlyCreated = isNewlyCreated;
        }

        public IndexSet getIndexSet() {
            return indexSet;
        }

        public boolean isNewlyCreated() {
            return isNewlyCreated;
        }

        public boolean isNotNewlyCreated() {
            return !isNewlyCreated();
        }
    }
}
