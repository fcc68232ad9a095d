package org.zennoren.plugins.archive.segment.compression;

/**
 * How archive segment files are compressed; stored by name in the archive config and metadata.
 */
public enum CompressionType {
    NONE,
    GZIP
}
