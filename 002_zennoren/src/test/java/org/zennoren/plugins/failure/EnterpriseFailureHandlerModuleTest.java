/*
 * Drives the failure-handling module through its REST endpoints and its FailureHandler bindings.
 * Each test starts its own host, so configuration written by one test does not reach another.
 * Config is read and replaced over REST and is then visible through FailureHandlingConfiguration.
 * Failures fed to handlers, or produced by a refused index write, are listed under /failures.
 * Invalid config bodies answer 400 with the reason.
 */
package org.zennoren.plugins.failure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.Indices;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.mongojack.DBQuery;
import org.zennoren.failure.Failure;
import org.zennoren.failure.FailureBatch;
import org.zennoren.failure.FailureHandler;
import org.zennoren.failure.FailureHandlingConfiguration;
import org.zennoren.failure.FailureType;
import org.zennoren.plugins.failure.migrations.V20210705181600_AddFailureIndexSetsMigration;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnterpriseFailureHandlerModuleTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void configIsReadAndUpdatedAndDecidesWhichFailuresArePersisted() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new EnterpriseFailureHandlerModule());
        // With no stored config, indexing failures are not persisted.
        assertFalse(mapper.readTree(host.request("GET", "/failure_handling/config", null).body()).get("persistIndexingFailure").asBoolean());

        // The JSON key is submitProcessingFailure, while the configuration accessor checked below
        // is submitProcessingFailures.
        final String update = "{\"persistIndexingFailure\":true,\"submitProcessingFailure\":false,"
                + "\"persistFailedMessage\":true,\"keepFailedMessageDuplicate\":true}";
        assertTrue(mapper.readTree(host.request("PUT", "/failure_handling/config", update).body()).get("persistFailedMessage").asBoolean());
        assertTrue(host.get(FailureHandlingConfiguration.class).keepFailedMessageDuplicate());
        assertFalse(host.get(FailureHandlingConfiguration.class).submitProcessingFailures());

        // The same indexing failure is wrapped in a batch of every FailureType. Each enabled
        // handler that supports a batch handles it. With indexing persistence on, exactly one
        // stored failure of type "indexing" results, with its message fields kept.
        final Failure failure = new Failure(FailureType.INDEXING, "MapperParsingException", "field [bytes] is not a number",
                DateTime.parse("2024-01-02T03:04:05Z"), "msg-1", Map.of("message", "hello", "bytes", "many"));
        for (FailureType type : FailureType.values()) {
            final FailureBatch batch = new FailureBatch(type, List.of(failure));
            for (FailureHandler handler : host.injector.getInstance(Key.get(new TypeLiteral<Set<FailureHandler>>() {}))) {
                if (handler.isEnabled() && handler.supports(batch)) {
                    handler.handle(batch);
                }
            }
        }

        final JsonNode failures = mapper.readTree(host.request("GET", "/failures", null).body());
        assertEquals(1, failures.size());
        assertEquals("indexing", failures.get(0).get("failure_type").asText());
        assertEquals("hello", failures.get(0).get("failed_message").get("message").asText());
        // Filtering by type=processing returns nothing.
        assertEquals(0, mapper.readTree(host.request("GET", "/failures?type=processing", null).body()).size());

        // After this upgrade, exactly one index set carries the failure prefix, so the index set
        // is not duplicated.
        host.get(V20210705181600_AddFailureIndexSetsMigration.class).upgrade();
        assertEquals(1, host.injector.getInstance(IndexSetService.class).findAll().stream()
                .filter(set -> V20210705181600_AddFailureIndexSetsMigration.FAILURE_INDEX_PREFIX.equals(set.indexPrefix())).count());
    }

    @Test
    void aMessageTheIndexRefusesIsListedUnderFailures() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new EnterpriseFailureHandlerModule());
        host.request("PUT", "/failure_handling/config", "{\"persistIndexingFailure\":true,\"submitProcessingFailure\":false,"
                + "\"persistFailedMessage\":true,\"keepFailedMessageDuplicate\":false}");
        // Making the default index read-only makes the next write fail, which produces an indexing
        // failure.
        host.injector.getInstance(Indices.class).setReadOnly("default_0");

        host.sendToRawTcpInput("refused line");

        // Processing is asynchronous, so this polls until one failure is listed. The request's
        // checked exceptions are rethrown unchecked.
        TestHost.await(() -> {
            try {
                return mapper.readTree(host.request("GET", "/failures", null).body()).size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        final JsonNode failure = mapper.readTree(host.request("GET", "/failures", null).body()).get(0);
        assertEquals("indexing", failure.get("failure_type").asText());
        assertEquals("refused line", failure.get("failed_message").get("message").asText());
        // The refused message appears only in the failure list, not in the index.
        assertTrue(host.indexed("message", "refused line").isEmpty());
    }

    @Test
    void aMissingOrUnreadableConfigAnswers400WithTheReason() throws Exception {
        final TestHost host = TestHost.start(Map.of(), new EnterpriseFailureHandlerModule());
        // A missing body yields a 400 whose JSON is an array of validation messages.
        final var missing = host.request("PUT", "/failure_handling/config", null);
        assertEquals(400, missing.statusCode());
        assertEquals("must not be null", mapper.readTree(missing.body()).get(0).get("message").asText());
        // A non-boolean value yields a 400 whose single message quotes the bad value.
        final var notABoolean = host.request("PUT", "/failure_handling/config", "{\"persistIndexingFailure\":\"notabool\"}");
        assertEquals(400, notABoolean.statusCode());
        assertTrue(mapper.readTree(notABoolean.body()).get("message").asText().contains("\"notabool\""));
    }
}
