/*
 * Gives read access to selected files inside one bundle ZIP held in memory as a byte array. Each
 * lookup opens a fresh ZipInputStream over that array and walks the entries from the start. Two
 * shared helpers do the work: findAndRead returns the first entry whose name matches exactly, and
 * readFiles collects every entry that passes a filter. The metadata and processing content are
 * parsed once and then served from memoized suppliers. Index template and index update paths are
 * built from the search distribution and its major version.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import com.google.common.base.Suppliers;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.graylog2.storage.SearchVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.graylog2.shared.utilities.StringUtils.f;

/**
 * The <strong>ProductionBundleContent</strong> implements the {@link BundleContent} interface to serve
 * the actual production contents of the bundle.
 * <br/>
 * This class takes a bundle file's content (ZIP) and implements a bundle facade to access selected files
 * from the bundle.
 */
public class ProductionBundleContent implements BundleContent {
    /**
     * Used only by readFiles, to trace each entry it checks and extracts at debug level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ProductionBundleContent.class);

    /**
     * Compared against entry names with exact equality, so the file must sit at the ZIP root under
     * this name.
     */
    private final String PROCESSING_CONTENT_FILE = "processing-content.toml";

    /**
     * The only source of content. Because every read re-parses it from offset zero, reads do not
     * depend on each other's stream position.
     */
    private final byte[] bundleZip;
    private final BundleMetadataReader bundleMetadataReader;
    private final BundleProcessingContentReader bundleProcessingContentReader;
    /**
     * Guava's memoize runs the delegate on the first get and reuses the successful result, so the
     * ZIP is scanned for bundle.toml only once.
     */
    private Supplier<BundleMetadata> cachedBundleMetadata = Suppliers.memoize(this::readMetadataFromSource);
    private Supplier<BundleProcessingContent> cachedBundleProcessingContent = Suppliers.memoize(this::readProcessingContentFromSource);

    public ProductionBundleContent(byte[] bundleZip,
                                   BundleMetadataReader bundleMetadataReader,
                                   BundleProcessingContentReader bundleProcessingContentReader) {
        this.bundleZip = bundleZip;
        this.bundleMetadataReader = bundleMetadataReader;
        this.bundleProcessingContentReader = bundleProcessingContentReader;
    }

    @Override
    public BundleMetadata readMetadata() throws BundleContentException {
        return cachedBundleMetadata.get();
    }

    /**
     * Catches every Exception, so a missing entry reaches the caller wrapped in a second
     * BundleContentException that names bundle.toml.
     */
    private BundleMetadata readMetadataFromSource() {
        try {
            return findAndRead(bundleZip, "bundle.toml", bundleMetadataReader::parse);
        } catch (Exception ex) {
            throw new BundleContentException(f("Failed to read bundle metadata '%s' file", "bundle.toml"), ex);
        }
    }

