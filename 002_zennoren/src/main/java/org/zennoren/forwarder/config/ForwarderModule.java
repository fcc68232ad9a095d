/*
 * Wires the forwarder's Guice graph. Input messages go through JournalWritingInputBuffer into the
 * journal, JournalReader feeds them to BatchSender, and the gRPC factories, control client and
 * upstream health check reach the server. Plug-in modules found in the plug-in directory are
 * installed while configure runs, so their bindings join this graph. Every Service added to the
 * multibinder ends up in the one ServiceManager the run command starts and stops, and the REST API
 * service is added only when the forwarder API is enabled.
 */
package org.zennoren.forwarder.config;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import de.huxhorn.sulky.ulid.ULID;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import javax.inject.Singleton;

import org.graylog2.bootstrap.preflight.PreflightCheckService;
import org.graylog2.inputs.InputService;
import org.graylog2.plugin.Plugin;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.buffers.InputBuffer;
import org.graylog2.plugin.inject.Graylog2Module;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.shared.bindings.providers.ObjectMapperProvider;
import org.graylog2.shared.initializers.InputSetupService;
import org.graylog2.shared.inputs.InputRegistry;
import org.graylog2.shared.journal.Journal;
import org.graylog2.shared.plugins.ChainingClassLoader;
import org.graylog2.shared.plugins.PluginLoader;
import org.zennoren.forwarder.grpc.ClientMetricsInterceptor;
import org.zennoren.forwarder.grpc.ForwarderMessagePayloadConverter;
import org.zennoren.forwarder.grpc.ForwarderMessageRequestFactory;
import org.zennoren.forwarder.grpc.GrpcChannelFactory;
import org.zennoren.forwarder.grpc.GrpcStubFactory;
import org.zennoren.forwarder.grpc.UpstreamHealthCheck;
import org.zennoren.forwarder.grpc.control.ControlClient;
import org.zennoren.forwarder.grpc.control.statesreports.StateReportFactory;
import org.zennoren.forwarder.grpc.control.statesreports.StateReportPeriodical;
import org.zennoren.forwarder.grpc.messaging.BatchSender;
import org.zennoren.forwarder.grpc.messaging.JournalReader;
import org.zennoren.forwarder.grpc.messaging.MessageForwardingClient;
import org.zennoren.forwarder.input.ForwarderInputService;
import org.zennoren.forwarder.input.JournalWritingInputBuffer;
import org.zennoren.forwarder.rest.RestApiService;
import org.zennoren.metrics.prometheus.PrometheusExporter;
import org.zennoren.plugins.license.api.LicenseManager;

/**
 * The forwarder's bindings (the configuration parameters come from NamedConfigParametersModule): the services it
 * starts (inputs, journal reader, batch sender, local API when enabled), the state report periodical, the preflight
 * checks and the modules of the plug-ins the ForwarderPluginLoader finds.
 */
public class ForwarderModule extends Graylog2Module {
    private final ForwarderConfiguration configuration;

    public ForwarderModule(ForwarderConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void configure() {
        // When explicit bindings are required, every injected type must be bound here, which is
        // why many concrete classes below are bound with no target.
        if (configuration.requireExplicitBindings()) {
            binder().requireExplicitBindings();
        }
        bind(EventBus.class).toProvider(ForwarderEventBusProvider.class).in(Scopes.SINGLETON);
        bind(LicenseManager.class).to(NoopLicenseManager.class);
        // One class loader chain is created and bound as an instance, so the plug-in loader and
        // the rest of the graph share it.
        final ChainingClassLoader classLoader = new ChainingClassLoader(getClass().getClassLoader());
        final PluginLoader pluginLoader = new ForwarderPluginLoader(configuration.getPluginDir().toFile(), classLoader);
        bind(ChainingClassLoader.class).toInstance(classLoader);
        bind(PluginLoader.class).toInstance(pluginLoader);
        // Plug-ins are loaded and their modules installed while the injector is being built, not
        // on first use.
        for (Plugin plugin : pluginLoader.loadPlugins()) {
            for (PluginModule module : plugin.modules()) {
                install(module);
            }
        }
        install(new ForwarderPreflightChecksModule());
        bind(PreflightCheckService.class);

        // Instance bindings give one shared object for the whole injector.
        bind(MetricRegistry.class).toInstance(new MetricRegistry());
        bind(HealthCheckRegistry.class).toInstance(new HealthCheckRegistry());
        bind(ObjectMapper.class).toInstance(new ObjectMapperProvider().get());
        // nodeId runs during configure, so a data directory that can't be created, written or read
        // aborts injector creation.
        bind(NodeId.class).toInstance(nodeId(configuration.getDataDir()));
        bind(ULID.class).toInstance(new ULID());
        bind(PrometheusExporter.class);

        bind(Journal.class);
        bind(InputService.class);
        bind(InputRegistry.class);
        // Requests for InputBuffer resolve to JournalWritingInputBuffer, which is a @Singleton, so
        // every input writes through the same instance.
        bind(InputBuffer.class).to(JournalWritingInputBuffer.class);
        bind(JournalWritingInputBuffer.class);
        bind(ForwarderInputService.class);

        bind(ClientMetricsInterceptor.class);
        bind(GrpcChannelFactory.class);
        bind(GrpcStubFactory.class);
        bind(ControlClient.class);
        bind(ForwarderMessagePayloadConverter.class);
        bind(ForwarderMessageRequestFactory.class);
        // Created as soon as the injector is built, not on first use.
        bind(UpstreamHealthCheck.class).asEagerSingleton();
        // Builds an implementation of MessageForwardingClient.Factory whose create arguments are
        // filled in as assisted parameters.
        install(new FactoryModuleBuilder().build(MessageForwardingClient.Factory.class));
        bind(StateReportFactory.class);

        bind(BatchSender.class);
        bind(JournalReader.class);
        bind(InputSetupService.class);
        // Each addBinding adds one Service to the Set<Service> that the serviceManager provider
        // receives.
        serviceBinder().addBinding().to(BatchSender.class);
        serviceBinder().addBinding().to(JournalReader.class);
        serviceBinder().addBinding().to(InputSetupService.class);
        if (configuration.isForwarderApiEnabled()) {
            bind(RestApiService.class).in(Scopes.SINGLETON);
            serviceBinder().addBinding().to(RestApiService.class);
        }
        addPeriodical(StateReportPeriodical.class);
    }

    /**
     * As a singleton, the run command and its shutdown hook receive the same manager.
     */
    @Provides
    @Singleton
    ServiceManager serviceManager(Set<Service> services) {
        return new ServiceManager(services);
    }

    /** The id this forwarder sends as sender; made once and kept in the data directory. */
    private static NodeId nodeId(Path dataDir) {
        // On first start a random UUID is written to this file, and later starts read it back and
        // trim surrounding whitespace, so the id stays the same across restarts.
        final Path file = dataDir.resolve("forwarder-node-id");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(dataDir);
                Files.writeString(file, UUID.randomUUID().toString());
            }
            return new NodeId(Files.readString(file).trim());
        } catch (IOException e) {
            // Wrapped as unchecked because configure cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }
}
