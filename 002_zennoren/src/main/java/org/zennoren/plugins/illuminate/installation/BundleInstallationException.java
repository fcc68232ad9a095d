/*
 * Defines the unchecked exception for bundle installation failures, created only through static
 * factory methods because both constructors are private. Each factory fixes its own message text,
 * so callers throw, for example, bundleNotFound(version) instead of writing a message. Some
 * factories attach a cause so the wrapped stack trace survives, and the others carry only a
 * formatted message.
 */
package org.zennoren.plugins.illuminate.installation;

import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.shared.utilities.StringUtils;

/**
 * Represents any bundle installation exception.
 */
public class BundleInstallationException extends RuntimeException {

    private BundleInstallationException(final String message, final Throwable e) {
        super(message, e);
    }

    private BundleInstallationException(final String message) {
        super(message);
    }

    public static BundleInstallationException installationFailed(final Exception e) {
        return new BundleInstallationException("Failed to install bundle.", e);
    }

    public static BundleInstallationException alreadyRunning() {
        return new BundleInstallationException("There is already a running activation, it has to finish first!");
    }

    public static BundleInstallationException noActiveBundleFound() {
        return new BundleInstallationException("No active bundle has been found in the system!");
    }

    public static BundleInstallationException bundleNotFound(final String version) {
        return new BundleInstallationException(StringUtils.f("No bundle with version '%s' has been found in the system!",
                version));
    }

    public static BundleInstallationException packNotFound(final String packId) {
        return new BundleInstallationException(StringUtils.f("No pack with id '%s' has been found in the bundle record!",
                packId));
    }

    /**
     * The format arguments run in the opposite order to the parameters: indexPrefix fills the
     * first placeholder and version fills the second.
     */
    public static BundleInstallationException indexWithIndexPrefixNotFound(final String version, final String indexPrefix) {
        return new BundleInstallationException(StringUtils.f("No index with index prefix '%s' has been found within bundle version '%s'!",
                indexPrefix, version));
    }

    public static BundleInstallationException cannotParseElasticSearchJson(final Throwable cause) {
        return new BundleInstallationException("Not able to read file content into JSON!", cause);
    }

    public static BundleInstallationException cannotInstallSpotlightPack(final Throwable cause) {
        return new BundleInstallationException("Unable to install spotlight pack", cause);
    }

    public static BundleInstallationException cannotInstallLookupTable(final String msg) {
        return new BundleInstallationException(StringUtils.f("Unable to install Illuminate lookup table in core Mongo collection: %s", msg));
    }

    public static BundleInstallationException errorRemappingProcessingPack(final String msg) {
        return new BundleInstallationException(StringUtils.f("Error remapping lookup entity DB objects: %s", msg));
    }

    /**
     * The text is passed straight to the constructor with no formatting, so any '%' characters in
     * msg stay as written.
     */
    public static BundleInstallationException withMessage(final String msg) {
        return new BundleInstallationException(msg);
    }

    /**
     * The message shows only the root cause's message from ExceptionUtils.getRootCause, while the
     * whole cause chain is still attached. So if the innermost wrapped exception says "timeout",
     * the message ends with "installation: timeout".
     */
    public static BundleInstallationException unhandled(final Exception cause) {
        return new BundleInstallationException(StringUtils.f("Encountered an unhandled exception during installation: %s",
                ExceptionUtils.getRootCause(cause).getMessage()), cause);
    }
}
