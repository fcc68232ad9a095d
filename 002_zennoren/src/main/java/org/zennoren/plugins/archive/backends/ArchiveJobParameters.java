/*
 * Describes one archiving run: the index to read, an optional stream filter, the archive id, the
 * output directory, the expected document count and the creation time. create returns the
 * immutable implementation, which rejects null for every reference value.
 */
package org.zennoren.plugins.archive.backends;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import org.joda.time.DateTime;

public abstract class ArchiveJobParameters {
    public abstract String indexName();
    public abstract Optional<Set<String>> includedStreams();
    public abstract String archiveId();
    public abstract Path outputPath();
    public abstract long totalDocuments();
    public abstract DateTime archiveCreationDate();

    public static ArchiveJobParameters create(String indexName, Optional<Set<String>> includedStreams, String archiveId, Path outputPath, long totalDocuments, DateTime archiveCreationDate) {
        return new AutoValue_ArchiveJobParameters(indexName, includedStreams, archiveId, outputPath, totalDocuments, archiveCreationDate);
    }

    /**
     * The file name is resolved under the output directory and returned as a string. For example,
     * an outputPath of /a/b with "x.json" gives "/a/b/x.json".
     */
    public String withOutputPath(String fileName) {
        return outputPath().resolve(fileName).toString();
    }
}
