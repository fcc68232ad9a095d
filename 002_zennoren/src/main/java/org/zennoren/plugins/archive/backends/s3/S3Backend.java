package org.zennoren.plugins.archive.backends.s3;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;
import com.google.inject.assistedinject.Assisted;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.zennoren.plugins.archive.backends.AbstractArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveJobParameters;
import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.plugins.archive.job.UploadingArchivingProgressMonitor;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadataGenerator;
import org.zennoren.plugins.archive.metadata.IndexArchiveSegment;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;
import org.zennoren.plugins.archive.metadata.db.dto.DtoConverter;
import org.zennoren.plugins.archive.metadata.json.JsonMetadataWriter;
import org.zennoren.plugins.archive.segment.ArchiveSegmentWriter;
import org.zennoren.plugins.archive.segment.PostSegmentHook;
import org.zennoren.plugins.archive.segment.SegmentMetadataCollector;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.json.JsonSegmentWriter;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.security.encryption.EncryptedValue;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.core.exception.SdkClientException;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * Backend that keeps archive segments and metadata as objects in one bucket, with a local spool
 * directory mirroring the remote key layout.
 */
public class S3Backend extends AbstractArchiveBackend {
    private static final Logger LOG = LoggerFactory.getLogger(S3Backend.class);

    /**
     * Turns the metadata DTO parsed from a remote JSON file back into IndexArchiveMetadata in
     * readMetadataFile.
     */
    private final IndexArchiveMetadata.Converter converter;

    private final S3BackendSettings backendSettings;
    private final IndexArchiveMetadataGenerator metadataGenerator;
    /**
     * Null until s3BackendClient first runs, then reused by every S3 operation of this instance.
     */
    private S3BackendClient s3BackendClientInstance;

    /**
     * Assisted-injection factory: the caller supplies only the backend config, and the injector
     * fills the remaining constructor arguments.
     */
    public interface Factory extends ArchiveBackend.Factory<S3Backend> {
        S3Backend create(ArchiveBackendConfig config);
    }

    @Inject
    public S3Backend(@Assisted ArchiveBackendConfig config,
                     S3BackendSettings.Converter settingsConverter,
                     ArchiveConfigProvider archiveConfigProvider,
                     OutputTemplate.Factory outputTemplateFactory,
                     IndexArchiveMetadata.Converter converter,
                     ArchiveObjectMapperProvider objectMapperProvider,
                     @Named("archive_scroll_batch_size") int scrollBatchSize,
                     IndexTools indexTools,
                     Messages messages,
                     ArchiveMetadataService archiveMetadataService,
                     IndexArchiveMetadataGenerator metadataGenerator) {
        super(config, outputTemplateFactory, messages, objectMapperProvider, archiveConfigProvider,
              archiveMetadataService, indexTools, scrollBatchSize);
        this.converter = converter;
        this.metadataGenerator = metadataGenerator;
        // Settings are converted once from the config DTO here; the field is final, so the client
        // created later always uses these values.
        this.backendSettings = settingsConverter.fromDto(config.settings());
    }

    /**
     * Creates the client from backendSettings on first call and returns the same instance
     * afterwards.
     */
    public S3BackendClient s3BackendClient() {
        // TODO convert to injected class?
        if (s3BackendClientInstance == null) {
            s3BackendClientInstance = new S3BackendClient(backendSettings);
        }
        return s3BackendClientInstance;
    }

    @Override
    public ArchivingProgressMonitor createProgressMonitor(String indexName) {
        // Returns a monitor that also tracks uploads; createArchive reads the uploaded count from
        // the monitor it receives.
        return new UploadingArchivingProgressMonitor(indexName);
    }