    /**
     * Streams entries in ZIP order and applies fileReader to the first match. It is declared with
     * IOException because getNextEntry and close can fail while the archive is read.
     */
    private <R> R findAndRead(byte[] sourceZipFile, String targetFileName, Function<InputStream, R> fileReader) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(sourceZipFile))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Exact name comparison: "bundle.toml" does not match "sub/bundle.toml". Later
                // entries with the same name are never reached.
                if (entry.getName().contentEquals(targetFileName)) {
                    // The reader gets the ZipInputStream positioned at the start of this entry's
                    // data. It must finish reading before it returns, because the
                    // try-with-resources block then closes the stream.
                    return fileReader.apply(zipInputStream);
                }
            }
        }
        // Reached only when the loop runs out of entries without a match. The exception is
        // unchecked, since it is thrown from the Function lambdas and methods without a throws
        // clause.
        throw new BundleContentException(f("No entry '%s' found in the bundle ZIP file!", targetFileName));
    }


    @Override
    public BundleProcessingContent readProcessingContent() throws BundleContentException {
        return cachedBundleProcessingContent.get();
    }

    private BundleProcessingContent readProcessingContentFromSource() {
        try {
            // Only IOException is caught here, so a missing entry reaches the caller as
            // findAndRead's not-found exception, unwrapped.
            return findAndRead(bundleZip, PROCESSING_CONTENT_FILE, bundleProcessingContentReader::parse);
        } catch (IOException ex) {
            throw new BundleContentException(f("Failed to read bundle processing content '%s' file", PROCESSING_CONTENT_FILE), ex);
        }
    }

    @Override
    public Set<BundleFile> readCSVLookupTableFiles() {
        // Matches by suffix at any depth, so both "a.csv" and "lookups/a.csv" are returned, each
        // with its full entry name.
        return readFiles(entry -> entry.getName().endsWith(".csv"));
    }

    @Override
    public Optional<BundleFile> readCSVLookupTableFile(String filePath) {
        // Suffix match: "a.csv" matches the entry "lookups/a.csv". Every matching entry is read
        // fully before one is picked from the HashSet. The result is empty when nothing matches.
        return readFiles(entry -> entry.getName().endsWith(filePath)).stream().findFirst();
    }

    @Override
    public BundleFile readIndexTemplate(SearchVersion searchVersion, String fileName) throws BundleContentException {
        return readElasticsearchFile(searchVersion, fileName);
    }

    private BundleFile readElasticsearchFile(SearchVersion searchVersion, String fileName) throws BundleContentException {
        // Only the major number is used, so version 7.10.2 yields 7.
        final int majorVersion = searchVersion.version().getMajorVersion();
        final String filePath;
        if (searchVersion.isElasticsearch()) {
            filePath = elasticsearchFilePath(majorVersion, fileName);
        } else if (searchVersion.isOpenSearch()) {
            filePath = openSearchFilePath(majorVersion, fileName);
        } else {
            // Thrown before the ZIP is touched, for a version that is neither Elasticsearch nor
            // OpenSearch.
            throw new BundleContentException(f("Unsupported search version: %s", searchVersion));
        }
        try {
            return findAndRead(bundleZip, filePath, fileStream -> {
                try {
                    // Reads the whole entry into memory while the stream still points at it.
                    byte[] bundleFileContent = IOUtils.toByteArray(fileStream);
                    // The BundleFile carries the caller's short fileName, not the full path inside
                    // the ZIP.
                    return BundleFile.builder()
                            .fileName(fileName)
                            .data(bundleFileContent)
                            .build();
                } catch (IOException e) {
                    // Wraps a failure to copy the entry's bytes. A not-found exception from
                    // findAndRead is not an IOException, so it passes both catches unchanged.
                    throw new BundleContentException(f("Failed to load production %s file", filePath), e);
                }
            });
        } catch (IOException e) {
            // Wraps failures at ZIP level, such as a corrupt header or a failure while closing the
            // stream.
            throw new BundleContentException(f("Failed to load production %s file", filePath), e);
        }
    }

    private String elasticsearchFilePath(int elasticSearchVersion, String fileName) {
        // For example, major version 8 and "template.json" give "elasticsearch/v8/template.json".
        return f("elasticsearch/v%s/%s", elasticSearchVersion, fileName);
    }

    private String openSearchFilePath(int openSearchVersion, String fileName) {
        return f("elasticsearch/v%s/%s", 7, fileName);
    }

    @Override
    public BundleFile readIndexUpdate(SearchVersion searchVersion, String fileName) throws BundleContentException {
        return readElasticsearchFile(searchVersion, fileName);
    }

    @Override
    public Set<BundleFile> readContentPackFiles(Set<String> fileNames) {
        // Requires the full entry name, e.g. "packs/x.json", not just the base name.
        return readFiles(entry -> fileNames.contains(entry.getName()));
    }

    @Override
    public boolean indexTemplateFileExists(SearchVersion elasticSearchVersion, String fileName) throws BundleContentException {
        // Same dispatch as readElasticsearchFile, so this answers for exactly the path that
        // readIndexTemplate would read.
        final int majorVersion = elasticSearchVersion.version().getMajorVersion();
        if (elasticSearchVersion.isElasticsearch()) {
            return elasticsearchFileExists(majorVersion, fileName);
        } else if (elasticSearchVersion.isOpenSearch()) {
            return openSearchFileExists(majorVersion, fileName);
        } else {
            throw new BundleContentException(f("Unsupported search version: %s", elasticSearchVersion));
        }
    }

    private boolean openSearchFileExists(int openSearchVersion, String fileName) {
        return fileExists(openSearchFilePath(openSearchVersion, fileName));
    }

    private boolean elasticsearchFileExists(int elasticSearchVersion, String fileName) {
        return fileExists(elasticsearchFilePath(elasticSearchVersion, fileName));
    }

    /**
     * An entry counts as present only if its stream reports available() > 0. An entry that is not
     * in the ZIP at all returns false.
     */
    private boolean fileExists(String filePath) {
        try {
            return findAndRead(bundleZip, filePath, fileStream -> {
                try {
                    return fileStream.available() > 0;
                } catch (IOException e) {
                    return false;
                }
            });
        } catch (IOException | BundleContentException ex) {
            // A missing entry, signalled by findAndRead's BundleContentException, and any I/O
            // error both map to false, so this method never throws for a missing file.
            return false;
        }
    }

    private Set<BundleFile> readFiles(Predicate<ZipEntry> filter) {
        final Set<BundleFile> files = new HashSet<>();
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bundleZip))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                LOG.debug("Checking for file [{}]", entry.getName());
                if (filter.test(entry)) {
                    LOG.debug("Extracting contents of file [{}].", entry.getName());
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Copies until the end of the current entry only. After that, getNextEntry
                    // moves on to the next entry.
                    ByteStreams.copy(zipInputStream, os);
                    byte[] bytes = os.toByteArray();
                    BundleFile file = BundleFile.builder()
                            .fileName(entry.getName())
                            .data(bytes)
                            .build();
                    files.add(file);
                    LOG.debug("File [{}] extracted successfully.", entry.getName());
                }
            }

            // Empty when no entry matches. The set is filled during a single pass over the
            // archive.
            return files;
        } catch (IOException e) {
            throw new BundleContentException(f("Failed to extract files from bundle"), e);
        }
    }

    @Override
    public boolean indexUpdateFileExists(SearchVersion elasticSearchVersion, String fileName) {
        // Index updates are looked up under the same version-specific paths as index templates.
        return indexTemplateFileExists(elasticSearchVersion, fileName);
    }

    @Override
    public boolean csvLookupTableFileExists(String filePath) {
        // Uses an exact full-name match, unlike readCSVLookupTableFile, which matches by suffix.
        return fileExists(filePath);
    }
}
