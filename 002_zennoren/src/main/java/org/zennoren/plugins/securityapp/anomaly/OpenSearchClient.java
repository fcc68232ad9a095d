/*
 * Thin HTTP client over OkHttp and Jackson for the OpenSearch anomaly detection endpoints. Each
 * public call builds its URL from the configured base, and most go through call. That method
 * serializes the body and sends it, then either deserializes a successful answer into the
 * requested type or throws with the status and the parsed error. detectorExists and the start and
 * stop calls build their own requests, and detectorExists treats a 404 as an answer rather than an
 * error.
 */
package org.zennoren.plugins.securityapp.anomaly;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalyDetector;
import org.zennoren.plugins.securityapp.anomaly.model.AnomalySearchResults;
import org.zennoren.plugins.securityapp.anomaly.model.ApiError;
import org.zennoren.plugins.securityapp.anomaly.model.DeleteDetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorProfile;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorSearchResults;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorStatusResponse;
import org.zennoren.plugins.securityapp.anomaly.model.DetectorWildcardQuery;
import org.zennoren.plugins.securityapp.anomaly.model.PluginResponse;
import org.zennoren.plugins.securityapp.anomaly.model.SearchHit;

/**
 * Calls the anomaly detection REST API of the OpenSearch cluster at anomaly_detection_opensearch_uri.
 * Error answers become OpenSearchClientException with the parsed API error, except for start and
 * stop, whose answer carries the error itself.
 */
@Singleton
public class OpenSearchClient {
    private static final Logger LOG = LoggerFactory.getLogger(OpenSearchClient.class);
    /**
     * Plugin name looked for in the _cat/plugins listing.
     */
    static final String PLUGIN_NAME = "opensearch-anomaly-detection";
    /**
     * Path under the base URL; addPathSegments splits it into segments at each slash.
     */
    private static final String DETECTORS = "_plugins/_anomaly_detection/detectors";
    private static final MediaType JSON = MediaType.get("application/json");

    private final HttpUrl baseUrl;
    private final ObjectMapper objectMapper;
    /**
     * One shared client; the 30-second call timeout bounds the whole exchange, including reading
     * the answer, and a timeout surfaces as an IOException.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();

    @Inject
    public OpenSearchClient(@Named(AnomalyDetectionConfiguration.OPENSEARCH_URI) String openSearchUri, ObjectMapper objectMapper) {
        // HttpUrl.get throws IllegalArgumentException for a value that is not a valid http or
        // https URL, so a bad setting fails at injection.
        this.baseUrl = HttpUrl.get(openSearchUri);
        this.objectMapper = objectMapper;
    }

    /** False also when the cluster cannot be reached. */
    public boolean anomalyPluginInstalled() {
        try {
            // The cat API is asked for JSON so the listing parses into PluginResponse entries; any
            // API error, not only an unreachable cluster, also yields false.
            final List<PluginResponse> plugins = call("GET", url("_cat/plugins").addQueryParameter("format", "json"), null,
                    new TypeReference<>() {});
            return plugins.stream().anyMatch(plugin -> PLUGIN_NAME.equals(plugin.plugin()));
        } catch (OpenSearchClientException e) {
            LOG.warn("Unable to list the OpenSearch plugins: {}", e.getErrorMessage());
            return false;
        }
    }

    /** Detectors whose field matches the wildcard pattern; none while no detector index exists. */
    public List<SearchHit> queryDetectors(String field, String value) {
        final DetectorWildcardQuery query = DetectorWildcardQuery.builder().fieldName(field).searchValue(value).build();
        try {
            // At most 1000 hits are requested, so detectors matching beyond that are not returned.
            final DetectorSearchResults results = call("POST", url(DETECTORS + "/_search"), Map.of("query", query, "size", 1000),
                    new TypeReference<>() {});
            return results.hits() == null ? List.of() : results.hits().hits();
        } catch (OpenSearchClientException e) {
            // Only a 404 in the parsed API error is swallowed; a failure without an API error,
            // such as an unreachable cluster, is rethrown.
            if (e.getApiError().map(ApiError::status).filter(status -> status == 404).isPresent()) {
                return List.of();
            }
            throw e;
        }
    }

    public Optional<SearchHit> findDetectorByName(String name) {
        // The wildcard search can match other names, so only a hit with exactly this name is kept,
        // and the first such hit wins.
        return queryDetectors("name", name).stream().filter(hit -> name.equals(hit.source().name())).findFirst();
    }

    public DetectorProfile getDetectorProfile(String detectorId, boolean all) {
        final HttpUrl.Builder url = url(DETECTORS + "/" + detectorId + "/_profile");
        // With all false the request carries no _all parameter at all.
        if (all) {
            url.addQueryParameter("_all", "true");
        }
        return call("GET", url, null, new TypeReference<>() {});
    }

