/*
 * Downloads files from the content hub over HTTP. Each public method resolves a file name against
 * the base URI and fetches the whole body as bytes through fetch(). The bytes are then parsed as
 * JSON with read() or wrapped in a stream. A non-200 status, a network failure or bad JSON becomes
 * an unchecked exception. The licence check makes no hub request; it asks the LicenseManager about
 * a fixed subject.
 */
package org.zennoren.plugins.illuminate.illuminatehub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.joschi.jadconfig.util.Duration;
import org.zennoren.plugins.illuminate.illuminatehub.model.BundleIndex;
import org.zennoren.plugins.illuminate.illuminatehub.rest.HubReleaseNotes;
import org.zennoren.plugins.license.api.LicenseManager;

import javax.inject.Inject;
import javax.inject.Named;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The content hub over HTTP at {@code illuminate_hub_base_uri}: {@code index.json} lists the bundles, a
 * bundle is {@code <checksum>.zip} and its release notes {@code <checksum>.release_notes.json}.
 */
public class IlluminateHubClientImpl implements IlluminateHubClient {
    private static final URI LICENSE_SUBJECT = URI.create("/license/enterprise/illuminate");

    private final URI baseUri;
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final LicenseManager licenseManager;

    @Inject
    public IlluminateHubClientImpl(@Named("illuminate_hub_base_uri") URI baseUri,
                                   @Named("illuminate_hub_http_connect_timeout") Duration connectTimeout,
                                   ObjectMapper objectMapper,
                                   LicenseManager licenseManager) {
        // URI.resolve replaces the last path segment unless the base ends in a slash. A base path
        // /content would resolve index.json to /index.json; /content/ resolves it to
        // /content/index.json.
        this.baseUri = baseUri.toString().endsWith("/") ? baseUri : URI.create(baseUri + "/");
        // Redirect.NORMAL follows redirects except from HTTPS to HTTP.
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(java.time.Duration.ofMillis(connectTimeout.toMilliseconds()))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        this.objectMapper = objectMapper;
        this.licenseManager = licenseManager;
    }

    @Override
    public BundleIndex getIndex() {
        return read(fetch("index.json"), BundleIndex.class);
    }

    @Override
    public InputStream getBundle(String bundleChecksum) {
        // The bundle is read fully into memory before the stream is returned.
        return new ByteArrayInputStream(fetch(bundleChecksum + ".zip"));
    }

    @Override
    public HubReleaseNotes getReleaseNotes(String bundleChecksum) {
        return read(fetch(bundleChecksum + ".release_notes.json"), HubReleaseNotes.class);
    }

    @Override
    public boolean hasValidLicense() {
        return licenseManager.hasValidLicense(LICENSE_SUBJECT);
    }

    private byte[] fetch(String path) {
        final HttpRequest request = HttpRequest.newBuilder(baseUri.resolve(path)).GET().build();
        try {
            final HttpResponse<byte[]> response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray());
            // Redirects are already followed, so only the final status counts; any status other
            // than 200, including 204, raises an error.
            if (response.statusCode() != 200) {
                throw new IllegalStateException("Content hub answered " + response.statusCode() + " for " + path);
            }
            return response.body();
        } catch (IOException e) {
            throw new UncheckedIOException("Content hub not reachable at " + baseUri, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the exception, so callers further up can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while fetching " + path, e);
        }
    }

    private <T> T read(byte[] json, Class<T> type) {
        try {
            return objectMapper.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException("Invalid content hub answer", e);
        }
    }
}
