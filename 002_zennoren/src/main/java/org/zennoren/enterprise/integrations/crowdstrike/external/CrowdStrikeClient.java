/*
 * Wraps the Retrofit CrowdStrike API with token handling, retries and failure reporting. Each
 * request method builds a Supplier of a fresh Call and passes it to doCall. doCall runs it under a
 * guava-retrying Retryer whose stop strategy depends on enableRetries. Server errors become
 * exceptions that trigger retries, while 3xx and 4xx responses go back to the caller to inspect.
 * Every call except the datafeed read gets its Bearer header from the inner TokenManager, which
 * fetches tokens through doCall as well. Failures are reported to the shared InputFailureRecorder
 * rather than thrown, except when the retryer gives up.
 */
package org.zennoren.enterprise.integrations.crowdstrike.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import org.graylog2.plugin.InputFailureRecorder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import static org.graylog2.shared.utilities.ExceptionUtils.getRootCauseMessage;
import static org.graylog2.shared.utilities.StringUtils.f;

public class CrowdStrikeClient {
    private static final Logger LOG = LoggerFactory.getLogger(CrowdStrikeClient.class);
    /**
     * Placeholder used in messages when an error body is absent or cannot be read.
     */
    private static final String NONE = "<none>";

    private final RawCrowdStrikeManagementApi rawRestApi;
    private final InputFailureRecorder failureRecorder;
    private final TokenManager tokenManager;
    private final boolean enableRetries;

    /**
     * Waits between retries grow along a Fibonacci sequence and are capped at one minute; every
     * request made through doCall shares this strategy.
     */
    public static final WaitStrategy WAIT_STRATEGY = WaitStrategies.fibonacciWait(1, TimeUnit.MINUTES);

    CrowdStrikeClient(String clientId,
                      String clientSecret,
                      RawCrowdStrikeManagementApi rawRestApi,
                      boolean enableRetries,
                      InputFailureRecorder failureRecorder) {

        this.failureRecorder = failureRecorder;
        // The token manager keeps the credentials as a prebuilt form body and starts with no
        // token.
        this.tokenManager = new TokenManager(clientId, clientSecret);
        this.rawRestApi = rawRestApi;
        this.enableRetries = enableRetries;
    }

    /**
     * Turns the resource listing for appId into FeedResource records. Returns null when the call
     * produced no body, for example a 401 response that doCall passed through. Returns an empty
     * list and marks the input failing when the body has no "resources" field. Each resource needs
     * dataFeedURL, sessionToken.token, refreshActiveSessionURL and refreshActiveSessionInterval;
     * if one is missing, get returns null and the loop throws.
     */
    public List<FeedResource> fetchFeedResources(String appId) {
        JsonNode response = fetchResource(appId);
        if (response == null) {
            LOG.error("Failed to retrieve feed resources from CrowdStrike.");
            return null;
        }
        JsonNode resources = response.get("resources");
        List<FeedResource> datafeedResources = new ArrayList<>();
        if (resources == null) {
            failureRecorder.setFailing(getClass(), f("Expected a resource, but none was returned."));
        } else {
            for (JsonNode resource : resources) {
                String dataFeedURL = resource.get("dataFeedURL").asText();
                String sessionToken = resource.get("sessionToken").get("token").asText();
                String refreshUrl = resource.get("refreshActiveSessionURL").asText();
                // intValue yields 0 for a non-numeric node, so the interval only carries meaning
                // when CrowdStrike sends a JSON number.
                int refreshInterval = resource.get("refreshActiveSessionInterval").intValue();

                FeedResource feedResource = new FeedResource(dataFeedURL, sessionToken, refreshUrl, refreshInterval);
                datafeedResources.add(feedResource);
            }
        }
        return datafeedResources;
    }

    /**
     * Read the datafeed, resuming at the given offset.
     * @param datafeedUrl The data feed url.
     * @param streamToken The datafeed stream token.
     * @param offset The offset into the feed at which to start the data stream.
     * @return The streaming response.
     * @throws DatafeedStreamRequestException If the incorrect status code is received in the response.
     */
    Response<ResponseBody> readDatafeedStream(String datafeedUrl,
                                              String streamToken,
                                              Long offset) throws DatafeedStreamRequestException {
        // The datafeed is authorised with the per-resource session token under the "Token" scheme,
        // not the OAuth Bearer token; offset tells the server where to resume. The supplier builds
        // a new Call on each attempt because a Retrofit Call can be executed only once.
        Supplier<Call<ResponseBody>> call = () -> rawRestApi.readDatafeedStream("Token " + streamToken, datafeedUrl, offset);
        final Response<ResponseBody> response = doCall(call);
        if (response.isSuccessful()) {
            LOG.debug("Successfully initiated connection to read datafeed. [{}].", datafeedUrl);
            return response;
        } else {
            // Only 3xx and 4xx responses get here; the status code is kept in the exception so the
            // stream reader can react to a 401.
            try (ResponseBody errorBody = response.errorBody()) {
                throw new DatafeedStreamRequestException(getError(errorBody), response.code());
            }
        }
    }

    /**
     * Asks CrowdStrike to keep the active session alive. A rejected refresh only marks the input
     * failing and does not throw, so the caller keeps streaming.
     */
    void refreshStream(String streamRefreshUrl) {
        Supplier<Call<JsonNode>> call = () -> rawRestApi.refreshStream(tokenManager.getAccessToken(), streamRefreshUrl);
        final Response<JsonNode> response = doCall(call);
        if (response.isSuccessful()) {
            LOG.debug("Successfully refreshed stream [{}].", streamRefreshUrl);
        } else {
            try (ResponseBody errorBody = response.errorBody()) {
                final String error = getError(errorBody);
                failureRecorder.setFailing(getClass(), f("Failed to refresh stream [%s]. Response code: [%d]. [%s]",
                        streamRefreshUrl,
                        response.code(),
                        error));
            }
        }
    }