    public DetectorResponse createAnomalyDetector(AnomalyDetector detector) {
        return call("POST", url(DETECTORS), detector, new TypeReference<>() {});
    }

    public boolean detectorExists(String detectorId) {
        // A null or blank id returns false without sending a request.
        if (detectorId == null || detectorId.isBlank()) {
            return false;
        }
        try (Response response = httpClient.newCall(new Request.Builder().url(url(DETECTORS + "/" + detectorId).build()).get().build()).execute()) {
            // A 2xx answer gives true and a 404 gives false; any other status throws with the
            // parsed error.
            if (response.isSuccessful() || response.code() == 404) {
                return response.isSuccessful();
            }
            final String answer = response.body() == null ? "" : response.body().string();
            throw new OpenSearchClientException("GET detector " + detectorId + " failed with status "
                    + response.code() + ": " + answer, parseError(answer, response.code()), null);
        } catch (IOException e) {
            throw new OpenSearchClientException("Unable to reach OpenSearch: " + e.getMessage(), null, e);
        }
    }

    public DetectorStatusResponse startDetector(String detectorId) {
        return statusCall(detectorId, "_start");
    }

    public DetectorStatusResponse stopDetector(String detectorId) {
        return statusCall(detectorId, "_stop");
    }

    public DeleteDetectorResponse deleteDetectorById(String detectorId) {
        return call("DELETE", url(DETECTORS + "/" + detectorId), null, new TypeReference<>() {});
    }

    /** One page (0-based) of the detector's anomaly results whose data ended between start and end, newest first. */
    public AnomalySearchResults searchAnomalies(String detectorId, long startMs, long endMs, int page, int size) {
        // Example: page 2 with size 50 gives from 100, so hits 100 to 149 are returned; both time
        // bounds are inclusive.
        final Map<String, Object> body = Map.of(
                "from", page * size,
                "size", size,
                "sort", List.of(Map.of("data_end_time", "desc")),
                "query", Map.of("bool", Map.of("filter", List.of(
                        Map.of("term", Map.of("detector_id", detectorId)),
                        Map.of("range", Map.of("data_end_time", Map.of("gte", startMs, "lte", endMs)))))));
        return call("POST", url(DETECTORS + "/results/_search"), body, new TypeReference<>() {});
    }

    private DetectorStatusResponse statusCall(String detectorId, String action) {
        // An empty JSON-typed body is posted, since start and stop take no payload.
        final Request request = new Request.Builder().url(url(DETECTORS + "/" + detectorId + "/" + action).build())
                .post(RequestBody.create(new byte[0], JSON)).build();
        try (Response response = httpClient.newCall(request).execute()) {
            // No status check happens here; only a failure to send, read or parse the answer
            // throws.
            return objectMapper.readValue(response.body().string(), DetectorStatusResponse.class);
        } catch (IOException e) {
            throw new OpenSearchClientException("Unable to " + action + " detector " + detectorId + ": " + e.getMessage(), null, e);
        }
    }

    private HttpUrl.Builder url(String path) {
        return baseUrl.newBuilder().addPathSegments(path);
    }

    private <T> T call(String method, HttpUrl.Builder url, Object body, TypeReference<T> type) {
        final Request request;
        // Serialization happens before anything is sent, so a body Jackson cannot write fails
        // without a request.
        try {
            request = new Request.Builder().url(url.build())
                    .method(method, body == null ? null : RequestBody.create(objectMapper.writeValueAsBytes(body), JSON))
                    .build();
        } catch (JsonProcessingException e) {
            throw new OpenSearchClientException("Unable to serialize request: " + e.getMessage(), null, e);
        }
        try (Response response = httpClient.newCall(request).execute()) {
            // The body is read once and reused for both the error message and the parse.
            final String answer = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new OpenSearchClientException(method + " " + url.build().encodedPath() + " failed with status "
                        + response.code() + ": " + answer, parseError(answer, response.code()), null);
            }
            // A successful answer that does not fit the type makes Jackson raise an IOException,
            // which is reported through the same exception as a network failure.
            return objectMapper.readValue(answer, type);
        } catch (IOException e) {
            throw new OpenSearchClientException("Unable to reach OpenSearch: " + e.getMessage(), null, e);
        }
    }

    /**
     * Keeps the API's own status when present and otherwise uses the HTTP status; an unparsable
     * body still yields an ApiError holding just the status, so error answers from call and
     * detectorExists carry an ApiError.
     */
    private ApiError parseError(String answer, int status) {
        try {
            final ApiError error = objectMapper.readValue(answer, ApiError.class);
            return error.status() == null ? ApiError.builder().error(error.error()).status(status).build() : error;
        } catch (IOException | RuntimeException e) {
            return ApiError.builder().status(status).build();
        }
    }
}
