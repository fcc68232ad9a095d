/*
 * Lists Salesforce event log files of one event type since a start time, downloads each file's CSV
 * body and forwards every data row, prefixed with its header line, to the input as a raw message.
 * fetchContent queries for log file locations, streamLogs fetches each file, and processResponse
 * splits it. Every HTTP request goes through doCall, which wraps it in a retryer and reports
 * running or failing state to the failure recorder. The bearer token and its expiry are shared
 * mutable state that accessToken refreshes when a request is built after expiry.
 */
package org.zennoren.enterprise.integrations.salesforce.external;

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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import okhttp3.ResponseBody;

import org.zennoren.enterprise.integrations.salesforce.SalesforceInput;
import org.graylog2.plugin.InputFailureRecorder;
import org.graylog2.plugin.journal.RawMessage;
import org.graylog2.shared.utilities.ExceptionUtils;
import org.graylog2.shared.utilities.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SalesforceClient {
    private static final Logger LOG = LoggerFactory.getLogger(SalesforceClient.class);
    private static final String NONE = "<none>";
    private final RawSalesforceManagementApi rawRestApi;
    private final SalesforceInput input;
    private String currentAccessToken;
    private DateTime tokenExpiration;
    /**
     * Fibonacci-growing pauses between attempts, each capped at two minutes; with a single-attempt
     * stop strategy no pause ever happens.
     */
    public static final WaitStrategy WAIT_STRATEGY = WaitStrategies.fibonacciWait(2, TimeUnit.MINUTES);
    private final boolean enableRetries;
    private final InputFailureRecorder inputFailureRecorder;
    private final String clientId;
    private final String clientSecret;
    /**
     * Counts log file bodies handed to processResponse, not individual rows; streamLogs resets it
     * and fetchContent reads it back as its result.
     */
    private final AtomicInteger totalProcessRecords = new AtomicInteger();
    /**
     * Token lifetime in hours, added to the issued_at time that the token endpoint returns.
     */
    private final int accessTokenExpiresIn;

    SalesforceClient(String clientId, String clientSecret, RawSalesforceManagementApi rawRestApi, SalesforceInput input, boolean enableRetries, InputFailureRecorder inputFailureRecorder, int accessTokenExpiresIn) {
        this.input = input;
        // Start with an already expired token so the first request obtains a new one
        this.tokenExpiration = DateTime.now(DateTimeZone.UTC).minusMinutes(30);
        this.rawRestApi = rawRestApi;
        this.enableRetries = enableRetries;
        this.inputFailureRecorder = inputFailureRecorder;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessTokenExpiresIn = accessTokenExpiresIn;
    }

    /**
     * Lists EventLogFile rows of the given type whose LogDate is at or after startTime, which Joda
     * renders in ISO-8601 form, and returns how many log files were processed. The result is zero
     * when the body has no "records" field or that field is empty.
     */
    public Integer fetchContent(DateTime startTime, String logType) {
        String query = "SELECT LogFile FROM EventLogFile WHERE EventType = '" + logType + "' AND LogDate >= " + startTime.toString();
        // A supplier rather than a ready call, so each retry attempt builds a fresh call and
        // re-checks the token, picking up a new one if it expired between attempts.
        Supplier<Call<JsonNode>> call = () -> rawRestApi.fetchAvailableEvents(accessToken(), query);
        Response<JsonNode> response = doCall(call);
        if (!response.isSuccessful()) {
            throw new RuntimeException("Failed to list Salesforce event log files. Response code: " + response.code());
        }
        final JsonNode records = response.body() == null ? null : response.body().get("records");
        if (records != null && !records.isEmpty()) {
            streamLogs(records);
        } else {
            totalProcessRecords.set(0);
        }
        return totalProcessRecords.intValue();
    }

    /**
     * Downloads each listed file by its LogFile path and processes only successful replies. A
     * non-2xx reply that doCall passes through is skipped without logging here.
     */
    public void streamLogs(JsonNode jsonNode) {
        totalProcessRecords.set(0);
        for (JsonNode node : jsonNode) {
            String logFileLocation = node.get("LogFile").asText();
            Supplier<Call<String>> call = () -> rawRestApi.fetchFullEvent(accessToken(), logFileLocation);
            Response<String> response = doCall(call);
            if (response.isSuccessful()) {
                processResponse(response.body());
            }
        }
    }

    /**
     * Function that processes a CSV and pass it forward as Individual Events.
     */
    public void processResponse(String records) {
        // Splitting on "\n" alone keeps any "\r" at line ends, and String.split drops trailing
        // empty strings, so a final newline yields no empty record.
        String[] logs = records.split("\n");
        // Example: "A,B\n1,2\n3,4" gives headers "A,B" and two messages, "A,B\n1,2" and
        // "A,B\n3,4", so each message carries its own column names.
        String headers = logs[0];
        Arrays.stream(logs, 1, logs.length).forEach(singleRecord -> {
            input.processRawMessage(new RawMessage((headers + "\n" + singleRecord).getBytes(StandardCharsets.UTF_8)));
        });
        totalProcessRecords.getAndIncrement();
    }


    /**
     * Returns a "Bearer" value, first requesting a token with the client credentials grant if the
     * stored expiry has passed. It is called inside request suppliers, so its own doCall runs a
     * nested retryer within the outer attempt. On failure it only logs and keeps the previous
     * token.
     */
    private String accessToken() {
        if (tokenExpiration.isBefore(DateTime.now(DateTimeZone.UTC))) {
            LOG.debug("Salesforce authorization token expired, obtaining new token");

            final Supplier<Call<JsonNode>> call = () -> rawRestApi.authenticate(clientId, clientSecret, "client_credentials");
            final Response<JsonNode> response = doCall(call);
            if (response.isSuccessful() && response.body() != null) {
                currentAccessToken = response.body().get("access_token").asText();
                final long issuedAtMillis = response.body().get("issued_at").asLong();
                // Example: with accessTokenExpiresIn 2, a token issued at millisecond T expires at
                // T plus two hours, measured from the server's issue time.
                tokenExpiration = new DateTime(issuedAtMillis, DateTimeZone.UTC).plusHours(accessTokenExpiresIn);
            } else {
                final String errorMsg = (response.errorBody() == null) ? "" : StringUtils.f("Error message: %s", getError(response.errorBody()));
                LOG.error("Failed to retrieve Salesforce access token. Response code: {}. {}", response.code(), errorMsg);
            }
        }


        return StringUtils.f("Bearer %s", currentAccessToken);
    }

    /**
     * Runs one request through guava-retrying. Any exception except RequestLimitExceededException
     * is retried under getStopStrategy with WAIT_STRATEGY pauses, and each returned response marks
     * the input running.
     */
    private <T> Response<T> doCall(Supplier<Call<T>> callSupplier) {

        try {
            return RetryerBuilder.<Response<T>>newBuilder()
                    .retryIfException(e -> !(e instanceof RequestLimitExceededException))
                    .withStopStrategy(getStopStrategy())
                    .withWaitStrategy(WAIT_STRATEGY)
                    .withRetryListener(new RetryListener() {
                        @Override
                        public <V> void onRetry(Attempt<V> attempt) {
                            if (attempt.hasException()) {
                                LOG.error("Salesforce API request threw exception [{}] on attempt [{}].",
                                        ExceptionUtils.getRootCauseMessage(attempt.getExceptionCause()),
                                        attempt.getAttemptNumber(),
                                        attempt.getExceptionCause());
                            }
                        }
                    })
                    .build()
                    .call(() -> {
                        /*
                         * If retrying is enabled we need to make sure that this block can be re-entered multiple times,
                         * that means that e.g. there can be no "up front" stuff in here because it will be retried.
                         *
                         * If retrying is not enabled we will only execute the function once and we will "escape" from
                         * the block in case of an exception, so the wait strategy won't be used.
                         */
                        final Response<T> response = callSupplier.get().execute();
                        // For non-2xx replies, 5xx throws a retriable IOException. A 403 whose
                        // body mentions REQUEST_LIMIT_EXCEEDED throws a non-retried exception, and
                        // other 4xx replies are returned to the caller. 1xx throws IOException,
                        // and 3xx is logged and returned.
                        if (!response.isSuccessful()) {
                            if (response.code() >= 500) {
                                final String error = getError(response.errorBody());
                                LOG.error("Server error: [{}]", error);
                                throw new IOException("Salesforce call failed: " + response.code());
                            } else if (response.code() >= 400) {
                                final String error = getError(response.errorBody());
                                LOG.error("Client Error: [{}]", error);
                                if (response.code() == 403
                                        && error.contains("REQUEST_LIMIT_EXCEEDED")) {
                                    // retryIfException excludes this exception, so the retryer
                                    // wraps it in an ExecutionException at once instead of
                                    // waiting.
                                    throw new RequestLimitExceededException();

                                }
                            } else if (response.code() < 300) {
                                LOG.warn("Unexpected error: [{}]", getError(response.errorBody()));
                                throw new IOException("Salesforce call unsuccessful: " + response.code());
                            } else {
                                LOG.warn("Redirect");
                            }
                        }

                        inputFailureRecorder.setRunning();

                        return response;
                    });
        } catch (ExecutionException | RetryException e) {
            inputFailureRecorder.setFailing(getClass(), "Exception occurred while listing available records in Salesforce", e);
            throw new RuntimeException("Failed to execute Salesforce API request. Error: " + ExceptionUtils.getRootCauseMessage(e), e);
        }
    }

    private static String getError(ResponseBody errorBody) {
        try {
            return errorBody == null ? NONE : errorBody.string();
        } catch (IOException e) {
            return NONE;
        }
    }

    StopStrategy getStopStrategy() {
        return enableRetries ? StopStrategies.neverStop() : StopStrategies.stopAfterAttempt(1);
    }

}
