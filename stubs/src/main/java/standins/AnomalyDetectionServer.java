// Stand-in for an OpenSearch cluster's anomaly detection plugin API: listens on 127.0.0.1, keeps detectors and results in memory.
package standins;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Answers the calls of the anomaly detection REST API: plugin list, detector create/get/search/
 * start/stop/delete/profile, and searches of the anomaly results, which callers add by indexing
 * documents into ".opendistro-anomaly-results" (POST /.opendistro-anomaly-results/_doc). A running
 * detector cannot be deleted. Queries understood: wildcard, term and range (in bool filters).
 * Start it with {@code java -cp <stubs classes and dependencies> standins.AnomalyDetectionServer [port]} (default 9200).
 */
public class AnomalyDetectionServer implements AutoCloseable {
    private static final String DETECTORS = "/_plugins/_anomaly_detection/detectors";
    private static final String DETECTOR_INDEX = ".opendistro-anomaly-detectors";
    private static final String RESULT_INDEX = ".opendistro-anomaly-results";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, ObjectNode> detectors = new ConcurrentHashMap<>();
    private final Map<String, String> states = new ConcurrentHashMap<>();
    private final List<ObjectNode> results = new CopyOnWriteArrayList<>();

    public AnomalyDetectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        final AnomalyDetectionServer server = new AnomalyDetectionServer(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
        System.out.println("Anomaly detection stand-in listening on 127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Map<String, ObjectNode> detectors() {
        return detectors;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            final String method = exchange.getRequestMethod();
            final String path = exchange.getRequestURI().getPath();
            final byte[] bodyBytes = exchange.getRequestBody().readAllBytes();
            final JsonNode body = bodyBytes.length == 0 ? mapper.createObjectNode() : mapper.readTree(bodyBytes);
            final String[] parts = path.startsWith(DETECTORS) ? path.substring(DETECTORS.length()).split("/") : new String[0];
            final String id = parts.length > 1 ? parts[1] : null;
            final String action = parts.length > 2 ? parts[2] : null;
            if (path.equals("/_cat/plugins")) {
                // Always answers in JSON with a fixed version, while a real cluster's _cat/plugins
                // answers in plain-text columns unless the request asks for format=json.
                send(exchange, 200, mapper.createArrayNode().add(mapper.createObjectNode().put("name", "standin-node")
                        .put("component", "opensearch-anomaly-detection").put("version", "2.11.0")));
            } else if (path.equals("/" + RESULT_INDEX + "/_doc") && method.equals("POST")) {
                results.add((ObjectNode) body);
                send(exchange, 201, mapper.createObjectNode().put("_index", RESULT_INDEX).put("result", "created"));
            } else if (path.equals(DETECTORS) && method.equals("POST")) {
                final String newId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                // Stores any body without checking its fields, while the real create call rejects
                // a detector that lacks required settings such as a name, time field or indices.
                final ObjectNode detector = ((ObjectNode) body).put("last_update_time", System.currentTimeMillis());
                detectors.put(newId, detector);
                states.put(newId, "DISABLED");
                send(exchange, 201, versioned(newId).set("anomaly_detector", detector));
            } else if ("_search".equals(id) && method.equals("POST")) {
                // Returns every matching detector and ignores from and size, unlike a real search,
                // which returns ten hits unless size asks for another number.
                final List<ObjectNode> hits = new ArrayList<>();
                detectors.forEach((detectorId, source) -> {
                    if (matches(body.path("query"), source)) {
                        hits.add(versioned(detectorId).put("_index", DETECTOR_INDEX).put("_score", 1.0).set("_source", source));
                    }
                });
                send(exchange, 200, searchResponse(hits, hits.size()));
            } else if ("results".equals(id) && "_search".equals(action)) {
                final List<ObjectNode> matching = new ArrayList<>(results.stream().filter(r -> matches(body.path("query"), r)).toList());
                // Always puts the newest data_end_time first and ignores any sort in the request,
                // while a real search orders hits by score unless told to sort.
                matching.sort(Comparator.comparingLong((ObjectNode r) -> r.path("data_end_time").asLong()).reversed());
                final int from = body.path("from").asInt(0);
                final int size = body.path("size").asInt(10);
                final List<ObjectNode> hits = new ArrayList<>();
                for (int i = from; i < Math.min(matching.size(), from + size); i++) {
                    hits.add(versioned("result-" + i).put("_index", RESULT_INDEX).put("_score", 0.0).set("_source", matching.get(i)));
                }
                send(exchange, 200, searchResponse(hits, matching.size()));
            } else if (id == null || !detectors.containsKey(id)) {
                send(exchange, 404, error(404, "status_exception", "Can't find detector with id: " + id));
            } else if (action == null && method.equals("GET")) {
                send(exchange, 200, versioned(id).set("anomaly_detector", detectors.get(id)));
            } else if (action == null && method.equals("DELETE")) {
                if (!"DISABLED".equals(states.get(id))) {
                    send(exchange, 400, error(400, "illegal_argument_exception", "Detector job is running: " + id));
                    return;
                }
                detectors.remove(id);
                states.remove(id);
                final ObjectNode answer = versioned(id).put("_index", DETECTOR_INDEX).put("result", "deleted").put("forced_refresh", true);
                answer.putObject("_shards").put("total", 1).put("successful", 1).put("failed", 0);
                send(exchange, 200, answer);
            } else if ("_start".equals(action) || "_stop".equals(action)) {
                states.put(id, "_start".equals(action) ? "RUNNING" : "DISABLED");
                send(exchange, 200, versioned(id));
            } else if ("_profile".equals(action)) {
                final ObjectNode profile = mapper.createObjectNode().put("state", states.get(id));
                if (detectors.get(id).has("shingle_size")) {
                    profile.put("shingle_size", detectors.get(id).get("shingle_size").asInt());
                }
                send(exchange, 200, profile);
            } else {
                send(exchange, 400, error(400, "illegal_argument_exception", "Unsupported request: " + method + " " + path));
            }
        }
    }

