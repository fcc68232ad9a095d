/*
 * Hands the server the plugin's metadata and its list of modules. The two configuration fields are
 * filled by injection, not by a constructor, and modules() reads them when it is called, guarding
 * against a configuration that is still null.
 */
package org.zennoren.plugins.enterprise;

import java.util.Collection;
import java.util.List;

import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginMetaData;
import org.graylog2.plugin.PluginModule;

/**
 * The on-premise server's plug-in: returns every enterprise module that is in the build.
 */
public class EnterprisePlugin implements Plugin {
    @Override
    public PluginMetaData metadata() {
        return new EnterprisePluginMetaData();
    }

    @javax.inject.Inject
    private org.graylog2.Configuration configuration;
    /**
     * Starts as a default instance, so the archive module gets a non-null value even if injection
     * never sets this field. The configuration field has no such default, hence the null checks
     * below.
     */
    @javax.inject.Inject
    private org.graylog2.configuration.ElasticsearchConfiguration elasticsearchConfiguration = new org.graylog2.configuration.ElasticsearchConfiguration();

    @Override
    public Collection<PluginModule> modules() {
        // A new instance of each module is built on every call, in a fixed order. With
        // configuration null, the security module gets false for its cloud flag, the archive
        // module gets a fresh default Configuration, and the instant archiving module gets null
        // and false. Otherwise instant archiving is on when the configuration enables it or the
        // instant_archiving feature flag is on; the feature flag is never consulted while
        // configuration is null.
        return List.of(
                new org.zennoren.plugins.forwarder.ForwarderPluginModule(),
                new org.zennoren.plugins.license.LicenseModule(),
                new org.zennoren.enterprise.integrations.EnterpriseIntegrationsModule(),
                new org.zennoren.plugins.security.EnterpriseSecurityModule(configuration != null && configuration.isCloud()),
                new org.zennoren.plugins.enterprise.search.EnterpriseSearchModule(),
                new org.zennoren.plugins.failure.EnterpriseFailureHandlerModule(),
                new org.zennoren.plugins.telemetry.TelemetryEnterpriseModule(),
                new org.zennoren.plugins.securityapp.SecurityAppModule(),
                new org.zennoren.plugins.securityapp.asset.AssetModule(),
                new org.zennoren.plugins.securityapp.anomaly.AnomalyDetectionModule(),
                new org.zennoren.plugins.securityapp.sigma.SigmaModule(),
                new org.zennoren.plugins.securityapp.investigations.InvestigationsModule(),
                new org.zennoren.plugins.securityapp.investigations.index.InvestigationsAdapterModule(),
                new org.zennoren.plugins.illuminate.IlluminateModule(),
                new org.zennoren.plugins.illuminate.IlluminateHubModule(),
                new org.zennoren.plugins.contentui.EnterpriseContentUiModule(),
                new org.zennoren.plugins.customization.EnterpriseCustomizationModule(),
                new org.zennoren.plugins.lookup.EnterpriseLookupModule(),
                new org.zennoren.plugins.watchlist.EnterpriseWatchlistModule(),
                new org.zennoren.plugins.searchfilters.EnterpriseSearchFiltersModule(),
                new org.zennoren.plugins.report.ReportModule(),
                new org.zennoren.plugins.archive.ArchivePluginModule(elasticsearchConfiguration, configuration == null ? new org.graylog2.Configuration() : configuration),
                new org.zennoren.plugins.storage.server.InstantArchivingModule(configuration, configuration != null && (configuration.isInstantArchivingEnabled() || new org.graylog2.featureflag.FeatureFlags().isOn("instant_archiving")))
        );
    }
}
