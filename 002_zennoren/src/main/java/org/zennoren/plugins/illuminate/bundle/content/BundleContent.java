/*
 * Contract for reading one bundle. The two description files come back parsed, while lookup CSVs,
 * index templates, index updates and content packs come back as raw BundleFile bytes. The exists
 * methods test for a file without reading it.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import org.graylog2.storage.SearchVersion;

import java.util.Optional;
import java.util.Set;

/** Read access to the files of one bundle. */
public interface BundleContent {
    BundleMetadata readMetadata() throws BundleContentException;

    BundleProcessingContent readProcessingContent() throws BundleContentException;

    Set<BundleFile> readCSVLookupTableFiles();

    /**
     * A missing CSV yields an empty Optional here, unlike the index reads, which declare
     * BundleContentException.
     */
    Optional<BundleFile> readCSVLookupTableFile(String filePath);

    BundleFile readIndexTemplate(SearchVersion searchVersion, String fileName) throws BundleContentException;

    BundleFile readIndexUpdate(SearchVersion searchVersion, String fileName) throws BundleContentException;

    Set<BundleFile> readContentPackFiles(Set<String> fileNames);

    boolean indexTemplateFileExists(SearchVersion searchVersion, String fileName) throws BundleContentException;

    boolean indexUpdateFileExists(SearchVersion searchVersion, String fileName);

    boolean csvLookupTableFileExists(String filePath);
}
