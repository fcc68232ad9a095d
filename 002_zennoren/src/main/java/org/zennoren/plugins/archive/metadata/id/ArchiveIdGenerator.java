package org.zennoren.plugins.archive.metadata.id;

/**
 * Names the archive of an index.
 */
public interface ArchiveIdGenerator {
    String generate(String indexName);
}
