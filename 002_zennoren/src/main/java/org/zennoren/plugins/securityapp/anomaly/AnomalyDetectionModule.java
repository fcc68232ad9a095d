package org.zennoren.plugins.securityapp.anomaly;

import java.util.Set;

import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.securityapp.anomaly.audit.AnomalyDetectionAuditEventTypes;
import org.zennoren.plugins.securityapp.anomaly.rest.DetectorResource;

/**
 * Registers anomaly detection: the detector REST resource, its permissions and audit event types,
 * the event processor config type of detector event definitions, and the periodical status sync.
 */
public class AnomalyDetectionModule extends PluginModule {
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Set.of(new AnomalyDetectionConfiguration());
    }

    @Override
    protected void configure() {
        addPermissions(AnomalyDetectionPermissions.class);
        addAuditEventTypes(AnomalyDetectionAuditEventTypes.class);
        addRestResource(DetectorResource.class);
        registerJacksonSubtype(AnomalyDetectorEventConfig.class, AnomalyDetectorEventConfig.TYPE_NAME);
        addPeriodical(DetectorStatusSyncPeriodical.class);
    }
}
