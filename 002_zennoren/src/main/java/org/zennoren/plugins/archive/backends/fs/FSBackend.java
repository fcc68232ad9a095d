/*
 * Archives an index as segment files in a directory derived from the archive id and creation date,
 * then records it in a JSON metadata file and in the catalog. createArchive drives the flow: it
 * skips the job if the metadata file exists, streams documents through a JSON segment writer using
 * the base class, closes the writer, checks for cancellation and the processed count, and only
 * then builds metadata from the segment files on disk plus what the collector gathered. Every
 * failure path after the writer exists deletes the whole directory. load, loadAllMetadata and
 * deleteArchive recompute the same directory from a catalog entry or from metadata, so outputPath
 * must stay stable for stored archives.
 */
package org.zennoren.plugins.archive.backends.fs;

import com.google.common.base.Stopwatch;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.graylog2.indexer.messages.Messages;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.archive.backends.AbstractArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveJobParameters;
import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadataGenerator;
import org.zennoren.plugins.archive.metadata.IndexArchiveSegment;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.db.dto.CatalogEntryDTO;
import org.zennoren.plugins.archive.metadata.db.dto.DtoConverter;
import org.zennoren.plugins.archive.metadata.json.JsonMetadataLoader;
import org.zennoren.plugins.archive.metadata.json.JsonMetadataWriter;
import org.zennoren.plugins.archive.segment.ArchiveSegmentWriter;
import org.zennoren.plugins.archive.segment.SegmentMetadataCollector;
import org.zennoren.plugins.archive.segment.checksum.Checksum;
import org.zennoren.plugins.archive.segment.json.JsonSegmentWriter;

/**
 * Archive backend on the local file system: segments are written straight into the archive
 * directory, the metadata file last; its presence marks the archive as complete.
 */
public class FSBackend extends AbstractArchiveBackend {
    private static final Logger LOG = LoggerFactory.getLogger(FSBackend.class);

    /**
     * Assisted-inject factory: the caller supplies only the backend config, and the injector fills
     * every other constructor argument.
     */
    public interface Factory extends ArchiveBackend.Factory<FSBackend> {
        FSBackend create(ArchiveBackendConfig config);
    }

    /**
     * Builds the archive metadata from the job parameters, the segment set, the run time and the
     * timestamp range.
     */
    private final IndexArchiveMetadataGenerator metadataGenerator;
    /**
     * Creates one loader per metadata file path; load and loadAllMetadata both use it.
     */
    private final JsonMetadataLoader.Factory metadataLoaderFactory;

    @Inject
    public FSBackend(@Assisted ArchiveBackendConfig config,
                     ArchiveConfigProvider archiveConfigProvider,
                     OutputTemplate.Factory outputTemplateFactory,
                     ArchiveObjectMapperProvider objectMapperProvider,
                     @Named("archive_scroll_batch_size") int scrollBatchSize,
                     IndexTools indexTools,
                     Messages messages,
                     ArchiveMetadataService archiveMetadataService,
                     IndexArchiveMetadataGenerator metadataGenerator,
                     JsonMetadataLoader.Factory metadataLoaderFactory) {
        // The named scroll batch size is handed to the base class; the inherited scrollBatchSize
        // read in createArchive is the batch size the scroll starts with.
        super(config, outputTemplateFactory, messages, objectMapperProvider, archiveConfigProvider,
                archiveMetadataService, indexTools, scrollBatchSize);
        this.metadataGenerator = metadataGenerator;
        this.metadataLoaderFactory = metadataLoaderFactory;
    }

    @Override
    public ArchivingProgressMonitor createProgressMonitor(String indexName) {
        // A plain monitor with no upload counting, since segments are written straight to their
        // final place.
        return new ArchivingProgressMonitor(indexName);
    }

