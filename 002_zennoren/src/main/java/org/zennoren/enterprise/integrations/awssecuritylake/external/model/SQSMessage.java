package org.zennoren.enterprise.integrations.awssecuritylake.external.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Class representing the SQS message received from AWS
 * and delivered to the processor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQSMessage {
    /**
     * Only "detail" is bound and other fields are ignored. It stays null when the message has no
     * "detail".
     */
    @JsonProperty("detail")
    public JsonNode detail;
}
