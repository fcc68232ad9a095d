package org.zennoren.plugins.illuminate.processing.state;

import org.zennoren.plugins.illuminate.bundle.content.BundleContent;
import org.zennoren.plugins.illuminate.bundle.dao.BundleRecord;

import java.util.concurrent.atomic.AtomicReference;

/** One part of the processing state that is built from the active bundle and rebuilt on every restart. */
public interface ProcessingConfigurationProvider<T> {
    T get();

    void startUp(BundleRecord activeBundle, BundleContent activeBundleContent);

    void shutDown();

    /** The current state; fails while processing is not started (no active bundle). */
    default T getAndValidate(AtomicReference<T> state) {
        final T value = state.get();
        if (value == null) {
            throw new IllegalStateException("Illuminate processing is not running: no active bundle is loaded.");
        }
        return value;
    }
}
