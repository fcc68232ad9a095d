/*
 * Wraps an in-memory bundle ZIP, together with the two injected readers, in a new
 * ProductionBundleContent. The factory keeps only those readers, so one instance can create
 * content for many bundles.
 */
package org.zennoren.plugins.illuminate.bundle.content;

import javax.inject.Inject;

/** Opens a bundle ZIP file held in memory. */
public class ProductionBundleContentFactory {
    private final BundleMetadataReader metadataReader;
    private final BundleProcessingContentReader processingContentReader;

    @Inject
    public ProductionBundleContentFactory(BundleMetadataReader metadataReader,
                                          BundleProcessingContentReader processingContentReader) {
        this.metadataReader = metadataReader;
        this.processingContentReader = processingContentReader;
    }

    /**
     * Creates a fresh wrapper on each call; nothing is cached.
     */
    public BundleContent create(byte[] bundleZip) {
        return new ProductionBundleContent(bundleZip, metadataReader, processingContentReader);
    }
}