    /**
     * Returns the parsed JSON body, or null when the response was unsuccessful but not retried by
     * doCall (3xx or 4xx).
     */
    public JsonNode fetchResource(String appId) {
        Supplier<Call<JsonNode>> call = () -> rawRestApi.fetchResource(tokenManager.getAccessToken(), appId);
        final Response<JsonNode> resource = doCall(call);
        return resource.body();
    }

    /**
     * Sorts status codes by range. Codes of 500 and above, and unsuccessful codes below 300, throw
     * IOException so the retryer tries again; 3xx and 4xx are logged and returned unchanged. With
     * retries enabled, a persistent server error is retried without end; with them disabled, the
     * first exception ends the call. Either way callers get a response or an unchecked exception.
     */
    private <T> Response<T> doCall(Supplier<Call<T>> callSupplier) {
        try {
            return RetryerBuilder.<Response<T>>newBuilder()
                    .retryIfException()
                    .withStopStrategy(getStopStrategy())
                    .withWaitStrategy(WAIT_STRATEGY)
                    .withRetryListener(new RetryListener() {
                        @Override
                        public <V> void onRetry(Attempt<V> attempt) {
                            // The listener runs after every attempt, including successful ones, so
                            // only attempts that threw are reported, e.g. "attempt [3]" after the
                            // third failed try.
                            if (attempt.hasException()) {
                                failureRecorder.setFailing(getClass(),
                                        f("CrowdStrike API request threw exception [%s] on attempt [%d].",
                                                getRootCauseMessage(attempt.getExceptionCause()),
                                                attempt.getAttemptNumber()),
                                        attempt.getExceptionCause());
                            }
                        }
                    })
                    .build()
                    .call(() -> {
                        // Each attempt takes a new Call from the supplier; for Bearer-authorised
                        // calls this also re-reads the access token, so a token that expired
                        // between retries is renewed.
                        final Response<T> response = callSupplier.get().execute();
                        if (!response.isSuccessful()) {
                            // The error body is read only for logging and is closed before the
                            // code decides whether to throw.
                            try (ResponseBody errorBody = response.errorBody()) {
                                String error = getError(errorBody);
                                if (response.code() >= 500) {
                                    LOG.warn("Server Error: [{}]", error);
                                    throw new IOException("CrowdStrike call failed: " + response.code());
                                } else if (response.code() >= 400) {
                                    LOG.warn("Client Error: [{}]", error);
                                } else if (response.code() >= 300) {
                                    LOG.warn("Redirect");
                                } else {
                                    LOG.warn("Unexpected Error: [{}]", error);
                                    throw new IOException("CrowdStrike call unsuccessful: " + response.code());
                                }
                            }
                        }
                        return response;
                    });
        } catch (RetryException | ExecutionException e) {
            throw new RuntimeException("Failed to execute CrowdStrike API request. Permanently giving up. " +
                    "Error: " + getRootCauseMessage(e), e);
        }
    }

    /**
     * Reads the whole error body as a string; a null or unreadable body yields NONE, so building
     * the message never fails.
     */
    private static String getError(ResponseBody errorBody) {
        try {
            return (errorBody == null) ? NONE : errorBody.string();
        } catch (IOException e) {
            return NONE;
        }
    }

    /**
     * Caches one OAuth access token and renews it lazily once it has expired. As an inner class it
     * uses the client's API, doCall and failure recorder, so token fetches are retried like any
     * other request.
     */
    private class TokenManager {
        private String currentAccessToken;
        /**
         * Starts 30 minutes in the past so that the first getAccessToken call always fetches a
         * token.
         */
        private DateTime tokenExpiration = DateTime.now(DateTimeZone.UTC).minusMinutes(30);
        private final FormBody authBody;

        public TokenManager(String clientId, String clientSecret) {
            this.authBody = CrowdStrikeClientFactory.buildAuthBody(clientId, clientSecret);
        }

        /**
         * Returns the cached token as a "Bearer" header value, fetching a new one first if the
         * expiry has passed. Example: expires_in of 1799 sets the expiry 1799 seconds from now,
         * and the first call after that renews. On a failed fetch the old token and the past
         * expiry stay, the failure is recorded, and the next call tries again.
         */
        String getAccessToken() {
            if (tokenExpiration.isBefore(DateTime.now(DateTimeZone.UTC))) {
                LOG.debug("CrowdStrike authorization token expired, obtaining new token");
                Supplier<Call<JsonNode>> call = () -> rawRestApi.accessToken(authBody);
                final Response<JsonNode> response = doCall(call);
                if (response.isSuccessful() && response.body() != null) {
                    currentAccessToken = response.body().get("access_token").asText();
                    int expires_in = response.body().get("expires_in").asInt();
                    tokenExpiration = DateTime.now(DateTimeZone.UTC).plusSeconds(expires_in);
                } else {
                    try (ResponseBody errorBody = response.errorBody()) {
                        failureRecorder.setFailing(getClass(),
                                f("Failed to retrieve CrowdStrike access token. Response code: [%d]. [%s]",
                                        response.code(),
                                        getError(errorBody)
                                ));
                    }
                }
            }

            return f("Bearer %s", currentAccessToken);
        }
    }

    /**
     * With retries enabled, requests are retried without limit; otherwise exactly one attempt is
     * made and any exception ends the call.
     */
    StopStrategy getStopStrategy() {
        return enableRetries ? StopStrategies.neverStop() : StopStrategies.stopAfterAttempt(1);
    }
}
