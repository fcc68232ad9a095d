/*
 * Manages uploaded content bundles and their packs: it stores bundle archives and records, deletes
 * inactive bundles, switches the active bundle and enables or disables its processing and
 * spotlight packs. Each changing operation first rejects the call in development mode, then works
 * through BundleDao for records and BundleInstaller for installed content. Bundle switches and
 * pack changes run inside suspendProcessingAndExecute, which pauses cluster message processing,
 * runs the step, restarts the plugin's processing and resumes messages. packIsCompatible decides
 * pack compatibility with the running server version, and both the pack listing and the carry-over
 * of packs during a bundle switch use it.
 */
package org.zennoren.plugins.illuminate.bundle;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.NotFoundException;

import org.apache.commons.io.IOUtils;
import org.bson.types.ObjectId;
import org.zennoren.plugins.files.FileOperationException;
import org.zennoren.plugins.files.FileService;
import org.zennoren.plugins.files.impl.GridFSFileService;
import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.content.BundleContentValidator;
import org.zennoren.plugins.illuminate.bundle.content.BundleMetadata;
import org.zennoren.plugins.illuminate.bundle.content.ProductionBundleContentFactory;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;
import org.zennoren.plugins.illuminate.bundle.dao.ProcessingPackRecord;
import org.zennoren.plugins.illuminate.bundle.dao.SpotlightPackRecord;
import org.zennoren.plugins.illuminate.installation.BundleInstallationException;
import org.zennoren.plugins.illuminate.installation.BundleInstaller;
import org.zennoren.plugins.illuminate.processing.control.ClusterProcessingControlFactory;
import org.zennoren.plugins.illuminate.rest.PackRecord;
import org.graylog2.plugin.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Locale.ENGLISH;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.graylog2.shared.utilities.StringUtils.f;

public class BundleManagementService {
    private static final Logger logger = LoggerFactory.getLogger(BundleManagementService.class);
    private static final String CONTENT_TYPE_ZIP = "zip";
    private static final String DEV_MODE_MESSAGE = "Illuminate bundle management from the UI is disabled while in Development Mode";
    /**
     * Version of the running server read from the classpath; every compatibility check compares
     * pack requirements against it.
     */
    private static final com.github.zafarkhaja.semver.Version CURRENT_VERSION = Version.CURRENT_CLASSPATH.getVersion();

    private final BundleDao bundleDao;
    private final FileService fileService;
    private final BundleInstaller bundleInstaller;
    private final ProductionBundleContentFactory productionBundleContentFactory;
    private final ClusterProcessingControlFactory clusterProcessingControlFactory;
    private final BundleContentValidator bundleContentValidator;
    /**
     * When false, installPacksForBundle still marks packs as enabled but skips the installer call
     * and logs a warning instead.
     */
    private final boolean elasticSearchInstallationEnabled;
    /**
     * When true, checkDevelopmentMode makes upload, delete, enable, install and uninstall throw,
     * while listing and lookups keep working.
     */
    private final boolean developmentModeEnabled;

    /**
     * The GridFS file service is held only through the FileService interface; the two flags come
     * from named configuration bindings.
     */
    @Inject
    BundleManagementService(BundleDao bundleDao,
                            GridFSFileService gridFSFileService,
                            BundleInstaller bundleInstaller,
                            ProductionBundleContentFactory productionBundleContentFactory,
                            ClusterProcessingControlFactory clusterProcessingControlFactory,
                            BundleContentValidator bundleContentValidator,
                            @Named("illuminate_elasticsearch_installation_enabled") boolean elasticSearchInstallationEnabled,
                            @Named("illuminate_development_mode_enabled") boolean developmentModeEnabled) {
        this.bundleDao = bundleDao;
        this.fileService = gridFSFileService;
        this.bundleInstaller = bundleInstaller;
        this.productionBundleContentFactory = productionBundleContentFactory;
        this.clusterProcessingControlFactory = clusterProcessingControlFactory;
        this.bundleContentValidator = bundleContentValidator;
        this.elasticSearchInstallationEnabled = elasticSearchInstallationEnabled;
        this.developmentModeEnabled = developmentModeEnabled;
    }

