/*
 * Pulls log text from a BIG-IP management REST API for a time window, page by page, with a cached
 * login token and an optional retry policy. fetchLogs builds a range option from the window, sends
 * listAvailableContent through doCall and splits the returned text into entries. While a page
 * holds exactly 1000 entries, it moves the window start to one second after the last entry's
 * timestamp and asks again. accessToken is called inside each call supplier, so every attempt
 * checks the expiry and logs in again through doCall when needed. The token and its expiry are
 * mutable fields shared by all calls on one instance.
 */
package org.zennoren.enterprise.integrations.f5networks.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.zennoren.enterprise.integrations.f5networks.external.model.F5ContentType;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import static com.github.rholder.retry.StopStrategies.neverStop;
import static com.github.rholder.retry.StopStrategies.stopAfterAttempt;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.F5_BOOT_MARKER;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.F5_DATE_FORMAT;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.LIMIT;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.LOGIN_PROVIDER_NAME;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.PASSWORD;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.RANGE;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.SYSLOG;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.TIMEOUT;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.TOKEN;
import static org.zennoren.enterprise.integrations.f5networks.external.model.F5Property.USER_NAME;
import static org.graylog2.shared.utilities.ExceptionUtils.getRootCauseMessage;
import static org.graylog2.shared.utilities.StringUtils.f;

public class F5Client {

    private static final Logger LOG = LoggerFactory.getLogger(F5Client.class);

    private final RawF5ManagementApi rawRestApi;
    private String currentAccessToken;
    /**
     * Starts ten minutes in the past, so the first accessToken call always sees an expired token
     * and logs in.
     */
    private DateTime tokenExpiration = DateTime.now(DateTimeZone.UTC).minusSeconds(600);

    private final String userName;
    private final String password;
    /**
     * Read only by getStopStrategy: true gives unlimited attempts, false gives a single attempt.
     */
    private boolean enableRetries;

    F5Client(RawF5ManagementApi rawRestApi,
             String userName,
             String password,
             boolean enableRetries) {
        this.rawRestApi = rawRestApi;
        this.userName = userName;
        this.password = password;
        this.enableRetries = enableRetries;
    }

