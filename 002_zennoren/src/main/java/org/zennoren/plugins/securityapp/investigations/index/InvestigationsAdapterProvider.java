/*
 * Selects the InvestigationsAdapter bound for the detected search backend version from the
 * injected map of per-version providers, through VersionAwareProvider. InvestigationIndexService
 * calls get() on it each time it deletes a message.
 */
package org.zennoren.plugins.securityapp.investigations.index;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.graylog2.storage.DetectedSearchVersion;
import org.graylog2.storage.SearchVersion;
import org.graylog2.storage.VersionAwareProvider;

public class InvestigationsAdapterProvider extends VersionAwareProvider<InvestigationsAdapter> {

    @Inject
    public InvestigationsAdapterProvider(@DetectedSearchVersion SearchVersion elasticsearchVersion,
                                     Map<SearchVersion, Provider<InvestigationsAdapter>> pluginBindings) {
        super(elasticsearchVersion, pluginBindings);
    }
}