    /**
     * Stores a new bundle and returns its saved record. The stream is read fully into memory once,
     * and the same bytes feed validation, metadata reading and file storage. A version that
     * already exists is rejected before anything is written, and every processing and spotlight
     * pack starts disabled.
     */
    public BundleRecord upload(@Nonnull final String fileName,
                               @Nonnull final InputStream bundleZip) throws BundleOperationException {
        checkDevelopmentMode();

        final byte[] bundleFile = readBundleFile(bundleZip);

        final BundleContent bundleContent = productionBundleContentFactory.create(bundleFile);
        bundleContentValidator.validate(bundleContent);

        final BundleMetadata bundleMetadata = bundleContent.readMetadata();

        logger.debug("Received a bundle upload request. Bundle id: {}, bundle version: {}, file name: {}, size: {} bytes",
                bundleMetadata.bundle().id(),
                bundleMetadata.bundle().version(),
                fileName,
                bundleFile.length);

        // Runs before the file is saved, so a duplicate version leaves no stored file behind.
        validateBundleVersion(bundleMetadata);

        // The file is saved flagged as temporary and is flipped to non-temporary only after the
        // record save below returns, so if that save throws, the stored file keeps the temporary
        // flag.
        final String bundleFileId = fileService.save(new ByteArrayInputStream(bundleFile), fileName, CONTENT_TYPE_ZIP,
                ImmutableMap.of("temporary", true));

        logger.debug("Saving bundle {} version {}", bundleMetadata.bundle().id(), bundleMetadata.bundle().version());

        // Null requiredIndices become an empty set and a null spotlight list becomes an empty
        // list; requirement and version lists are passed through as given.
        final BundleRecord newBundleRecord = bundleDao.save(BundleRecord.builder()
                .id(new ObjectId())
                .bundleId(bundleMetadata.bundle().id())
                .version(bundleMetadata.bundle().version())
                .title(bundleMetadata.bundle().title())
                .description(bundleMetadata.bundle().description())
                .fileId(bundleFileId)
                // Only the first uploaded bundle is enabled automatically
                .enabled(bundleDao.countTotalBundles() == 0)
                .packs(bundleMetadata.packs().stream().map(
                        p -> ProcessingPackRecord.builder()
                            .packId(p.id())
                            .title(p.title())
                            .description(p.description())
                            .isCore(p.isCore())
                            .enabled(false)
                            .requiredIndices(p.requiredIndices() == null ? ImmutableSet.of() : p.requiredIndices())
                            .versionRequirements(p.versionRequirements())
                            .requiredPacks(p.requirements())
                            .build()
                ).collect(Collectors.toList()))
                .spotlightPacks(bundleMetadata.spotlightPacks() != null ?
                        bundleMetadata.spotlightPacks().stream().map(
                    p -> SpotlightPackRecord.builder()
                            .packId(p.id())
                            .description(p.description())
                            .title(p.title())
                            .enabled(false)
                            .packPath(p.path())
                            .requiredProcessingPacks(p.requirements())
                            .versionRequirements(p.versionRequirements())
                            .isCore(p.isCore())
                            .build()).collect(Collectors.toList()) : new ArrayList<>())
                .build());

        fileService.setAdditionalMetadata(bundleFileId, ImmutableMap.of("temporary", false));

        return newBundleRecord;
    }

    /**
     * Removes an inactive bundle by version. A missing version throws BundleNotFoundException and
     * an enabled bundle throws BundleEnabledException before anything is removed. A failure to
     * delete the stored file is only logged, so the record is still removed, and the success
     * message appears only when the DAO reports at least one deleted record.
     */
    public void delete(final String version) throws BundleNotFoundException, BundleEnabledException, BundleOperationException {
        checkDevelopmentMode();

        final BundleRecord bundle = bundleDao.readOneByVersion(version).orElseThrow(() -> new BundleNotFoundException(f("A bundle with version [%s] could not be not found.", version)));

        if (bundle.enabled()) {
            throw new BundleEnabledException(f("Bundle version [%s] is enabled. Enabled bundle cannot be deleted.", version));
        }

        try {
            fileService.delete(bundle.fileId());
        } catch (FileOperationException e) {
            logger.warn("Error deleting file [{}] for bundle version [{}].", bundle.fileId(), version);
        }

        if (bundleDao.delete(bundle.id().toHexString()) > 0) {
            logger.info("Deleted bundle version [{}] successfully.", version);
        }
    }