    /**
     * Returns the entries from every page, concatenated in order. A 400 ends the loop quietly as
     * "no logs in range". Any other failure status is logged and ends the loop, and the entries
     * collected so far are still returned. startTime is reassigned locally as the window advances,
     * while endTime stays fixed. A ParseException escapes if a last entry matches the month-name
     * stamp below but cannot be parsed.
     */
    public List<String> fetchLogs(DateTime startTime, DateTime endTime, F5ContentType logType) throws IOException, ParseException {

        List<String> listLogs = new ArrayList<>();
        // Holds the range option so the lambda, which may only capture effectively final
        // variables, reads the value set for the current page.
        AtomicReference<String> option = new AtomicReference<>(null);

        // Both window ends are formatted in UTC, the same zone used below when parsing entry
        // timestamps.
        DateFormat df = new SimpleDateFormat(F5_DATE_FORMAT, Locale.ROOT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String> logs;
        do{
            option.set(RANGE + df.format(startTime.toDate()) + "--" + df.format(endTime.toDate()) + LIMIT);
            // accessToken() runs each time doCall invokes the supplier, so a retried attempt
            // re-checks the token before it is sent again.
            Supplier<Call<JsonNode>> call = () -> rawRestApi.listAvailableContent(accessToken(), logType.apiString(), option.get());
            Response<JsonNode> resource = doCall(call);
            // doCall returns 400 responses unchanged instead of retrying, and here they mean the
            // window has no logs.
            if (resource.code() == 400) {
                String message = resource.errorBody() == null ? "" : f("Response message: %s", resource.errorBody().string());
                LOG.trace("Received empty response from F5. There are no logs present in the requested time range. Response code {}. {} for the content type {}",
                        resource.code(),
                        message,
                        logType);
                break;
            } else if (!resource.isSuccessful()) {
                String errorMsg = resource.errorBody() == null ? "" : f("Error message: %s", resource.errorBody().string());
                LOG.error("Failed to retrieve F5 logs. Response code {}. {} for the content type {}",
                        resource.code(),
                        errorMsg,
                        logType);
                break;
            } else {
                // Get the list of logs
                String fetchedLogs = resource.body() == null ? "" : resource.body().get("apiRawValues").get("apiAnonymous").asText();
                if (logType.equals(F5ContentType.WEBUI)) {
                    logs = processWebUILogs(fetchedLogs);
                } else {
                    // Strips the SYSLOG marker, splits on newlines and drops every line containing
                    // the content type's api string followed by F5_BOOT_MARKER.
                    String[] logList = fetchedLogs.replace(SYSLOG, "").split("\n");
                    logs = Arrays.stream(logList).filter(i -> !i.contains(logType.apiString() + F5_BOOT_MARKER)).toList();
                }
                listLogs.addAll(logs);

                // Update the next time window.
                if (logs.isEmpty() || logs.get(logs.size() - 1).isBlank()) {
                    // With an empty page or a blank last entry there is no timestamp to advance
                    // from, so paging stops.
                    break;
                }
                String lastLog = logs.get(logs.size() - 1);
                // Matches a stamp made of a month abbreviation, day, comma, four-digit year,
                // h:mm:ss and AM/PM anywhere in the line. Entries without such a stamp fall to the
                // ISO branch below.
                String pattern = "[A-Z][a-z]{2,3} \\d{1,2}, \\d{4} \\d{1,2}:\\d{2}:\\d{2} [AP]M";

                if (lastLog.matches(".*(" + pattern + ").*")) {
                    // Because the leading .* is greedy, this captures the last such stamp in the
                    // line.
                    String dateTimeString = lastLog.replaceAll(".*(" + pattern + ").*", "$1");
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy h:mm:ss aa", Locale.US);
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The Date is turned into a DateTime through its ISO instant string. One
                    // second is then added, so a last entry stamped 10:15:30 PM UTC makes the next
                    // page start at 22:15:31Z instead of repeating that entry.
                    startTime = DateTime.parse(formatter.parse(dateTimeString).toInstant().toString()).plusSeconds(1);
                } else {
                    // Takes the second space-separated token as an ISO-8601 timestamp and adds one
                    // second. A token Joda cannot parse makes DateTime.parse throw
                    // IllegalArgumentException.
                    startTime = DateTime.parse(lastLog.split(" ")[1]).plusSeconds(1);
                }
            }
        }while(logs.size() == 1000);

        return listLogs;
    }

    /**
     * Runs the call under guava-retrying. Any exception, whether from execute or thrown below,
     * leads to another attempt after a Fibonacci-growing wait capped at one minute, until
     * getStopStrategy says stop. Giving up is rethrown as RuntimeException. The supplier yields a
     * fresh Call for each attempt because a Retrofit Call can be executed only once.
     */
    private <T> Response<T> doCall(Supplier<Call<T>> callSupplier) {
        final WaitStrategy WAIT_STRATEGY = WaitStrategies.fibonacciWait(1, TimeUnit.MINUTES);
        try {
            return RetryerBuilder.<Response<T>>newBuilder()
                    .retryIfException()
                    .withStopStrategy(getStopStrategy())
                    .withWaitStrategy(WAIT_STRATEGY)
                    .withRetryListener(new RetryListener() {
                        @Override
                        public <V> void onRetry(final Attempt<V> attempt) {
                            // onRetry fires after each attempt, including successful ones, so only
                            // attempts that threw are logged.
                            if (attempt.hasException()) {
                                LOG.error("F5 BIG-IP API request threw exception [{}] on attempt [{}].",
                                        getRootCauseMessage(attempt.getExceptionCause()),
                                        attempt.getAttemptNumber(),
                                        attempt.getExceptionCause());
                            }
                        }
                    })
                    .build()
                    .call(() -> {
                        final Response<T> response = callSupplier.get().execute();
                        if (!response.isSuccessful()) {
                            // A 5xx is thrown as IOException so retryIfException schedules another
                            // attempt. With retries disabled, the single attempt fails and doCall
                            // throws RuntimeException.
                            if (response.code() >= 500) {
                                LOG.warn("Server Error: [{}]", response.errorBody().string());
                                // throwing an exception here so we trigger the retryer
                                throw new IOException("F5 BIG-IP call failed: " + response.code());
                            }

                            // A 400 is handed back untouched, and fetchLogs treats it as "no logs
                            // in range".
                            if (response.code() == 400) {
                                return response;
                            }

                            // Any other 4xx is logged and returned without a retry.
                            if (response.code() > 400) {
                                LOG.warn("Client Error: [{}]", response.errorBody().string());
                            } else if (response.code() < 300) {
                                LOG.warn("Unexpected Error: [{}]", response.errorBody().string());
                                throw new IOException("F5 BIG-IP call unsuccessful: " + response.code());
                            } else {
                                // A 3xx is logged and returned as is.
                                LOG.warn("Redirect");
                            }
                        }

                        return response;
                    });
        } catch (RetryException | ExecutionException e) {
            throw new RuntimeException("Failed to execute F5 BIG-IP API request. Permanently giving up. Error: "
                                               + getRootCauseMessage(e), e);
        }
    }

    /**
     * Logs in again only once the stored expiry has passed. On success it stores token.token and
     * sets the expiry to now plus token.timeout seconds. On a failed login the error is logged and
     * the expiry stays in the past, so the next call tries again. Meanwhile the previous token, or
     * null before any login, is returned.
     */
    private String accessToken() {
        if (tokenExpiration.isBefore(DateTime.now(DateTimeZone.UTC))) {
            LOG.debug("F5 authorization token expired, obtaining new token");

            Map<String, String> requestBody = new HashMap<>();

            requestBody.put(USER_NAME, userName);
            requestBody.put(PASSWORD, password);
            requestBody.put(LOGIN_PROVIDER_NAME, "tmos");

            Supplier<Call<JsonNode>> call = () -> rawRestApi.login(requestBody);

            // The login goes through doCall too, so it gets the same retry and stop policy as the
            // request that needs the token.
            final Response<JsonNode> response = doCall(call);

            if (response.isSuccessful()  && response.body() != null) {
                currentAccessToken = response.body().get(TOKEN).get(TOKEN).asText();

                int expires_in = response.body().get(TOKEN).get(TIMEOUT).asInt();

                tokenExpiration = DateTime.now(DateTimeZone.UTC).plusSeconds(expires_in);
            } else {
                String errorMsg;
                try {
                    // Reading the error body can itself fail with IOException. That failure is
                    // folded into the log message instead of escaping.
                    errorMsg = response.errorBody() == null ? "" : f("Error message: %s", response.errorBody().string());
                } catch (IOException e) {
                    errorMsg = f("Error message unavailable: %s", e.getMessage());
                }
                LOG.error("Failed to retrieve F5 access token. Response code: {}. {}",
                        response.code(),
                        errorMsg);
            }
        }
        return currentAccessToken;
    }

    /**
     * Splits on zero-width lookaheads, so each piece keeps its "webui" header. A record starts at
     * "webui" followed by an upper-case level and a colon, or by a UTC ISO timestamp. Any text
     * before the first header becomes the first element. Arrays.asList returns a fixed-size list
     * backed by the array.
     */
    private List<String> processWebUILogs(String fetchedLogRecords) {
        // Split before each "webui" record header (level or ISO timestamp)
        String[] lines = fetchedLogRecords.replace(SYSLOG, "")
                .split("(?=webui\\s[A-Z]+:\\s)|(?=webui\\s\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z)");

        return Arrays.asList(lines);
    }

    /**
     * When retries are enabled, doCall keeps trying until an attempt returns without throwing.
     * Otherwise it makes exactly one attempt.
     */
    StopStrategy getStopStrategy() {
        return enableRetries ? neverStop() : stopAfterAttempt(1);
    }
}
