package org.zennoren.plugins.archive.segment;

/**
 * Called once per finished segment, after its file is closed.
 */
@FunctionalInterface
public interface PostSegmentHook {
    void accept(SegmentMetadataCollector.Metadata segment);
}