    @Override
    public void createArchive(String archiveId, String indexName, Optional<Set<String>> includedStreams,
                              ArchivingProgressMonitor monitor, DateTime archiveCreationDate, long totalDocuments) throws ArchivingException {
        // The directory depends only on the archive id and creation date, so deleteArchive and
        // load can find it again from a catalog entry.
        final Path outputPath = outputPath(archiveId, archiveCreationDate);
        final ArchiveJobParameters jobParameters = ArchiveJobParameters.create(indexName, includedStreams, archiveId,
                outputPath, totalDocuments, archiveCreationDate);
        final Path metadataFile = outputPath.resolve(archiveConfig.metadataFilename());
        // A metadata file marks a finished archive, so a repeat run returns quietly instead of
        // overwriting it; a directory left without one does not stop the job.
        if (Files.exists(metadataFile)) {
            LOG.warn("Archive \"{}\" for index \"{}\" already exists, not running archive job!", archiveId, indexName);
            return;
        }
        final SegmentMetadataCollector collector = new SegmentMetadataCollector();
        // Started before the writer is created, so the recorded duration covers writing and
        // closing the segments.
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final ArchiveSegmentWriter segmentWriter;
        try {
            // The segment callback does nothing because each finished segment already sits on
            // disk; the collector records each segment's hash and raw size for the metadata built
            // later.
            segmentWriter = new JsonSegmentWriter(outputPath, archiveConfig, collector, getObjectMapper(), segment -> {});
        } catch (IOException e) {
            throw new ArchivingException("Unable to create archive directory <" + outputPath + ">", e);
        }
        try {
            // Any exception, including runtime ones, aborts the job: the monitor is marked
            // cancelled, the writer is closed without masking the original error, and the partial
            // directory is removed.
            archiveWithDynamicBatchSize(jobParameters, monitor, segmentWriter, scrollBatchSize);
        } catch (Exception e) {
            LOG.error("Error while writing archive of index {}", indexName, e);
            monitor.setCancelled();
            closeQuietly(segmentWriter);
            deleteDirectory(outputPath);
            throw new ArchivingException(e);
        }
        try {
            // Closing flushes the last segment, which must happen before the directory is listed
            // so that file sizes and hashes are final.
            segmentWriter.close();
        } catch (IOException e) {
            deleteDirectory(outputPath);
            throw new ArchivingException("Unable to finish archive segment", e);
        }
        // A cancel that arrived while writing is not an error: the partial archive is deleted and
        // the method returns without throwing.
        if (monitor.isCancelled()) {
            LOG.warn("Archiving job has been cancelled. Wrote {} out of {} documents.", monitor.getWrittenDocuments(), totalDocuments);
            deleteDirectory(outputPath);
            return;
        }
        // Checked after close so every segment is counted; for example, 990 processed out of 1000
        // deletes the directory and throws, and the message tells callers the source index must
        // stay.
        if (monitor.getProcessedDocuments() < totalDocuments) {
            deleteDirectory(outputPath);
            throw new ArchivingException(String.format(Locale.ENGLISH, "Wrote only %d out of %d documents of index %s, not deleting/closing index %s",
                    monitor.getProcessedDocuments(), totalDocuments, indexName, indexName));
        }
        try {
            final Duration duration = Duration.millis(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
            // The monitor's minimum and maximum timestamps become UTC DateTimes for the archive's
            // time range.
            final IndexArchiveMetadata metadata = metadataGenerator.createMetadata(jobParameters, segments(outputPath, collector),
                    duration, new DateTime(monitor.getTimestampMin(), DateTimeZone.UTC), new DateTime(monitor.getTimestampMax(), DateTimeZone.UTC));
            // The file is written before the catalog save; if either step fails, the directory,
            // metadata file included, is deleted, so no finished-looking archive is left on disk
            // without its record.
            JsonMetadataWriter.write(metadataFile, metadata, getObjectMapper());
            archiveMetadataService.save(DtoConverter.toDbDto(metadata, id()));
        } catch (Exception e) {
            deleteDirectory(outputPath);
            throw new ArchivingException("Unable to write archive metadata <" + metadataFile + ">", e);
        }
        LOG.info("Archived {} out of {} documents in index {}.", monitor.getProcessedDocuments(), totalDocuments, indexName);
    }

    /**
     * Lists only the top level of the directory and keeps the files whose names start with the
     * segment prefix. Size comes from the file on disk, and raw size and hash come from what the
     * collector recorded under the same file name; compression and checksum type come from the
     * config. The result is a set, so segment order is not kept.
     */
    private Set<IndexArchiveSegment> segments(Path outputPath, SegmentMetadataCollector collector) throws IOException {
        final Set<IndexArchiveSegment> segments = new HashSet<>();
        try (Stream<Path> files = Files.list(outputPath)) {
            for (Path file : files.filter(f -> f.getFileName().toString().startsWith(archiveConfig.segmentFilenamePrefix())).toList()) {
                final String name = file.getFileName().toString();
                final SegmentMetadataCollector.Metadata segment = collector.getSegment(name);
                segments.add(IndexArchiveSegment.builder()
                        .path(name)
                        .size(Files.size(file))
                        .rawSize(segment.uncompressedSize())
                        .compressionType(archiveConfig.segmentCompressionType())
                        .checksum(Checksum.of(segment.getHash(), archiveConfig.segmentChecksumType()))
                        .build());
            }
        }
        return segments;
    }

    @Override
    public void deleteArchive(CatalogEntryDTO entry) {
        // Refuses entries recorded for another backend id, so this backend only deletes
        // directories of its own archives.
        if (!id().equals(entry.backendId())) {
            throw new IllegalArgumentException("Catalog entry <" + entry.id() + "> does not belong to backend <" + id() + ">");
        }
        // Errors while deleting are logged, not thrown.
        deleteDirectory(outputPath(entry.archiveId(), entry.createdAt()));
    }

    @Override
    public Optional<IndexArchiveMetadata> load(CatalogEntryDTO entry) throws IOException {
        final Path metadataFile = outputPath(entry.archiveId(), entry.createdAt()).resolve(archiveConfig.metadataFilename());
        // Empty when no metadata file exists, for example for an archive whose job never finished
        // or whose directory was removed.
        return Files.exists(metadataFile) ? Optional.of(metadataLoaderFactory.create(metadataFile).load()) : Optional.empty();
    }

    /** Every metadata file under the root path that lies in its archive's own directory. */
    @Override
    public Collection<IndexArchiveMetadata> loadAllMetadata() throws IOException {
        final List<IndexArchiveMetadata> result = new ArrayList<>();
        // A missing root directory means no archives, not an error.
        if (!Files.isDirectory(outputRootPath())) {
            return result;
        }
        try (Stream<Path> files = Files.walk(outputRootPath())) {
            // Walks every depth below the root and picks files by exact metadata file name.
            for (Path file : files.filter(f -> f.getFileName().toString().equals(archiveConfig.metadataFilename())).toList()) {
                try {
                    final IndexArchiveMetadata metadata = metadataLoaderFactory.create(file).load();
                    // Keeps metadata only when its own archive id and creation date map back to
                    // the directory it was found in; a metadata file copied into another archive's
                    // directory, or anywhere else under the root, is skipped.
                    if (outputPath(metadata.archiveId(), metadata.createdAt()).equals(file.getParent())) {
                        result.add(metadata);
                    } else {
                        LOG.warn("Skipping archive <{}> - it doesn't belong to path <{}> of backend <{}>", metadata.archiveId(), file, title());
                    }
                } catch (IOException e) {
                    // An unreadable file is skipped at debug level and the walk goes on; only
                    // IOException is caught, so any other exception ends the call.
                    LOG.debug("Could not load metadata file {}", file, e);
                }
            }
        }
        return result;
    }

    @Override
    protected InputStream getSegmentInputStream(Path segmentPath) throws IOException {
        return Files.newInputStream(segmentPath);
    }

    /**
     * Used on the failure path so that a close error is logged instead of replacing the exception
     * that caused the abort.
     */
    private static void closeQuietly(ArchiveSegmentWriter writer) {
        try {
            writer.close();
        } catch (IOException e) {
            LOG.error("Unable to close segment writer", e);
        }
    }

    /**
     * Errors are logged, not thrown, so a cleanup failure never hides the exception the caller is
     * about to raise; FileUtils.deleteDirectory returns quietly for a directory that does not
     * exist.
     */
    private static void deleteDirectory(Path directory) {
        try {
            FileUtils.deleteDirectory(directory.toFile());
        } catch (IOException e) {
            LOG.error("Couldn't delete archive directory <{}>", directory, e);
        }
    }
}
