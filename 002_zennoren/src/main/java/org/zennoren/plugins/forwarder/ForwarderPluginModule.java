/*
 * Wires the forwarder plug-in into the server's Guice injector. configure() binds the two service
 * interfaces to their implementations, then registers the REST resources, the migrations, the
 * permissions and the gRPC server as a managed service. getConfigBeans hands the server the one
 * configuration bean this module owns, so the forwarder parameters are read into it.
 */
package org.zennoren.plugins.forwarder;

import java.util.Set;

import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.zennoren.plugins.forwarder.grpc.ForwarderGrpcServer;
import org.zennoren.plugins.forwarder.migrations.V20200918000000_AddForwarderUser;
import org.zennoren.plugins.forwarder.migrations.V20201124140000_AddForwarderManagerRole;
import org.zennoren.plugins.forwarder.permissions.ForwarderPermissions;
import org.zennoren.plugins.forwarder.rest.resources.ForwarderInputProfilesResource;
import org.zennoren.plugins.forwarder.rest.resources.ForwarderInputResource;
import org.zennoren.plugins.forwarder.rest.resources.ForwarderInputStatesResource;
import org.zennoren.plugins.forwarder.rest.resources.ForwarderInputTypesResource;
import org.zennoren.plugins.forwarder.rest.resources.ForwardersResource;
import org.zennoren.plugins.forwarder.rest.service.ForwarderInputService;
import org.zennoren.plugins.forwarder.rest.service.ForwarderService;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderInputServiceImpl;
import org.zennoren.plugins.forwarder.rest.service.impl.ForwarderServiceImpl;

/**
 * The server side of the forwarders: REST resources for forwarders, input profiles, inputs, input states and
 * input types, the forwarder user and role migrations, the forwarder permissions, and the gRPC endpoints the
 * forwarders send their messages and state reports to.
 */
public class ForwarderPluginModule extends PluginModule {
    private final ForwarderPluginConfiguration configuration = new ForwarderPluginConfiguration();

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Set.of(configuration);
    }

    @Override
    protected void configure() {
        // Code that injects ForwarderService or ForwarderInputService gets these implementations,
        // so swapping one is done here alone.
        bind(ForwarderService.class).to(ForwarderServiceImpl.class);
        bind(ForwarderInputService.class).to(ForwarderInputServiceImpl.class);

        addRestResource(ForwardersResource.class);
        addRestResource(ForwarderInputProfilesResource.class);
        addRestResource(ForwarderInputResource.class);
        addRestResource(ForwarderInputStatesResource.class);
        addRestResource(ForwarderInputTypesResource.class);

        addMigration(V20200918000000_AddForwarderUser.class);
        addMigration(V20201124140000_AddForwarderManagerRole.class);

        addPermissions(ForwarderPermissions.class);

        // Adds ForwarderGrpcServer to the server's set of Guava services. Its startUp and shutDown
        // therefore run when that set is started and stopped, not when it is injected.
        serviceBinder().addBinding().to(ForwarderGrpcServer.class);
    }
}