    /**
     * BundleOperationException is unchecked here, which lets this helper wrap the IOException
     * without declaring it.
     */
    private byte[] readBundleFile(InputStream fileStream) {
        try {
            return IOUtils.toByteArray(fileStream);
        } catch (IOException e) {
            throw new BundleOperationException("Failed reading bundle's input stream!", e);
        }
    }

    /**
     * Rejects the upload when any stored bundle already has this version string, logging a warning
     * and throwing.
     */
    private void validateBundleVersion(BundleMetadata bundleMetadata) {
        String bundleVersion = bundleMetadata.bundle().version();

        if (bundleDao.countBundlesByVersion(bundleVersion) > 0) {
            logger.warn("Bundle version '{}' already exists", bundleVersion);
            throw new BundleOperationException(f("Bundle version '%s' already exists", bundleVersion));
        }
    }

    public List<BundleRecord> listManagedBundles() {
        return bundleDao.readAll();
    }

    /**
     * Returns empty when no record has the version; callers choose their own exception,
     * IllegalArgumentException in searchBundlePacksByVersion and NotFoundException in
     * enableBundle.
     */
    public Optional<BundleRecord> findBundleByVersion(String version) {
        return bundleDao.readOneByVersion(version);
    }

    /**
     * Lists a bundle's processing and spotlight packs together, keeps those matching the query and
     * sorts them by title ignoring case, so the two pack types end up interleaved. An unknown
     * version throws IllegalArgumentException, and a null or empty query keeps every pack.
     */
    public List<PackRecord> searchBundlePacksByVersion(String version, String query) {
        final BundleRecord bundleByVersion = findBundleByVersion(version)
            .orElseThrow(() -> new IllegalArgumentException(f("No bundle with version '%s' found in the system!", version)));

        List<PackRecord> records = getPackRecordList(bundleByVersion);

        return records.stream()
                .filter(p -> filter(p, query))
                .sorted(Comparator.comparing(PackRecord::title, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Matches when the query appears anywhere in the title or description, both lower-cased with
     * the English locale; for example, the query "DNS" matches a pack titled "Windows dns events".
     */
    private boolean filter(PackRecord packRecord, String query) {
        return isEmpty(query) ||
            packRecord.title().toLowerCase(ENGLISH).contains(query.toLowerCase(ENGLISH)) ||
            packRecord.description().toLowerCase(ENGLISH).contains(query.toLowerCase(ENGLISH));
    }

    /**
     * Makes the given version the active bundle and carries over what was enabled in the previous
     * one. The version lookup happens before processing is paused, so an unknown version throws
     * NotFoundException without touching the cluster. Everything after that runs while processing
     * is suspended.
     */
    public void enableBundle(String version, String authorizationToken, String user) throws BundleOperationException {
        checkDevelopmentMode();

        final BundleRecord newBundle = findBundleByVersion(version)
                .orElseThrow(() -> new NotFoundException(f("Bundle with version '%s' not found in the system!", version)));

        logger.debug("Requested to enable bundle version '{}'", version);

        suspendProcessingAndExecute(authorizationToken, () -> {
            Set<String> activeProcessingPackIds;
            Set<String> activeSpotlightPackIds;
            Optional<BundleRecord> activeBundle = bundleDao.getActiveBundle();
            if (activeBundle.isPresent()) {
                BundleRecord bundle = activeBundle.get();

                // Example: the old bundle has p1 and p2 enabled, and the new bundle's p2 requires
                // a newer server than the running one; p2 goes into the unsupported set, only p1
                // is carried over, and p2 is handed to handleNewBundleLookupEntities. Enabled ids
                // that do not exist in the new bundle are not checked and stay in the set.
                activeProcessingPackIds = bundle.packs().stream()
                        .filter(ProcessingPackRecord::enabled)
                        .map(ProcessingPackRecord::packId).collect(Collectors.toSet());

                // Disregard any active packs that are not compatible with the current Graylog version
                Set<String> unsupportedActiveProcessingPackIds = newBundle.packs()
                        .stream()
                        .filter(p -> activeProcessingPackIds.contains(p.packId())
                                && !packIsCompatible(p.versionRequirements(), CURRENT_VERSION))
                        .map(ProcessingPackRecord::packId)
                        .collect(Collectors.toSet());
                activeProcessingPackIds.removeAll(unsupportedActiveProcessingPackIds);

                final Set<SpotlightPackRecord> activeSpotlightPacks = bundle.spotlightPacks()
                        .stream()
                        .filter(SpotlightPackRecord::enabled)
                        .collect(Collectors.toSet());
                // If the new bundle has no spotlight packs, nothing is carried over, which later
                // lets the core spotlight branch run on the new bundle.
                activeSpotlightPackIds = newBundle.spotlightPacks().isEmpty() ?
                        new HashSet<>() : activeSpotlightPacks
                        .stream()
                        .map(SpotlightPackRecord::packId)
                        .collect(Collectors.toSet());

                // Disregard any active packs that are not compatible with the current Graylog version
                Set<String> unsupportedActiveSpotlightPackIds = newBundle.spotlightPacks()
                        .stream()
                        .filter(p -> activeSpotlightPackIds.contains(p.packId())
                                && !packIsCompatible(p.versionRequirements(), CURRENT_VERSION))
                        .map(SpotlightPackRecord::packId)
                        .collect(Collectors.toSet());
                activeSpotlightPackIds.removeAll(unsupportedActiveSpotlightPackIds);

                // Uninstall the previous bundle's active spotlight packs together with its core spotlight packs
                Set<SpotlightPackRecord> spotlightsToUninstall = new HashSet<>();
                // The old active set is uninstalled in full, including packs that will be carried
                // over; those are installed again near the end of this action.
                spotlightsToUninstall.addAll(activeSpotlightPacks);
                spotlightsToUninstall.addAll(bundle.spotlightPacks().stream()
                        .filter(SpotlightPackRecord::isCore)
                        .collect(Collectors.toSet()));
                bundleInstaller.uninstallContentPacksForSpotlights(spotlightsToUninstall);

                bundleInstaller.handleNewBundleLookupEntities(
                        bundle,
                        newBundle,
                        unsupportedActiveProcessingPackIds);

                logger.debug("Active bundle found with active processing packs: {} and active spotlight packs: {}",
                        activeProcessingPackIds, activeSpotlightPackIds);
            } else {
                activeProcessingPackIds = new HashSet<>();
                activeSpotlightPackIds = new HashSet<>();
            }
            bundleDao.disableActiveBundle();
            bundleDao.enableBundle(version);

            Set<String> coreSpotlightPackIds = new HashSet<>();
            if (activeSpotlightPackIds.isEmpty()) {
                // If no spotlight packs were previously active, make sure the new bundle's core spotlight packs are installed
                coreSpotlightPackIds = newBundle.spotlightPacks().stream()
                        .filter(SpotlightPackRecord::isCore)
                        .map(SpotlightPackRecord::packId)
                        .collect(Collectors.toSet());
            }
            // markPacksAsEnabled receives only the carried-over ids; core spotlight ids are merged
            // in afterwards, so they are installed but not marked as enabled.
            if (!activeProcessingPackIds.isEmpty() || !activeSpotlightPackIds.isEmpty() || !coreSpotlightPackIds.isEmpty()) {
                // Only mark and install packs if there are packs to carry over or core spotlight packs to install
                bundleDao.markPacksAsEnabled(version, activeProcessingPackIds, activeSpotlightPackIds);

                if (!activeSpotlightPackIds.isEmpty() || !coreSpotlightPackIds.isEmpty()) {
                    // Example: carried {} with core {c1} installs {c1}, while carried {s1} leaves
                    // the core set empty (it is computed only when nothing was carried) and
                    // installs {s1}.
                    activeSpotlightPackIds.addAll(coreSpotlightPackIds);
                    bundleInstaller.installContentPacksForSpotlightIds(
                            activeSpotlightPackIds,
                            user);
                }
            }
        });
    }

    /**
     * Enables and installs the requested packs of a bundle. Requested ids are compared against the
     * currently active bundle's records, not the record for bundleVersion, and ids already enabled
     * there are dropped so only new packs are marked and installed. The comparison runs before
     * processing is paused; marking and installing run while it is paused.
     */
    public void installPacksForBundle(final String bundleVersion,
                                      final Set<String> processingPackIds,
                                      final Set<String> spotlightPackIds,
                                      final String authorizationToken,
                                      String user) throws BundleOperationException {
        checkDevelopmentMode();

        Set<String> spotlightPacksToInstall;
        Set<String> processingPacksToInstall;
        Set<String> coreSpotlightPacks;

        // These flags stay true unless the active bundle has packs of that type and the request
        // names some; only then do they reflect whether any were already enabled.
        boolean noEnabledSpotlightPacks = true;
        boolean noEnabledProcessingPacks = true;
        Optional<BundleRecord> activeBundle = bundleDao.getActiveBundle();
        if (activeBundle.isPresent()) {
            List<SpotlightPackRecord> spotlightPackRecords = activeBundle.get().spotlightPacks();
            List<ProcessingPackRecord> processingPackRecords = activeBundle.get().packs();

            coreSpotlightPacks = spotlightPackRecords.stream()
                    .filter(SpotlightPackRecord::isCore)
                    .map(SpotlightPackRecord::packId)
                    .collect(Collectors.toSet());

            if (spotlightPackRecords.isEmpty() || spotlightPackIds.isEmpty()) {
                // If no spotlight packs exist in the active bundle or none are being enabled, take the requested ones as is
                spotlightPacksToInstall = spotlightPackIds;
            } else {
                Set<String> enabledSpotlightPackIds = spotlightPackRecords.stream()
                        .filter(SpotlightPackRecord::enabled)
                        .map(SpotlightPackRecord::packId).collect(Collectors.toSet());

                noEnabledSpotlightPacks = enabledSpotlightPackIds.isEmpty();
                // Example: enabled spotlight ids {s1} and request {s1, s2} install only {s2} and
                // set noEnabledSpotlightPacks to false.
                spotlightPacksToInstall = spotlightPackIds
                        .stream()
                        .filter(id -> !enabledSpotlightPackIds.contains(id))
                        .collect(Collectors.toSet());
            }

            if (processingPackRecords.isEmpty() || processingPackIds.isEmpty()) {
                // If no processing packs exist in the active bundle or none are being enabled, take the requested ones as is
                processingPacksToInstall = processingPackIds;
            } else {
                Set<String> enabledProcessingPackIds = processingPackRecords.stream()
                        .filter(ProcessingPackRecord::enabled)
                        .map(ProcessingPackRecord::packId).collect(Collectors.toSet());

                noEnabledProcessingPacks = enabledProcessingPackIds.isEmpty();
                processingPacksToInstall = processingPackIds
                        .stream()
                        .filter(id -> !enabledProcessingPackIds.contains(id))
                        .collect(Collectors.toSet());
            }
        } else {
            spotlightPacksToInstall = spotlightPackIds;
            coreSpotlightPacks = new HashSet<>();
            processingPacksToInstall = processingPackIds;
        }

        logger.debug("Requested to enable processing packs {} and spotlight packs {} for version '{}'",
                processingPackIds, spotlightPackIds, bundleVersion);

        // Core spotlight packs are added only when neither check found an enabled pack; for
        // example, an active bundle with nothing enabled and a request for {p1} also installs that
        // bundle's core spotlight packs.
        boolean installCoreContentPacks = noEnabledProcessingPacks && noEnabledSpotlightPacks;

        suspendProcessingAndExecute(authorizationToken, () -> {
            // Core ids are merged after this call, so here too they are installed but not marked
            // as enabled.
            bundleDao.markPacksAsEnabled(bundleVersion, processingPacksToInstall, spotlightPacksToInstall);
            // If nothing was enabled/installed previously, make sure the core packs are also installed
            if (installCoreContentPacks) {
                spotlightPacksToInstall.addAll(coreSpotlightPacks);
            }
            // With the installation flag off, the packs are still marked enabled above, but the
            // installer is not called.
            if (elasticSearchInstallationEnabled) {
                bundleInstaller.installBundle(
                        new BundleInstaller.InstallationRequest(bundleVersion,
                            processingPacksToInstall,
                            spotlightPacksToInstall,
                            user));
            } else {
                logger.warn("Illuminate Elasticsearch installation is disabled. Skipping automated Elasticsearch installation steps.");
            }
        });
    }

    /**
     * Runs action with cluster message processing paused. If pausing throws, a resume is attempted
     * and the original exception is rethrown without running the action. After the action, plugin
     * processing is restarted and then messages are resumed, both in finally so they also run when
     * the action throws; the action's exception still propagates afterwards.
     */
    private void suspendProcessingAndExecute(String authorizationToken, Runnable action) {
        ClusterProcessingControlFactory.ClusterProcessingControl clusterProcessingControl
                = clusterProcessingControlFactory.create(authorizationToken);

        try {
            clusterProcessingControl.pauseGraylogMessageProcessingAndWaitForEmptyOutputBuffers();
        } catch (Exception e) {
            logger.warn("Graylog message processing failed to pause! Attempting to resume and skipping action execution");
            tryResumingMessageProcessing(clusterProcessingControl);
            throw e;
        }

        try {
            action.run();
        } finally {
            // Whether the operation succeeded or threw an exception, we still need to make an attempt to resume processing
            tryRestartingIlluminateProcessing(clusterProcessingControl);
            tryResumingMessageProcessing(clusterProcessingControl);
        }
    }

    /**
     * A restart failure is logged, not thrown, so the resume step that follows in the finally
     * block still runs.
     */
    private void tryRestartingIlluminateProcessing(ClusterProcessingControlFactory.ClusterProcessingControl control) {
        try {
            control.restartIlluminateProcessing();
        } catch (RuntimeException e) {
            // Swallow the exception in case we can still resume Graylog message processing
            logger.warn("Illuminate processing restart failed!", e);
        }
    }

    /**
     * A failure is only logged, so it never replaces an exception already thrown by the pause or
     * the action.
     */
    private void tryResumingMessageProcessing(ClusterProcessingControlFactory.ClusterProcessingControl control) {
        try {
            control.resumeGraylogMessageProcessing();
        } catch (RuntimeException e) {
            logger.warn("Graylog message processing failed to resume!", e);
        }
    }

    /**
     * Disables the requested packs. Spotlight content is uninstalled first; processing packs need
     * an active bundle, and without one noActiveBundleFound is thrown. Pack lists are read from
     * the active bundle, not looked up by bundleVersion.
     */
    public void uninstallPacksForBundle(String bundleVersion,
                                        Set<String> processingPackIds,
                                        Set<String> spotlightPackIds,
                                        String authorizationToken) throws BundleOperationException {
        checkDevelopmentMode();

        logger.debug("Requested to disable processing packs {} and spotlight packs {} for version '{}'",
            processingPackIds, spotlightPackIds, bundleVersion);

        suspendProcessingAndExecute(authorizationToken, () -> {
            if (!spotlightPackIds.isEmpty()) {
                bundleInstaller.uninstallContentPacksForSpotlightIds(spotlightPackIds);
            }
            if (!processingPackIds.isEmpty()) {
                final BundleRecord bundle = bundleDao.getActiveBundle()
                        .orElseThrow(BundleInstallationException::noActiveBundleFound);

                List<ProcessingPackRecord> enabledNonCorePacks = bundle.packs().stream()
                        .filter(pack -> pack.enabled() && !pack.isCore())
                        .collect(Collectors.toList());
                // This holds when the request covers every enabled non-core pack, which is also
                // the case when none are enabled. Example: with enabled non-core {p1, p2}, the
                // request {p1, p2} adds the cores and removes core spotlight content, while the
                // request {p1} leaves the cores in place.
                if (processingPackIds.containsAll(enabledNonCorePacks.stream()
                        .map(ProcessingPackRecord::packId)
                        .collect(Collectors.toSet()))) {

                    // Add cores to the packs to be uninstalled. Otherwise, the lookup tables won't be uninstalled.
                    processingPackIds.addAll(bundle.packs().stream()
                            .filter(ProcessingPackRecord::isCore)
                            .map(ProcessingPackRecord::packId)
                            .collect(Collectors.toList()));

                    // Remove the core content packs
                    Set<SpotlightPackRecord> coreSpotlightPacks = bundle.spotlightPacks()
                            .stream()
                            .filter(SpotlightPackRecord::isCore)
                            .collect(Collectors.toSet());
                    bundleInstaller.uninstallContentPacksForSpotlights(coreSpotlightPacks);
                }

                // Remove the lookup tables
                bundleInstaller.uninstallLookupTableDbEntities(bundleVersion, processingPackIds);
            }
            // processingPackIds may now include the core ids added above, so those are marked
            // disabled as well.
            bundleDao.markPacksAsDisabled(bundleVersion, processingPackIds, spotlightPackIds);
        });
    }

    /**
     * Called first by every changing operation, so development mode rejects the call before any
     * state is read or written.
     */
    private void checkDevelopmentMode() throws BundleOperationException {
        if (this.developmentModeEnabled) {
            logger.warn(DEV_MODE_MESSAGE);
            throw new BundleOperationException(DEV_MODE_MESSAGE);
        }
    }

    /**
     * Flattens a bundle's packs into one list, processing packs first with type PROCESSING and
     * then spotlight packs with type SPOTLIGHT. For processing packs the "core" entry is dropped
     * from the requirements, while spotlight requirements pass through unchanged. Each entry's
     * isCompatible flag comes from packIsCompatible against the running version.
     */
    public List<PackRecord> getPackRecordList(BundleRecord bundle) {
        List<PackRecord> packs = bundle.packs().stream()
            .map(p -> PackRecord.builder()
                .type("PROCESSING")
                .description(p.description())
                .enabled(p.enabled())
                .packId(p.packId())
                .isCore(p.isCore())
                .title(p.title())
                .requirements(p.requiredPacks().stream().filter(req -> !req.equals("core")).toList())
                .versionRequirements(p.versionRequirements())
                .isCompatible(packIsCompatible(p.versionRequirements(), CURRENT_VERSION))
                .build()
            )
            .collect(Collectors.toList());

        packs.addAll(bundle.spotlightPacks()
            .stream().map(p -> PackRecord.builder()
                .type("SPOTLIGHT")
                .description(p.description())
                .enabled(p.enabled())
                .packId(p.packId())
                .isCore(p.isCore())
                .title(p.title())
                .requirements(p.requiredProcessingPacks())
                .versionRequirements(p.versionRequirements())
                .isCompatible(packIsCompatible(p.versionRequirements(), CURRENT_VERSION))
                .build()
            ).toList());

        return packs;
    }

    /**
     * Treats the last requirement as the newest, and any version at or above it passes. Otherwise
     * the earlier entries are scanned for one with the same major and minor version, and the first
     * match decides by patch. Example: with requirements [5.0.3, 5.1.2, 6.0.0], 6.0.1 passes;
     * 5.1.4 matches 5.1.2 and passes; 5.1.1 fails on patch; 5.2.0 matches nothing and fails.
     */
    @VisibleForTesting
    boolean packIsCompatible(List<String> versionRequirements, com.github.zafarkhaja.semver.Version currentVersion) {
        if (versionRequirements.isEmpty()) {
            // The pack has no version requirements
            return true;
        }

        int numRequirements = versionRequirements.size();
        com.github.zafarkhaja.semver.Version latestRequirement =
                com.github.zafarkhaja.semver.Version.valueOf(versionRequirements.get(numRequirements - 1));
        if (currentVersion.greaterThanOrEqualTo(latestRequirement)) {
            // The pack is compatible with the latest version listed in the requirements
            return true;
        }

        // Check if the current version has a corresponding entry in the requirements (same major and minor version)
        for (int i = 0; i < numRequirements - 1; i++) {
            com.github.zafarkhaja.semver.Version requirement =
                    com.github.zafarkhaja.semver.Version.valueOf(versionRequirements.get(i));
            if (currentVersion.getMajorVersion() == requirement.getMajorVersion() &&
                    currentVersion.getMinorVersion() == requirement.getMinorVersion()) {
                return currentVersion.getPatchVersion() >= requirement.getPatchVersion();
            }
        }

        // Reached when the version is below the last requirement and no earlier entry shares its
        // major and minor version.
        return false;
    }
}
