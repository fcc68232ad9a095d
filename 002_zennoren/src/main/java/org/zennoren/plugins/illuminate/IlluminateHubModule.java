/*
 * Registers the hub integration with the injector: a REST resource, the client interface bound to
 * its implementation, a periodical for new-version checks, and an exception mapper added to the
 * Jersey mapper set.
 */
package org.zennoren.plugins.illuminate;

import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubClient;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubClientImpl;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubFreeLicenseExceptionMapper;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubNewVersionCheckPeriodical;
import org.zennoren.plugins.illuminate.illuminatehub.IlluminateHubResource;
import org.graylog2.plugin.PluginModule;

public class IlluminateHubModule extends PluginModule {
    @Override
    protected void configure() {
        addRestResource(IlluminateHubResource.class);
        // Every injection point asking for IlluminateHubClient receives IlluminateHubClientImpl,
        // so swapping the implementation only requires changing this binding.
        bind(IlluminateHubClient.class).to(IlluminateHubClientImpl.class);
        addPeriodical(IlluminateHubNewVersionCheckPeriodical.class);
        jerseyExceptionMapperBinder().addBinding().toInstance(IlluminateHubFreeLicenseExceptionMapper.class);
    }
}
