/*
 * Counterpart of the indexing handler for PROCESSING batches. It passes their failures to
 * FailureIndexWriter, is switched on by the config's submitProcessingFailure flag, and sends the
 * failed messages along when persistFailedMessage is set.
 */
package org.zennoren.plugins.failure.handler;

import javax.inject.Inject;

import org.zennoren.failure.FailureBatch;
import org.zennoren.failure.FailureHandler;
import org.zennoren.failure.FailureType;
import org.zennoren.plugins.failure.config.EnterpriseFailureHandlerConfig;
import org.zennoren.plugins.failure.config.EnterpriseFailureHandlerConfigService;

/**
 * Persists processing failures in the failure index set while the cluster config asks for it.
 */
public class EnterpriseProcessingFailureHandler implements FailureHandler {
    private final EnterpriseFailureHandlerConfigService configService;
    private final FailureIndexWriter failureIndexWriter;

    @Inject
    public EnterpriseProcessingFailureHandler(EnterpriseFailureHandlerConfigService configService, FailureIndexWriter failureIndexWriter) {
        this.configService = configService;
        this.failureIndexWriter = failureIndexWriter;
    }

    @Override
    public void handle(FailureBatch failureBatch) {
        // One config read serves the whole batch. persistFailedMessage is shared with the indexing
        // handler, so toggling it affects both handlers.
        final EnterpriseFailureHandlerConfig config = configService.read();
        failureIndexWriter.write(failureBatch.failures(), config.persistFailedMessage());
    }

    @Override
    public boolean supports(FailureBatch failureBatch) {
        return failureBatch.type() == FailureType.PROCESSING;
    }

    @Override
    public boolean isEnabled() {
        // Reads the config on every call instead of holding it in a field, so the switch follows
        // the current setting.
        return configService.read().submitProcessingFailure();
    }
}
