package org.zennoren.plugins.archive.metadata;

import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.zennoren.plugins.archive.backends.ArchiveJobParameters;

/**
 * Builds the metadata of a finished archive. The index size is the sum of the segments' raw
 * sizes.
 */
public class IndexArchiveMetadataGenerator {
    public IndexArchiveMetadata createMetadata(ArchiveJobParameters jobParameters, Set<IndexArchiveSegment> segments,
                                               Duration creationDuration, DateTime timestampMin, DateTime timestampMax) {
        return new IndexArchiveMetadata(jobParameters.archiveId(), jobParameters.indexName(), jobParameters.totalDocuments(),
                segments.stream().mapToLong(IndexArchiveSegment::rawSize).sum(), jobParameters.archiveCreationDate(),
                creationDuration.getMillis(), timestampMin, timestampMax, segments);
    }
}
