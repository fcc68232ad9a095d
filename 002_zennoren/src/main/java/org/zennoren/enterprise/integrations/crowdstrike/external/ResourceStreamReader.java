/*
 * Streams one CrowdStrike datafeed into a message input line by line, resuming from the last
 * offset seen. run opens the stream through CrowdStrikeClient at the stored offset and hands the
 * body to processStream. Before each line, processStream waits out input throttling and refreshes
 * the session when its expiry nears; it then records the line's metadata.offset and forwards the
 * raw line. After a 401 on the stream, the next run first fetches fresh feed resources and picks
 * the one with the same dataFeedURL. The shutdown flag and offset are atomic, so
 * setShutdownRequested and getOffset can be called from other threads.
 */
package org.zennoren.enterprise.integrations.crowdstrike.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.assistedinject.Assisted;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.zennoren.enterprise.integrations.crowdstrike.CrowdStrikeTransport;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.inputs.MessageInput;
import org.graylog2.plugin.journal.RawMessage;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import static org.graylog2.shared.utilities.StringUtils.f;

public class ResourceStreamReader implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ResourceStreamReader.class);

    /**
     * Sessions are refreshed this many minutes before the interval CrowdStrike gives, so the
     * refresh lands before the session lapses.
     */
    private static final int REFRESH_GRACE_PERIOD_MINUTES = 5;

    private final ObjectMapper objectMapper;
    private final MessageInput input;
    private final CrowdStrikeTransport transport;
    private final InputFailureRecorder failureRecorder;
    private final CrowdStrikeClient client;
    /**
     * Last offset read from the stream; passed to readDatafeedStream so that a later pass resumes
     * where the previous one stopped.
     */
    private final AtomicLong offset;
    private final String appId;

    private final AtomicBoolean shutdownRequested;

    /**
     * Replaced when a 401 forces new feed resources to be fetched, because the session token and
     * refresh URL belong to it.
     */
    private FeedResource resource;

    /**
     * Moment after which the next loop iteration refreshes the session.
     */
    private DateTime streamExpirationTime;
    /**
     * Set after a 401 on the stream; run then fetches resources again before reading.
     */
    private boolean tokenRefreshNeeded;

    @Inject
    public ResourceStreamReader(ObjectMapper objectMapper,
                                @Assisted MessageInput input,
                                @Assisted CrowdStrikeTransport transport,
                                @Assisted InputFailureRecorder failureRecorder,
                                @Assisted CrowdStrikeClient client,
                                @Assisted FeedResource resource,
                                @Assisted Long offset,
                                @Assisted String appId) {
        this.objectMapper = objectMapper;
        this.input = input;
        this.transport = transport;
        this.failureRecorder = failureRecorder;
        this.client = client;
        this.resource = resource;
        this.offset = new AtomicLong(offset);
        this.appId = appId;
        this.shutdownRequested = new AtomicBoolean(false);
        // Example: a refresh interval of 1800 seconds puts the first refresh 25 minutes after
        // construction. An interval under 300 seconds puts the expiry in the past, so the first
        // line read triggers a refresh.
        this.streamExpirationTime = DateTime.now(DateTimeZone.UTC)
                .plusSeconds(resource.refreshIntervalSeconds())
                .minusMinutes(REFRESH_GRACE_PERIOD_MINUTES);

        this.tokenRefreshNeeded = false;
    }

    public interface Factory {
        ResourceStreamReader create(MessageInput input,
                                    CrowdStrikeTransport transport,
                                    InputFailureRecorder inputFailureRecorder,
                                    CrowdStrikeClient newClient,
                                    FeedResource firstResource,
                                    Long offset,
                                    String appId);
    }

    /**
     * Makes one pass over the stream. If the resource lookup fails or lacks this feed's URL, run
     * returns without reading and tokenRefreshNeeded stays set, so the next run tries the lookup
     * again.
     */
    @Override
    public void run() {
        LOG.debug("Starting stream reader [{}].", dataFeedURL());

        if (tokenRefreshNeeded) {
            final List<FeedResource> feedResources = client.fetchFeedResources(appId);
            if (feedResources == null) {
                failureRecorder.setFailing(getClass(),
                        "Failed to retrieve feed resources from CrowdStrike. Please verify that the specified credentials are still valid and try again.");
                return;
            }
            // Resources are matched by data feed URL, so an updated resource is picked up only if
            // it keeps the same URL.
            Optional<FeedResource> updatedResourceOptional = feedResources.stream()
                    .filter(r -> r.dataFeedURL().equals(dataFeedURL()))
                    .findFirst();
            if (updatedResourceOptional.isEmpty()) {
                LOG.warn("An updated datafeed token was not returned from CrowdStrike. The reader will try again shortly.");
                return;
            }
            resource = updatedResourceOptional.get();
        }

        readStream();
        LOG.debug("Stream reader [{}] ended. This reader will restart automatically momentarily.", dataFeedURL());
    }

    /**
     * Opens the stream and processes it until it ends, errors or shutdown is requested. Only a 401
     * changes state; other request errors end this pass quietly. Unchecked exceptions thrown by
     * doCall are not caught here and leave run.
     */
    private void readStream() {
        LOG.debug("r to read stream [{}]...", dataFeedURL());
        try {
            Response<ResponseBody> response = client.readDatafeedStream(
                    resource.dataFeedURL(),
                    resource.sessionToken(),
                    offset.get());
            // The body is closed after processStream returns, which also closes the underlying
            // stream.
            try (ResponseBody responseBody = response.body()) {
                if (responseBody != null) {
                    processStream(responseBody.byteStream());
                } else {
                    throw new DatafeedStreamRequestException(f("A null response was received for stream [%s]. Response code: [%d].",
                            resource.dataFeedURL(),
                            response.code()),
                            response.code());
                }
            }
        } catch (DatafeedStreamRequestException e) {
            if (e.getCode() == 401) {
                LOG.warn("The token for stream [{}] is now invalid. This is most likely due to a broken connection. " +
                        "A new token will be requested shortly.", dataFeedURL());
                tokenRefreshNeeded = true;
            }
        }
    }

    /**
     * Reads newline-delimited JSON events. Before each line it checks the shutdown flag, blocks
     * while the transport is throttled and refreshes the session if due. Because the flag is seen
     * only between lines, a blocked readLine delays shutdown until data or an error arrives. A
     * null line means the server closed the stream, and empty lines are skipped. Any exception,
     * including a JSON parse error, ends the loop and is recorded as a failure rather than thrown.
     */
    public void processStream(InputStream inputStream) {

        final BufferedReader responseLogs = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;

        try {
            while (true) {
                if (shutdownRequested.get()) {
                    LOG.debug("Shutdown of [{}] reader has been requested from the pool.", Thread.currentThread().getName());
                    break;
                }
                blockIfThrottled();
                refreshStreamIfNeeded();
                LOG.trace("Attempting to read line from stream.");
                line = responseLogs.readLine();
                if (line == null) {
                    break;
                }
                LOG.trace("Read line successfully.");
                if (!line.isEmpty()) {
                    LOG.trace("Attempting to extract offset.");
                    final JsonNode node = objectMapper.readTree(line);
                    // The offset is stored before the message is passed on. path returns a missing
                    // node instead of null, so a line without metadata.offset sets the offset to 0
                    // rather than throwing.
                    offset.set(node.path("metadata").path("offset").asLong());
                    // The original line bytes are forwarded unchanged; the parsed tree is used
                    // only for the offset.
                    input.processRawMessage(new RawMessage(line.getBytes(StandardCharsets.UTF_8)));
                    LOG.trace("Processed message successfully.");
                    // Reports the input as running after each processed line.
                    failureRecorder.setRunning();
                }
            }
        } catch (SocketTimeoutException e) {
            failureRecorder.setFailing(getClass(),
                    "A timeout has occurred while reading stream. The reader will retry again shortly.", e);
        } catch (Exception e) {
            failureRecorder.setFailing(getClass(), "An error has occurred while reading stream.", e);
        }
    }

    private void blockIfThrottled() {
        if (transport.isThrottled()) {
            LOG.debug("[throttled] The CrowdStrike input is now pausing until throttle state clears.");
            transport.blockUntilUnthrottled();
            LOG.debug("[unthrottled] The CrowdStrike input will now resume processing records.");
        }
    }

    /**
     * Calls the resource's own refresh URL and resets the expiry from now, e.g. another 25 minutes
     * for an 1800-second interval. refreshStream does not throw on a rejected status, so the
     * expiry is reset either way.
     */
    private void refreshStreamIfNeeded() {
        if (streamExpirationTime.compareTo(DateTime.now(DateTimeZone.UTC)) < 0) {
            LOG.debug("Starting refresh of stream.");

            client.refreshStream(resource.refreshUrl());

            streamExpirationTime = DateTime.now(DateTimeZone.UTC)
                    .plusSeconds(resource.refreshIntervalSeconds())
                    .minusMinutes(REFRESH_GRACE_PERIOD_MINUTES);

            LOG.debug("Completed refresh of stream.");
        }
    }

    String dataFeedURL() {
        return resource.dataFeedURL();
    }

    Long getOffset() {
        return offset.get();
    }

    /**
     * Only sets the flag; the reading loop notices it before reading its next line.
     */
    void setShutdownRequested() {
        shutdownRequested.set(true);
    }
}
