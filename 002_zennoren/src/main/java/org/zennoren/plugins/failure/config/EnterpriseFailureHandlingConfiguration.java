/*
 * Adapts the cluster-stored failure handler config to the server's FailureHandlingConfiguration
 * interface. Each call reads through the config service, so answers follow its cache and change
 * once the cache expires or update is called.
 */
package org.zennoren.plugins.failure.config;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.zennoren.failure.FailureHandlingConfiguration;

@Singleton
public class EnterpriseFailureHandlingConfiguration implements FailureHandlingConfiguration {
    private final EnterpriseFailureHandlerConfigService enterpriseFailureHandlerConfigService;

    @Inject
    public EnterpriseFailureHandlingConfiguration(EnterpriseFailureHandlerConfigService enterpriseFailureHandlerConfigService) {
        this.enterpriseFailureHandlerConfigService = enterpriseFailureHandlerConfigService;
    }

    @Override
    public boolean keepFailedMessageDuplicate() {
        return enterpriseFailureHandlerConfigService.read().keepFailedMessageDuplicate();
    }

    @Override
    public boolean submitProcessingFailures() {
        return enterpriseFailureHandlerConfigService.read().submitProcessingFailure();
    }
}
