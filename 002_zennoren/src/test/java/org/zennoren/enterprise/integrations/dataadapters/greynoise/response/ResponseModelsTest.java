/*
 * Parses vendor JSON answers into the GreyNoise and Security Lake response models with the host's
 * ObjectMapper. The tests read nested metadata, check a field missing from the JSON, and expect a
 * failure when required data is missing. They also parse a queue notification whose detail is kept
 * as a tree and converted into S3Bucket in a second step.
 */
package org.zennoren.enterprise.integrations.dataadapters.greynoise.response;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.junit.jupiter.api.Test;
import org.zennoren.enterprise.integrations.awssecuritylake.external.model.S3Bucket;
import org.zennoren.enterprise.integrations.awssecuritylake.external.model.SQSMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The GreyNoise and Security Lake response models as their readers would parse vendor answers. */
class ResponseModelsTest {
    private final ObjectMapper mapper = new ObjectMapperProvider().get();

    @Test
    void greyNoiseContextAndRiotAnswersParse() throws Exception {
        // The answer also holds keys such as "unknown" that no assertion reads; parsing must still
        // succeed with them present.
        final IPContextResponse context = mapper.readValue("{\"ip\":\"71.6.135.131\",\"seen\":true,\"classification\":\"benign\","
                + "\"tags\":[\"Shodan.io\"],\"vpn\":false,\"unknown\":1,\"metadata\":{\"country\":\"United States\",\"asn\":\"AS10439\",\"tor\":false},"
                + "\"raw_data\":{\"scan\":[{\"port\":80,\"protocol\":\"TCP\"}],\"web\":{},\"ja3\":[],\"hassh\":[]}}", IPContextResponse.class);
        assertEquals("benign", context.classification());
        assertEquals("AS10439", context.metadata().asn());
        assertFalse(context.metadata().tor());
        // bot is absent from the JSON, so it stays null even though the builder declares a
        // default.
        assertNull(context.bot(), "absent in the answer, and the builder default is not used by Jackson");
        // An answer holding only "seen" fails to parse; the test accepts any Exception type, not a
        // specific one.
        assertThrows(Exception.class, () -> mapper.readValue("{\"seen\":true}", IPContextResponse.class));

        final RIOTResponse riot = mapper.readValue("{\"ip\":\"8.8.8.8\",\"riot\":true,\"name\":\"Google Public DNS\"}", RIOTResponse.class);
        assertEquals("Google Public DNS", riot.name());
    }

    @Test
    void securityLakeNotificationParses() throws Exception {
        final SQSMessage message = mapper.readValue("{\"detail\":{\"bucket\":{\"name\":\"aws-security-data-lake\"},"
                + "\"object\":{\"key\":\"ext/cloudtrail/1.parquet\",\"size\":42}},\"source\":\"aws.s3\"}", SQSMessage.class);
        // detail is held as a JSON tree and turned into S3Bucket separately; object() stays a
        // JsonNode, so the key is read with get("key").
        final S3Bucket bucket = mapper.treeToValue(message.detail, S3Bucket.class);
        assertEquals("ext/cloudtrail/1.parquet", bucket.object().get("key").asText());
    }
}
