/*
 * Abstract JSON-bound value type for the failure handler's four on/off flags. Its all-false
 * DEFAULT_CONFIG is what EnterpriseFailureHandlerConfigService returns when the cluster holds no
 * config or the first read fails.
 */
package org.zennoren.plugins.failure.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect
public abstract class EnterpriseFailureHandlerConfig {

    // Used as a placeholder for fallback values
    public static final EnterpriseFailureHandlerConfig DEFAULT_CONFIG = EnterpriseFailureHandlerConfig.create(false, false, false, false);

    @JsonProperty("persistIndexingFailure")
    public abstract boolean persistIndexingFailure();

    @JsonProperty("persistFailedMessage")
    public abstract boolean persistFailedMessage();

    @JsonProperty("submitProcessingFailure")
    public abstract boolean submitProcessingFailure();

    @JsonProperty("keepFailedMessageDuplicate")
    public abstract boolean keepFailedMessageDuplicate();

    /**
     * Positional callers must pass indexing, processing, failed message, then duplicate, which is
     * not the constructor's order; the body reorders by name, so create(true, false, true, false)
     * sets persistIndexingFailure and persistFailedMessage. Jackson binds by property name, so key
     * order in JSON does not matter.
     */
    @JsonCreator
    public static EnterpriseFailureHandlerConfig create(@JsonProperty("persistIndexingFailure") boolean persistIndexingFailure,
                                                        @JsonProperty("submitProcessingFailure") boolean submitProcessingFailure,
                                                        @JsonProperty("persistFailedMessage") boolean persistFailedMessage,
                                                        @JsonProperty("keepFailedMessageDuplicate") boolean keepFailedMessageDuplicate) {
        return new AutoValue_EnterpriseFailureHandlerConfig(persistIndexingFailure, persistFailedMessage, submitProcessingFailure, keepFailedMessageDuplicate);
    }
}
