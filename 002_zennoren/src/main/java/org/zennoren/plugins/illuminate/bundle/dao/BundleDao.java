/*
 * Storage contract for bundle records. It covers lookup, save and delete, reading by version or by
 * enabled state, and in-place updates of flags on a bundle's packs, addressed by bundle version
 * and pack ids. enableBundle and disableActiveBundle act on the enabled flags that getActiveBundle
 * and hasActiveBundle query.
 */
package org.zennoren.plugins.illuminate.bundle.dao;

import com.github.zafarkhaja.semver.Version;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface BundleDao {
    Optional<BundleRecord> readOne(String bundleId);

    BundleRecord save(BundleRecord illuminateBundleStatusRecord);

    /**
     * Returns how many records were removed, so 0 means nothing matched.
     */
    int delete(String bundleId);

    List<BundleRecord> readAll();

    List<Version> readAllVersions();

    Optional<BundleRecord> readOneByVersion(String version);

    Optional<BundleRecord> getActiveBundle();

    boolean hasActiveBundle();

    void disableActiveBundle();

    void enableBundle(String version);

    void markPacksAsEnabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds);

    void markPacksAsDisabled(String version, Set<String> processingPackIds, Set<String> spotlightPackIds);

    void setContentPackIdForSpotlightPack(String version, String spotlightPackId, String contentPackId);

    void markIndexUpdateAsExecuted(String bundleVersion, String indexUpdateId);

    long countBundlesByVersion(String version);

    long countTotalBundles();
}