    /** Whether the document passes every wildcard, term and range clause of the query (no query: all). */
    private boolean matches(JsonNode query, JsonNode document) {
        if (query.isMissingNode() || query.has("match_all")) {
            return true;
        }
        if (query.has("bool")) {
            // Only filter clauses count here, so must, should and must_not are ignored and a bool
            // query with only must matches every document, unlike a real cluster.
            for (JsonNode clause : query.path("bool").path("filter")) {
                if (!matches(clause, document)) {
                    return false;
                }
            }
            return true;
        }
        if (query.has("wildcard")) {
            final Map.Entry<String, JsonNode> field = query.get("wildcard").fields().next();
            final String pattern = field.getValue().isObject() ? field.getValue().path("value").asText() : field.getValue().asText();
            final String regex = Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            // A missing field reads as the empty string, so the pattern "*" also matches documents
            // without the field, which a real wildcard query does not.
            return document.path(field.getKey()).asText().matches(regex);
        }
        if (query.has("term")) {
            final Map.Entry<String, JsonNode> field = query.get("term").fields().next();
            final JsonNode value = field.getValue().isObject() ? field.getValue().path("value") : field.getValue();
            return document.path(field.getKey()).asText().equals(value.asText());
        }
        if (query.has("range")) {
            final Map.Entry<String, JsonNode> field = query.get("range").fields().next();
            // A missing field reads as 0, so a range that spans 0 takes documents without the
            // field, and gt and lt bounds are ignored, though a real range query applies both.
            final long value = document.path(field.getKey()).asLong();
            final JsonNode bounds = field.getValue();
            return (!bounds.has("gte") || value >= bounds.get("gte").asLong()) && (!bounds.has("lte") || value <= bounds.get("lte").asLong());
        }
        // Any other query, such as match or exists, matches nothing here, while a real cluster
        // evaluates it.
        return false;
    }

    private ObjectNode versioned(String id) {
        return mapper.createObjectNode().put("_id", id).put("_version", 1).put("_seq_no", 0).put("_primary_term", 1);
    }

    private ObjectNode searchResponse(List<ObjectNode> hits, int total) {
        final ObjectNode answer = mapper.createObjectNode().put("took", 1).put("timed_out", false);
        answer.putObject("_shards").put("total", 1).put("successful", 1).put("skipped", 0).put("failed", 0);
        final ObjectNode hitsNode = answer.putObject("hits");
        hitsNode.putObject("total").put("value", total).put("relation", "eq");
        hitsNode.put("max_score", 1.0);
        final ArrayNode array = hitsNode.putArray("hits");
        hits.forEach(array::add);
        return answer;
    }

    private ObjectNode error(int status, String type, String reason) {
        final ObjectNode answer = mapper.createObjectNode();
        final ObjectNode error = answer.putObject("error");
        error.putArray("root_cause").addObject().put("type", type).put("reason", reason);
        error.put("type", type).put("reason", reason);
        answer.put("status", status);
        return answer;
    }

    private void send(HttpExchange exchange, int status, JsonNode answer) throws IOException {
        final byte[] bytes = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
