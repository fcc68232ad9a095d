/*
 * Fetches Microsoft Defender alerts created since a given time, with their evidence expanded, and
 * returns the JSON body. fetchContent hands a call supplier to doCall, which runs it in a retry
 * loop. Each attempt builds a new Retrofit call and asks accessToken for a bearer header;
 * accessToken reuses a cached token until its expiry has passed and retries the token request only
 * on timeouts. Both loops use one stop rule: retry without limit when retries are enabled,
 * otherwise make one attempt. When an attempt finally fails, the input failure recorder is marked
 * failing and a RuntimeException is thrown; each API call that does not throw marks it running.
 */
package org.zennoren.enterprise.integrations.microsoftdefender.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;
import com.google.common.collect.ImmutableSet;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.io.IOException;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import org.zennoren.enterprise.integrations.microsoftdefender.external.model.DefenderEndpoints;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class DefenderClient {
    private static final Logger LOG = LoggerFactory.getLogger(DefenderClient.class);

    private final ConfidentialClientApplication cca;
    private final RawDefenderManagementApi rawRestApi;
    private final Set<String> authScope;

    /**
     * Cached token and its expiry, shared by every accessToken call; both are replaced only when
     * tokenExpiration lies before the current UTC time.
     */
    private String currentAccessToken;
    private Date tokenExpiration;

    /**
     * The wait between attempts grows along a Fibonacci sequence and is capped at one minute; the
     * token retryer and the API retryer both use it.
     */
    public static final WaitStrategy WAIT_STRATEGY = WaitStrategies.fibonacciWait(1, TimeUnit.MINUTES);
    private final boolean enableRetries;
    private final InputFailureRecorder inputFailureRecorder;

    DefenderClient(ConfidentialClientApplication cca, RawDefenderManagementApi rawRestApi, boolean enableRetries, InputFailureRecorder inputFailureRecorder) {
        this.cca = cca;
        // Starting one day in the past makes the first accessToken call see an expired token and
        // fetch one, so the unset currentAccessToken is not sent.
        this.tokenExpiration = DateTime.now(DateTimeZone.UTC).minusDays(1).toDate();
        this.rawRestApi = rawRestApi;
        this.authScope = ImmutableSet.of(DefenderEndpoints.AUTH_SCOPE);
        this.enableRetries = enableRetries;
        this.inputFailureRecorder = inputFailureRecorder;
    }

    /**
     * Returns the parsed body of the alert query. doCall also returns 3xx and 4xx responses, and
     * Retrofit gives a null body for those.
     */
    public JsonNode fetchContent(DateTime startTime) {
        // Joda's toString writes startTime as ISO-8601 text that includes the zone offset.
        final String filter = "alertCreationTime+ge+" + startTime.toString();
        final String expand = "evidence";
        // A supplier is used rather than a single Call because a Retrofit Call can be executed
        // only once. Each retry therefore gets a new Call and calls accessToken again, so a token
        // that expired between attempts is renewed.
        Supplier<Call<JsonNode>> call = () -> rawRestApi.fetchContent(accessToken(), filter, expand);
        Response<JsonNode> response = doCall(call);

        return response.body();
    }


    /**
     * Returns "Bearer " followed by the cached token, refreshing the token first when it has
     * expired.
     */
    private String accessToken() {
        try {
            // Only a TimeoutException, thrown when the token future is not done within one minute,
            // leads to another attempt. Any other failure ends the retryer at once with an
            // ExecutionException.
            Retryer.RetryerCallable<String> getAuthToken = RetryerBuilder.<String>newBuilder()
                    .retryIfExceptionOfType(TimeoutException.class)
                    .withStopStrategy(getStopStrategy())
                    .withWaitStrategy(WAIT_STRATEGY)
                    .withRetryListener(new RetryListener() {
                        @Override
                        public <V> void onRetry(Attempt<V> attempt) {
                            if (attempt.hasException()) {
                                LOG.error("Microsoft Defender access token request threw exception [{}] on attempt [{}].",
                                        ExceptionUtils.getRootCauseMessage(attempt.getExceptionCause()),
                                        attempt.getAttemptNumber(),
                                        attempt.getExceptionCause());
                            }
                        }
                    }).build().wrap(() -> {
                        if (tokenExpiration.before(DateTime.now(DateTimeZone.UTC).toDate())) {
                            LOG.debug("Microsoft Defender authorization token expired, obtaining new token.");
                            final ClientCredentialParameters parameters = ClientCredentialParameters.builder(authScope).build();
                            // Blocks for up to one minute. A failed future surfaces as an
                            // ExecutionException, which the retryer does not retry.
                            IAuthenticationResult result = cca.acquireToken(parameters).get(1, TimeUnit.MINUTES);

                            LOG.debug("Microsoft Defender access token retrieved.");
                            // The expiry comes from the token result itself, so the next refresh
                            // happens once that instant has passed, not on a fixed schedule.
                            tokenExpiration = result.expiresOnDate();
                            currentAccessToken = result.accessToken();
                        }
                        return StringUtils.f("Bearer %s", currentAccessToken);
                    });

            return getAuthToken.call();
        } catch (RetryException | ExecutionException e) {
            // Reached when the stop strategy gives up (RetryException, for example after the
            // single attempt with retries off) or when a failure other than a timeout occurred.
            // The input is marked failing before the unchecked exception reaches the caller of
            // fetchContent.
            inputFailureRecorder.setFailing(this.getClass(), "Exception Occurred while fetching access token in Defender ",e);
            throw new RuntimeException("Failed to retrieve Microsoft Defender auth token. Permanently giving up. Error: " +  ExceptionUtils.getRootCauseMessage(e), e);
        }
    }

    private <T> Response<T> doCall(Supplier<Call<T>> callSupplier) {
        try {
            // Every exception causes another attempt while the stop strategy allows it, including
            // the IOExceptions raised below.
            Retryer.RetryerCallable<Response<T>> request = RetryerBuilder.<Response<T>>newBuilder()
                    .retryIfException()
                    .withStopStrategy(getStopStrategy())
                    .withWaitStrategy(WAIT_STRATEGY)
                    .withRetryListener(new RetryListener() {
                        @Override
                        public <V> void onRetry(Attempt<V> attempt) {
                            if (attempt.hasException()) {
                                LOG.error("Microsoft Defender API request threw exception [{}] on attempt [{}].",
                                        ExceptionUtils.getRootCauseMessage(attempt.getExceptionCause()),
                                        attempt.getAttemptNumber(),
                                        attempt.getExceptionCause());
                            }
                        }
                    }).build().wrap(() -> {
                        Response<T> response = callSupplier.get().execute();
                        if (!response.isSuccessful()) {
                            // Server errors become an IOException so that the retryer tries again.
                            // For example, a 503 with retries on waits and repeats; with retries
                            // off it ends in a RetryException after one attempt.
                            if (response.code() >= 500) {
                                LOG.warn("Server Error: [{}]", response.errorBody().string());
                                throw new IOException("Microsoft Defender call failed: " + response.code());
                            } else if (response.code() >= 400) {
                                // Client errors are only logged. Nothing is thrown, so a 401 or a
                                // 404 is not retried and is returned to the caller.
                                LOG.warn("Client Error: [{}]", response.errorBody().string());
                            } else if (response.code() >= 300) {
                                // Redirect responses that reach this point are also returned
                                // without a retry.
                                LOG.warn("Redirect");
                            } else {
                                // Only unsuccessful codes below 300, that is codes under 200, land
                                // here; they are retried in the same way as server errors.
                                LOG.warn("Unexpected Error: [{}]", response.errorBody().string());
                                throw new IOException("Microsoft Defender call unsuccessful: " + response.code());
                            }
                        }
                        // Reached for successful responses and for the logged 3xx and 4xx
                        // responses alike, which clears any earlier failing state.
                        this.inputFailureRecorder.setRunning();
                        return response;
                    });

            return request.call();
        } catch (RetryException | ExecutionException e) {
            this.inputFailureRecorder.setFailing(this.getClass(), "Exception Occurred while listing Available records in Defender ",e);
            throw new RuntimeException("Failed to execute Microsoft Defender API request. Permanently giving up. Error: " +  ExceptionUtils.getRootCauseMessage(e), e);
        }
    }

    StopStrategy getStopStrategy() {
        // With neverStop, doCall keeps retrying until some call stops throwing, and accessToken
        // keeps retrying until no timeout occurs. stopAfterAttempt(1) makes a single attempt and
        // then gives up with a RetryException.
        return enableRetries ? StopStrategies.neverStop() : StopStrategies.stopAfterAttempt(1);
    }

}