    @Override
    public void createArchive(final String archiveId, final String indexName, Optional<Set<String>> includedStreams, final ArchivingProgressMonitor monitor, DateTime archiveCreationDate, long totalDocuments) throws ArchivingException {
        // The output path is derived from archive id and creation date; deleteArchive and load
        // derive it the same way, so they find the same key prefix.
        final Path outputPath = outputPath(archiveId, archiveCreationDate);

        final ArchiveJobParameters jobParameters = ArchiveJobParameters.create(
            indexName,
            includedStreams,
            archiveId,
            outputPath,
            totalDocuments,
            archiveCreationDate
        );

        // The spool directory is the spool root resolved against the output path, so local file
        // paths mirror remote keys; getUploadPathFromSpoolFile relies on this.
        final Path spoolDirectory = getSpoolDirectory(outputPath);

        // A false result means the metadata object already exists, so the job ends quietly instead
        // of overwriting a finished archive.
        if(!prepareForArchive(jobParameters, spoolDirectory)) {
            return;
        }

        final SegmentMetadataCollector segmentMetadataCollector = new SegmentMetadataCollector();
        // Measures spooling plus uploading, because archiveIntoSegments waits for the uploader to
        // shut down before this stopwatch is stopped.
        final Stopwatch stopwatch = Stopwatch.createStarted();

        // try-with-resources closes the uploader on every path; any exception, including an
        // ArchivingException from archiveIntoSegments, is wrapped again in a new
        // ArchivingException.
        try (final S3Uploader s3Uploader = new S3Uploader(s3BackendClient())) {
            archiveIntoSegments(jobParameters, monitor, s3Uploader, segmentMetadataCollector);
        } catch (Exception e) {
            LOG.warn("Exception while creating segments", e);
            throw new ArchivingException(e);
        }

        // Counts are read only after the uploader has shut down, so they reflect the finished run.
        long processedDocuments = monitor.getProcessedDocuments();
        long writtenDocuments = monitor.getWrittenDocuments();
        long uploadedDocuments = monitor.getUploadedDocuments();

        // A cancelled job removes its partial remote objects and spool files and returns without
        // throwing.
        if (monitor.isCancelled()) {
            LOG.warn("Archiving job has been cancelled. Spooled {} and uploaded {} out of {} documents.",
                     writtenDocuments, uploadedDocuments, totalDocuments);
            s3BackendClient().cleanup();
            deleteIncompleteArchive(spoolDirectory, outputPath);
            return;
        }

        // Example: with totalDocuments 1000 and processedDocuments 990, the partial archive is
        // deleted and an ArchivingException carrying the upload and spool counts is thrown.
        if (processedDocuments < totalDocuments) {
            final String error = String.format(Locale.ENGLISH, "Uploaded only %d (spooled %d) out of %d documents of index %s, not deleting/closing index %s",
                                               uploadedDocuments, writtenDocuments, totalDocuments, indexName, indexName);
            LOG.error(error);
            deleteIncompleteArchive(spoolDirectory, outputPath);
            throw new ArchivingException(error);
        }

        final Duration creationDuration = Duration.millis(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
        // Metadata is built only after the count checks pass, so a metadata object exists only for
        // a complete archive.
        createArchiveMetaData(jobParameters, monitor, creationDuration, segmentMetadataCollector);

        LOG.info("Archived {} out of {} documents in index {}.", processedDocuments, totalDocuments, indexName);
    }

    private void archiveIntoSegments(ArchiveJobParameters jobParameters, ArchivingProgressMonitor monitor, S3Uploader s3Uploader, SegmentMetadataCollector segmentMetadataCollector) throws ArchivingException {
        final Path spoolDirectory = getSpoolDirectory(jobParameters.outputPath());
        final ArchiveSegmentWriter segmentWriter;
        try {
            // The uploader is started before the writer exists, so the hook can queue an upload as
            // soon as the first segment is complete.
            s3Uploader.start(monitor);
            // Called with each finished segment's metadata; it queues that segment's local file
            // for upload under the output path.
            final PostSegmentHook uploadCallback = meta -> queueSegmentUpload(s3Uploader, jobParameters.outputPath(), meta);
            segmentWriter = new JsonSegmentWriter(spoolDirectory,
                                                  archiveConfig,
                                                  segmentMetadataCollector,
                                                  getObjectMapper(),
                                                  uploadCallback);
        } catch (Exception e) {
            // Setup failure removes whatever was already created remotely and locally before
            // rethrowing.
            LOG.error("Unable to create JSON segment writer for archive <{}>", jobParameters.archiveId(), e);
            deleteIncompleteArchive(spoolDirectory, jobParameters.outputPath());
            throw new ArchivingException(e);
        }

        LOG.info("Archiving to S3 bucket {}", backendSettings.bucket());
        try {
            // Spools through the base class, starting from the injected scroll batch size, and
            // hands documents to the segment writer.
            archiveWithDynamicBatchSize(jobParameters, monitor, segmentWriter, scrollBatchSize);
        } catch (Exception e) {
            LOG.error("Error while spooling from index " + jobParameters.indexName(), e);
            // Marks the monitor the uploader was started with as cancelled before the remote
            // objects and spool files are removed.
            monitor.setCancelled();
            s3BackendClient().cleanup();
            deleteIncompleteArchive(spoolDirectory, jobParameters.outputPath());
            throw new ArchivingException(e);
        } finally {
            // The writer is closed on both paths; an IOException from close is only logged so it
            // does not replace the spooling exception.
            try {
                segmentWriter.close();
            } catch (IOException e) {
                LOG.error("Unable to close segment writer", e);
            }
        }
        // Reached only when spooling succeeded; waits for queued uploads so the listing in
        // buildMetadata sees every segment.
        s3Uploader.waitforShutdown();
    }

    private void createArchiveMetaData(final ArchiveJobParameters jobParameters, final ArchivingProgressMonitor monitor, final Duration creationDuration, final SegmentMetadataCollector segmentMetadataCollector) throws ArchivingException {
        final Path outputPath = jobParameters.outputPath();
        final Path spoolDirectory = getSpoolDirectory(outputPath);
        // Order matters: metadata is built from the remote listing, then written, uploaded and
        // saved, and the spool directory is deleted only after all of that succeeds.
        try {
            final IndexArchiveMetadata metadata = buildMetadata(jobParameters,
                                                                segmentMetadataCollector,
                                                                creationDuration,
                                                                monitor.getTimestampMin(),
                                                                monitor.getTimestampMax());

            writeMetadata(metadata, spoolDirectory);
            deleteSpoolDirectory(spoolDirectory);
        } catch (Exception e) {
            // The error names the local metadata file path inside the spool directory.
            final String error = "Unable to build, write and upload archive metadata <" + spoolDirectory.resolve(archiveConfig
                    .metadataFilename
                    ()) + ">";
            LOG.error(error, e);
            deleteIncompleteArchive(spoolDirectory, outputPath);
            throw new ArchivingException(error, e);
        }
    }

    private IndexArchiveMetadata buildMetadata(ArchiveJobParameters jobParameters, SegmentMetadataCollector segmentMetadataCollector, Duration creationDuration, long timestampMin, long timestampMax) {
        // Segments come from the remote listing rather than the local files, so only objects that
        // actually reached the bucket are recorded.
        final List<S3Object> segmentObjects = s3BackendClient().listObjects();
        final Set<IndexArchiveSegment> segments = segmentObjects.stream()
                .filter(s -> s.key().startsWith(jobParameters.withOutputPath(archiveConfig.segmentFilenamePrefix())))
                .map(segment -> {
                    // Strips the output path and slash to get the name the collector used, e.g.
                    // key "x/y/seg-1" with output path "x/y" gives "seg-1".
                    final String segmentName = segment.key().substring((jobParameters.outputPath() + "/").length());
                    final SegmentMetadataCollector.Metadata segmentMetadata = segmentMetadataCollector.getSegment(segmentName);
                    return IndexArchiveSegment.builder()
                            .path(segmentName)
                            .size(segment.size())
                            .rawSize(segmentMetadata.uncompressedSize())
                            .compressionType(archiveConfig.segmentCompressionType())
                            .checksum(Checksum.of(segmentMetadata.getHash(), archiveConfig.segmentChecksumType()))
                            .build();
                })
                .collect(Collectors.toSet());

        // The monitor's minimum and maximum timestamps are epoch milliseconds, converted to UTC
        // DateTimes.
        return metadataGenerator.createMetadata(jobParameters, segments, creationDuration, new DateTime(timestampMin, DateTimeZone.UTC), new DateTime(timestampMax, DateTimeZone.UTC));
    }

    private boolean prepareForArchive(final ArchiveJobParameters jobParameters, final Path spoolDirectory) throws ArchivingException {
        try {
            // The metadata object marks a completed archive, since it is uploaded last.
            if (s3BackendClient().doesFileExist(jobParameters.withOutputPath(archiveConfig.metadataFilename()))) {
                LOG.warn("Archive \"{}\" for index \"{}\" already exists, not running archive job!", jobParameters.archiveId(), jobParameters.indexName());

                return false;
            }
            // Runs on each archive job before the spool directory is created.
            s3BackendClient().createBucket();
            // createDirectories does not fail when the directory already exists.
            Files.createDirectories(spoolDirectory);
            return true;
        } catch (SdkClientException | S3Exception | IOException e) {
            final String error = String.format(Locale.US, "Unable to set up archiving bucket or spool directory <%s>", e.toString());
            LOG.error(error);
            throw new ArchivingException(error);
        } catch (Exception e) {
            LOG.error("Unable to set up archiving bucket or spool directory", e);
            throw new ArchivingException(e);
        }
    }

    /**
     * Local file and remote key are both resolved from the same segment name, one under the spool
     * directory and one under the output path.
     */
    private void queueSegmentUpload(S3Uploader s3Uploader, Path outputPath, SegmentMetadataCollector.Metadata segment)
            throws IllegalStateException {
        final Path spoolDirectory = getSpoolDirectory(outputPath);
        final String segmentName = segment.getSegmentName();
        final File localFile = spoolDirectory.resolve(segmentName).toFile();
        final String s3FilePath = outputPath.resolve(segmentName).toString();
        // The segment's document count travels with the upload request.
        final long segmentDocCount = segment.getDocumentCounter().getCount();
        s3Uploader.queueUpload(new S3Uploader.UploadRequest(localFile, s3FilePath, segmentDocCount));
    }

    /**
     * The remote key is the spool file path with the spool root removed.
     */
    private void uploadFileFromSpoolDir(final Path localFile) throws InterruptedException, ExecutionException, IOException {
        final Path uploadPath = getUploadPathFromSpoolFile(localFile);
        s3BackendClient().uploadFile(localFile.toFile(), uploadPath.toString());
    }

    @Override
    public void deleteArchive(CatalogEntryDTO entry) {
        // Rejects a catalog entry recorded for a different backend id before anything is deleted.
        if (!this.id().equals(entry.backendId())) {
            throw new IllegalArgumentException("Catalog entry <" + entry.id() + "> does not belong to backend <" + this.id() + ">");
        }
        // Rebuilds the same output path createArchive used from the entry's archive id and
        // creation date.
        final Path outputPath = outputPath(entry.archiveId(), entry.createdAt());
        deleteObjectsFromPath(outputPath);
    }

    @Override
    protected InputStream getSegmentInputStream(final Path segmentPath) throws Exception {
        // The segment path string is used directly as the object key.
        return s3BackendClient().openRemoteFile(segmentPath.toString());
    }

    private void writeMetadata(final IndexArchiveMetadata metadata, final Path spoolDirectory) throws IOException, ExecutionException, InterruptedException {
        // The metadata JSON is written into the spool directory and uploaded under the matching
        // key; the database record is saved only after the upload returns.
        final Path metadataFile = spoolDirectory.resolve(archiveConfig.metadataFilename());
        JsonMetadataWriter.write(metadataFile, metadata, getObjectMapper());
        uploadFileFromSpoolDir(metadataFile);
        archiveMetadataService.save(DtoConverter.toDbDto(metadata, id()));
    }

    /**
     * Removes remote objects before the local spool directory.
     */
    public void deleteIncompleteArchive(Path spoolDirectory, Path outputPath) {
        deleteObjectsFromPath(outputPath);
        deleteSpoolDirectory(spoolDirectory);
    }

    private void deleteSpoolDirectory(final Path spoolDirectory) {
        try {
            LOG.debug("Deleting archive in spool directory <{}>", spoolDirectory);
            // A failed delete is logged and not rethrown, so cleanup never raises from here.
            FileUtils.deleteDirectory(spoolDirectory.toFile());
        } catch (IOException e) {
            LOG.error("Couldn't delete archive in spool directory <{}>", spoolDirectory, e);
        }
    }

    private void deleteObjectsFromPath(Path outputPath) {
        // Lists every object in the bucket and keeps keys starting with the output path string;
        // when none match, an empty set is passed to deleteObjects.
        Set<String> incompleteArchiveFiles = s3BackendClient().listObjects().stream()
                .map(S3Object::key)
                .filter(f -> f.startsWith(outputPath.toString()))
                .collect(Collectors.toSet());

        s3BackendClient().deleteObjects(incompleteArchiveFiles);
    }

    @Override
    public Optional<IndexArchiveMetadata> load(CatalogEntryDTO catalogEntry) {
        // Builds the metadata key from the catalog entry; a missing or unreadable file yields an
        // empty Optional via readMetadataFile's null.
        final String metadataFilename = archiveConfig.metadataFilename();
        final String path = outputPath(catalogEntry.archiveId(), catalogEntry.createdAt()).resolve(metadataFilename).toString();
        final IndexArchiveMetadata metadata = readMetadataFile(path);
        return Optional.ofNullable(metadata);
    }

    @Override
    public Collection<IndexArchiveMetadata> loadAllMetadata() {
        final String metadataFilename = archiveConfig.metadataFilename();

        // Keys must end with a slash plus the metadata filename, so a metadata file at the bucket
        // root is not picked up.
        List<String> metaDataFilePaths = s3BackendClient().listObjects().stream()
                .map(S3Object::key)
                .filter(f -> f.endsWith("/" + metadataFilename))
                .collect(Collectors.toList());

        final ImmutableSet.Builder<IndexArchiveMetadata> builder = ImmutableSet.builder();

        metaDataFilePaths.forEach(metadataPath -> {
            // Unreadable or missing files come back as null and are skipped.
            final IndexArchiveMetadata metadata = readMetadataFile(metadataPath);
            if (metadata == null) {
                return;
            }
            // Recomputes where this archive should live from its own id and creation date, e.g. a
            // file at "x/y/meta" is kept only if that path is "x/y".
            final String outputPath = outputPath(metadata.archiveId(), metadata.createdAt()).toString();

            // only add the metadata if it belongs into the current directory of the archive
            if (metadataPath.startsWith(outputPath + "/")) {
                builder.add(metadata);
            } else {
                LOG.warn("Skipping archive <{}> - it doesn't belong to path <{}> of backend <{}>", metadata.archiveId(),
                         metadataPath, title());
            }
        });

        return builder.build();
    }

    private Path getSpoolDirectory(Path outputPath) {
        return Paths.get(backendSettings.spoolDirectory()).resolve(outputPath);
    }

    private Path getUploadPathFromSpoolFile(Path spoolPath) {
        // Example: spool root "/spool" and file "/spool/x/y/meta" give "x/y/meta"; the file path
        // must start with the root plus a separator.
        final String uploadPath = spoolPath.toString().substring(backendSettings.spoolDirectory().length() + 1);
        return Paths.get(uploadPath);
    }

    private IndexArchiveMetadata readMetadataFile(String path) {

        // Any failure, such as a missing object or unparseable JSON, is logged at debug level and
        // returns null, which callers treat as absent.
        try (InputStream inputStream = s3BackendClient().openRemoteFile(path)) {
            return converter.fromDto(getObjectMapper().readValue(inputStream, converter.dtoClass()));
        } catch (Exception e) {
            LOG.debug("Could not load metadata file {}", path, e);
            return null;
        }

    }

    @Override
    public ArchiveBackendConfig prepareConfigUpdate(ArchiveBackendConfig newConfig) {
        // Only the V1 settings DTO is accepted; any other type is rejected.
        if (!(newConfig.settings() instanceof S3BackendSettingsDTOV1)) {
            throw new IllegalArgumentException("Unexpected ArchiveBackendSettingsDTO <" + newConfig.settings() + ">");
        }

        final S3BackendSettingsDTOV1 newSettings = (S3BackendSettingsDTOV1) newConfig.settings();
        // With no secret in the update, the new config is returned unchanged.
        if (!newSettings.awsSecretAccessKey().isPresent()) {
            return newConfig;
        }

        // The update's secret carries a marker: delete, keep, or a new value.
        EncryptedValue awsSecret = newSettings.awsSecretAccessKey().get();

        // A delete marker is replaced by an unset encrypted value, clearing the stored secret.
        if (awsSecret.isDeleteValue()) {
            // Delete settings value
            return newConfig.toBuilder()
                            .settings(newSettings.toBuilder().awsSecretAccessKey(
                                    EncryptedValue.createUnset()).build())
                            .build();
        } else if (awsSecret.isKeepValue()) {
            // Keep old settings value
            if (!(getConfig().settings() instanceof S3BackendSettingsDTOV1)) {
                throw new IllegalArgumentException("Unexpected ArchiveBackendSettingsDTO <" + getConfig().settings() + ">");
            }
            // A keep marker takes the secret from the currently active config; if that has none,
            // null is passed to the builder.
            final S3BackendSettingsDTOV1 oldSettings = (S3BackendSettingsDTOV1) getConfig().settings();
            return newConfig.toBuilder()
                            .settings(newSettings.toBuilder().awsSecretAccessKey(
                                    oldSettings.awsSecretAccessKey().orElse(null)).build())
                            .build();
        }

        // A new secret value passes through as submitted.
        return newConfig;
    }


}
