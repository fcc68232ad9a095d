package org.zennoren.plugins.illuminate.illuminatehub;

import java.io.InputStream;

import org.zennoren.plugins.illuminate.illuminatehub.model.BundleIndex;
import org.zennoren.plugins.illuminate.illuminatehub.rest.HubReleaseNotes;

/**
 * Both the bundle download and its release notes are looked up by the same bundle checksum, so one
 * checksum identifies both.
 */
public interface IlluminateHubClient {
    /**
     * Fetch an index of the available bundles for download
     *
     * @return a {@link BundleIndex}
     */
    BundleIndex getIndex();

    /**
     * Download the required bundle and return it as an InputStream
     *
     * @param bundleChecksum required bundle checksum to download
     * @return an InputStream containing the bundle
     */
    InputStream getBundle(String bundleChecksum);

    /**
     * Fetch the release notes for the specified Illuminate release
     *
     * @param bundleChecksum the checksum for the bundle
     * @return the release notes
     */
    HubReleaseNotes getReleaseNotes(String bundleChecksum);

    /**
     * Checks if a valid Illuminate license is provided
     *
     * @return true if a valid Illuminate license is provided
     */
    boolean hasValidLicense();
}
